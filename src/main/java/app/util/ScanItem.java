/*
 * Mutable entry for one scan category with a name, a count, a weight and a selection flag; both
 * constructors that take arguments start the item selected.
 */
package app.util;

public class ScanItem {

	public String name;
	public int count;
	public boolean selected;
	public float weight;

	public ScanItem() {

	}

	public ScanItem(String nameStr, int countNum) {
		name = nameStr;
		count = countNum;
		selected = true;
	}

	public ScanItem(String nameStr, int countNum, int weightNum) {
		name = nameStr;
		count = countNum;
		selected = true;
		// The int weight is widened to the float field.
		weight = weightNum;
	}

}
