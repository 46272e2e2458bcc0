/*
 * Pairs one TrashItem2 with values gathered for it: package names, paths, total size, count and a
 * time.
 */
package app.util;

import java.util.ArrayList;

public class TrashItemHolder {
	public TrashItemHolder(TrashItem2 trashItem2) {
		item = trashItem2;
	}

	/**
	 * The field initializer runs before the constructor body, so pkgNames starts as an empty list
	 * while paths stays null until it is assigned.
	 */
	public ArrayList<String> pkgNames = new ArrayList<String>();
	public String[] paths;
	public long size;
	public int count;
	public long time;
	public TrashItem2 item;
}
