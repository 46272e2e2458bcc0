/*
 * Snapshot of trash-scan progress with a description, a size and a percentage, defaulting to an
 * empty string and zeros. Values are stored as given, so percent is not clamped to 0 to 100 and
 * desc may be set to null.
 */
package app.util;

public class TrashProgress {
	private String desc = "";
	private long size = 0;
	private int percent = 0;

	public TrashProgress() {
	}

	public TrashProgress(String name, long sizes, int percentage) {
		desc = name;
		size = sizes;
		percent = percentage;
	}

	public String getDescription() {
		return desc;
	}

	public void setDescription(String desc) {
		this.desc = desc;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	@Override public String toString() {
		return "TrashProgress{" +
				"desc='" + desc + '\'' +
				", size=" + size +
				", percent=" + percent +
				'}';
	}
}
