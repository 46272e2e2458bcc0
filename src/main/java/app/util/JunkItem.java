/*
 * An ApkInfo whose type is preset to TrashType.APK_FILE and whose category bits sit in flags;
 * callers test them with the two helper checks.
 */
package app.util;

public class JunkItem extends ApkInfo {
	public static final int FLAG_JUNK = 0x01;
	public static final int FLAG_CACHE = 0x02;
	public static final int FLAG_RESIDUE = 0x04;
	public static final int FLAG_APK = 0x08;

	public String pkgName;
	public long size;
	public int flags;
	public int sortIndex;

	public JunkItem() {
		type = TrashType.APK_FILE;
	}

	/**
	 * Requires every bit of flag: with flags 0x06, FLAG_CACHE gives true but FLAG_CACHE|FLAG_JUNK
	 * gives false.
	 */
	public boolean hasFlag(int flag) {
		return (flags & flag) == flag;
	}

	/**
	 * FLAG_JUNK is left out, so flags 0x01 gives false and 0x09 gives true.
	 */
	public boolean hasOptionFlags() {
		return (flags & (FLAG_CACHE | FLAG_RESIDUE | FLAG_APK)) > 0;
	}
}
