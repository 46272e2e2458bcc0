/*
 * Copies the bundled "CTD" database from the app assets into the app's database directory. It does
 * this once for each DB_VERSION, and a stored version marker skips later calls. The copy goes
 * through a temporary file that is renamed into place. The marker is written only after the rename
 * succeeds.
 */
package app.util;

import android.content.Context;

import com.master.booster.BoostApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TrashDbPuller {
	static final String TAG = "TrashDBPuller";
	/**
	 * Raising this value makes the next call recopy the asset over the existing database.
	 */
	private static final int DB_VERSION = 12;
	private static final String VERSION_KEY = "oversea_trash_db";


	public static void copyAssetDatabase() {
		final Context context = BoostApplication.getContext();
		{
			// When the stored marker already equals DB_VERSION, the method returns before any file
			// work is done.
			int oldVersion = SdkDbPrefs.getInt2(BoostApplication.getContext(), VERSION_KEY, -1);
			if (oldVersion == DB_VERSION) {
				return;
			}
		}

		File dbFile = context.getDatabasePath("CTD");

		File dbPath = dbFile.getParentFile();
		if (!dbPath.exists()) {
			dbPath.mkdirs();
		}
		InputStream localInputStream = null;
		FileOutputStream localOutputStream = null;
		File tempFile = null;
		try {
			// Any old database at the target path, whether a file or a directory, is removed first
			// so that the rename has a free target.
			if (dbFile.isDirectory()) {
				TrashUtils.deleteAll(dbFile);
			} else {
				if (dbFile.exists()) {
					dbFile.delete();
				}
			}
			// The temp file is created in the database directory itself, which keeps the rename on
			// the same filesystem.
			tempFile = File.createTempFile("CTD", null, dbPath);
			localInputStream = context.getAssets().open("CTD");
			localOutputStream = new FileOutputStream(tempFile);
			byte[] arrayOfByte = new byte[1024];
			int i = 0;
			// The copy loop stops once read returns 0 or less, so -1 at end of stream ends it.
			while ((i = localInputStream.read(arrayOfByte)) > 0) {
				localOutputStream.write(arrayOfByte, 0, i);
			}
			localOutputStream.flush();
			// If renameTo returns false, the thrown exception skips writing the marker.
			if (tempFile.renameTo(dbFile)) {
				SdkDbPrefs.putInt2(context, VERSION_KEY, DB_VERSION);
			} else {
				throw new RuntimeException("renameTo failed");
			}
		} catch (Exception localException) {
			// a failed copy leaves the version unset, so the next call tries again
		} finally {
			IoUtils.closeQuietly(localInputStream);
			IoUtils.closeQuietly(localOutputStream);
			// After a successful rename the temp path no longer exists, so only a leftover from a
			// failure is deleted.
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
			}
		}
	}
}
