package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.master.booster.BoostApplication;

import java.io.File;

public class ApkFileScanner extends SdCardScanner {

	/**
	 * Matches rows whose path ends with the bound argument, so only the ".apk" suffix is passed as
	 * a parameter.
	 */
	private static final String SELECTION_APK = MediaStore.Files.FileColumns.DATA + " like \"%\" || ?";
	private static final String[] EXCLUDED_DIRS = new String[] { ".android_secure", "OpenRecovery", "TitaniumBackup", "TitaniumBackup", "AndroidOptimizer/systembackup/", };

	public ApkFileScanner(Context context, TrashHandler handler) {
		super(context, handler);
	}

	@Override
	protected void doScan(int startProgress) {
		scanApkFiles(startProgress);
	}

	@Override
	protected TrashType getCategory() {
		return TrashType.APK_FILE;
	}

	@SuppressLint("NewApi")
	private void scanApkFiles(int startProgress) {
		String[] proj = { MediaStore.Files.FileColumns.DATA };
		Cursor c = null;
		try {
			// Queries the external MediaStore index, so files the index has not yet recorded are
			// not found.
			c = BoostApplication.getInstance().getContentResolver().query(MediaStore.Files.getContentUri("external"), proj, SELECTION_APK, new String[] { ".apk" }, null);

			if (c == null) {
				return;
			}

			int count = c.getCount();
			// Reports the start progress once so the bar still advances when no APKs exist.
			if (count == 0) {
				handler.updateProgress(startProgress, null);
				return;
			}

			int loop = 0;
			while (c.moveToNext()) {
				if (cancelled) {
					break;
				}

				String filePath = c.getString(0);

				// Progress is spread across the rows by index, counting skipped and missing files
				// too.
				int progress = TrashScanner2.segmentShare(startProgress, loop, count);
				handler.updateProgress(progress, filePath);
				loop++;

				File dataFile = new File(filePath);
				// The index can list files already deleted from disk.
				if (!dataFile.exists()) {
					continue;
				}

				// skip files that lie in backup or system directories under any storage root
				boolean skip = false;
				for (String dir : roots) {
					for (String excludeDir : EXCLUDED_DIRS) {
						if (filePath.startsWith(new File(dir, excludeDir).getAbsolutePath())) {
							skip = true;
							break;
						}
					}

					if (skip) {
						break;
					}
				}

				if (skip) {
					continue;
				}

				loadApkInfo(dataFile, filePath);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private ApkInfo loadApkInfo(File dataFile, String fullPath) {
		ApkInfo apkItem = null;

		ApkFileRecord record = TrashApkFileManager.getInstance().getRecord(fullPath);
		if (record != null) {
			apkItem = record.toJunkItem();
		}
		if (apkItem == null) {
			return null;
		}

		// Size is accumulated even after cancellation; only the recorder entry is skipped.
		size += apkItem.size;
		if (!cancelled) {
			recorder.addItem(TrashType.APK_FILE, apkItem);
		}

		return apkItem;
	}
}
