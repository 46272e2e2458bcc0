/*
 * Finds junk of one TrashType on external storage, records each hit and keeps a byte total for
 * each type. On Honeycomb and later, each type is looked up through the MediaStore Files table.
 * Below that, scanDirectories walks every scan root, passing directories to folderFilter and
 * regular files to filterChain. Thumbnails are handled apart, by probing fixed folder suffixes
 * under each root. Each make*Item method that builds an item adds its size to typeSizes and,
 * unless cancelled, hands the item to the inherited recorder. The walk shares currentRoot and
 * currentDepth with the inner filters, so those values mean something only while a walk is
 * running.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.mtp.MtpConstants;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Files;

import com.master.booster.BoostApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrashPaths extends TrashScanner2 {
	/**
	 * Tier boundary for shouldSkip: any flag below this skips the path outright, and flags from
	 * here up to CODE_SKIP_PATH are checked against the android/data and tencent prefixes.
	 */
	public static final int CODE_SKIP_ALL = 1000000;
	private static final int CODE_SKIP_PATH = 1000003;
	private static final int CODE_SKIP_TENCENT = 1000003;
	private final static int SCAN_FLAG_DEFAULT = 1;
	/**
	 * Folder names directly under a scan root that are never offered as empty folders, in either
	 * the MediaStore scan or the directory walk.
	 */
	private static final String[] systemFolderNames = {"bluetooth",
			"usbStorage", "Music", "Ringtones", "Alarms", "Notifications",
			"Pictures", "Movies", "Download", "Podcasts", "DCIM"};
	public static final String EXTERNAL_VOLUME = "external";
	private static final String MEDIA_FORMAT_COLUMN = "format";
	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes; files at or above this size count as large in both the
	 * MediaStore query and LargeFileFilter.
	 */
	public static final long LARGE_FILE_MIN_SIZE = 1024 * 1024 * 10;
	private final String[] scanDirs;
	private static final String[] thumbnailSuffix = {"/DCIM/.thumbnails",
			"/Camera/.thumbnails", "/DCIM/Camera/.thumbnails",
			"/DCIM/camera/.thumbnails", "/.thumbnails"};
	/**
	 * Each name is joined to a scan root and matched as a plain string prefix, so "/sdcard" with
	 * "TitaniumBackup" gives "/sdcard/TitaniumBackup", which also prefixes
	 * "/sdcard/TitaniumBackupX/a.apk".
	 */
	public static final String[] APK_EXCLUDED_DIRS = {".android_secure",
			"OpenRecovery", "TitaniumBackup", "TitaniumBackup",
			"AndroidOptimizer/systembackup/"};
	private static final String[] TEMP_EXCLUDED_DIRS = {"\\S+\\.tmp",
            "thumbs\\.db"};
	/**
	 * Temp-file results under this folder of any scan root are left out.
	 */
	private final static String[] KUWO_DIR = {"KuwoMusic"};
	/**
	 * Types run by scanTrackedTypes and reported at the end of scanDirectories; THUMBNAIL is
	 * removed from this list because thumbnails go through scanThumbnails instead.
	 */
	private final ArrayList<TrashType> scanTypes = new ArrayList<TrashType>();
	/**
	 * Running byte total per type, seeded with 0 in the constructor so the make*Item methods can
	 * unbox get() without a null check.
	 */
	private final Map<TrashType, Long> typeSizes = new HashMap<TrashType, Long>();
	/**
	 * Applied only to directories in walkTree, and set only for EMPTY_FOLDER.
	 */
	private FilterNode folderFilter;
	/**
	 * Non-null only for THUMBNAIL; it makes dispatchScan run scanThumbnails first.
	 */
	private TrashType requestedType = null;
	private final String[] videoExts = {".wmv", ".avi", ".mkv", ".rmvb",
			".rm", ".xvid", ".mp4", ".3gp", ".mpg", ".flv", ".f4v", ".mpeg4"};
	/**
	 * Lowercased because shouldSkip lowercases the candidate path before comparing; null when
	 * external storage is not mounted.
	 */
	private final String androidDataPath;
	/**
	 * Applied only to regular files in walkTree; null for EMPTY_FOLDER, THUMBNAIL and any type
	 * with no filter branch.
	 */
	private final FilterNode filterChain;
	/**
	 * Root currently being walked; the inner filters build their exclusion paths from it.
	 */
	private String currentRoot;
	/**
	 * Depth of the node walkTree is visiting, where 1 means an entry directly under currentRoot;
	 * EmptyFolderFilter reads it.
	 */
	private int currentDepth;
	/**
	 * SQLite's || joins "%" with the bound argument, so ".apk" yields the pattern "%.apk", which
	 * matches paths ending in .apk.
	 */
	public static final String DATA_LIKE_SELECTION = "_data like \"%\" || ?";

	/**
	 * Requires at least one scan path from the handler and throws IllegalArgumentException
	 * otherwise; builds the filters for the single requested type, which the directory walk uses.
	 */
	public TrashPaths(Context context, TrashHandler handler, TrashType type) {
		super(context, handler);
		scanDirs = handler.getScanPaths();
		if (scanDirs == null || scanDirs.length == 0) {
			throw new IllegalArgumentException("None dirs need be scanned");
		}
		final List<FilterNode> nonFolder = new ArrayList<FilterNode>();
		final FilterNode folderRoot;
		// Seeds the total before any make*Item call reads it; a THUMBNAIL entry is kept here even
		// though THUMBNAIL is then removed from scanTypes, because addThumbnail reads it.
		this.typeSizes.put(type, Long.valueOf(0));
		this.scanTypes.add(type);
		if (type == TrashType.EMPTY_FOLDER) {
			this.folderFilter = new EmptyFolderFilter();
			folderRoot = null;
		} else {
			folderRoot = type == TrashType.LARGE_FILE ? new LargeFileFilter() : null;
			if (type == TrashType.THUMBNAIL) {
				this.requestedType = type;
				this.scanTypes.remove(type);
			} else if (type == TrashType.APK_FILE) {
				nonFolder.add(new ApkFileFilter());
			} else if (type == TrashType.TEMP_FILE) {
				nonFolder.add(new TempFileFilter());
			} else if (type == TrashType.LOG_FILE) {
				nonFolder.add(new LogFileFilter());
			}
		}
		// With one type per instance, nonFolder holds at most one filter; any further filters
		// would become children of the first and be tried only when it does not match.
		final FilterNode leaf;
		if (!nonFolder.isEmpty()) {
			leaf = nonFolder.get(0);
			for (int i = 1; i < nonFolder.size(); ++i) {
				leaf.addChild(nonFolder.get(i));
			}
		} else {
			leaf = null;
		}
		final FilterNode chain;
		// A non-folder leaf gets the folder filter as its parent, so collectItems runs the parent
		// first; with one type per instance, at most one of the two is non-null.
		if (folderRoot != null) {
			if (leaf != null) {
				leaf.setParent(folderRoot);
				chain = leaf;
			} else {
				chain = folderRoot;
			}
		} else {
			chain = leaf;
		}
		this.filterChain = chain;
		// The literal "mounted" equals Environment.MEDIA_MOUNTED.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			this.androidDataPath = (Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/android/data").toLowerCase();
		} else {
			this.androidDataPath = null;
		}
	}

	@SuppressLint("NewApi")
	private void scanThumbnails() {
		final ArrayList<String> thumbsDirs = new ArrayList<String>();
		for (String scanDir : this.scanDirs) {
			for (String element : TrashPaths.thumbnailSuffix) {
				final File candidate =
						new File(scanDir,
								element);
				if (candidate.exists() && candidate.isDirectory()) {
					this.addThumbnail(candidate);
					thumbsDirs.add(candidate.getAbsolutePath());
				}
			}
		}
		// getExternalStoragePublicDirectory needs API 8; the public DCIM/.thumbnails folder is
		// added only if no suffix probe already recorded the same absolute path.
		if (Build.VERSION.SDK_INT >= 8) {
			final File candidate =
					new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails");
			if ((candidate.exists()) && (candidate.isDirectory())
					&& (!thumbsDirs.contains(candidate.getAbsolutePath()))) {
				this.addThumbnail(candidate);
			}
		}
		this.handler.reportItem(TrashType.THUMBNAIL,
				this.typeSizes.get(TrashType.THUMBNAIL).longValue());
	}
	/**
	 * Records one directory item, taking stats[0] as the file count and stats[1] as the byte size;
	 * the total grows even after cancellation, and only the recording is skipped.
	 */
	private void addThumbnail(File candidate) {
		final ApkInfo item = new ApkInfo();
		item.type = TrashType.THUMBNAIL;
		item.path = candidate.getAbsolutePath();
		item.directory = true;
		item.defaultChecked = false;
		item.hidden = false;
		final long[] stats = TrashUtils.getFileStats(candidate, 20);
		item.fileCount = (int) stats[0];
		item.size = stats[1];
		this.typeSizes.put(TrashType.THUMBNAIL,
				this.typeSizes.get(TrashType.THUMBNAIL).longValue()
						+ item.size);
		if (!this.cancelled) {
			this.recorder.record(TrashType.THUMBNAIL, item);
		}
	}

	/**
	 * Extensions shorter than 3 or longer than 6 characters are rejected before the lowercase
	 * comparison with videoExts.
	 */
	private boolean isVideoFile(String path) {
		if (path == null) {
			return false;
		}
		final String extension = MimeTypes.getExtension(path);
		if (extension == null || extension.length() > 6 || extension.length() < 3) {
			return false;
		}
		final String normalized = extension.toLowerCase();
		for (String element : this.videoExts) {
			if (element.equals(normalized)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void updateProgress(int maxProgress) {
		this.running = true;
		this.dispatchScan(maxProgress);
		this.running = false;
	}

	private void dispatchScan(int maxProgress) {
		if (this.requestedType != null) {
			this.scanThumbnails();
		}
		// scanTrackedTypes returns true on every path, so scanDirectories runs here only below
		// Honeycomb, where MediaStore.Files is not available.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (!this.scanTrackedTypes(maxProgress)) {
				this.scanDirectories(maxProgress);
			}
		} else {
			this.scanDirectories(maxProgress);
		}
	}

	/**
	 * Gives each tracked type one progress segment, runs that type's MediaStore query, then
	 * reports the type's total; for THUMBNAIL, scanTypes is empty and the loop does nothing.
	 */
	private boolean scanTrackedTypes(int progress) {
		if (this.cancelled) {
			return true;
		}
		final int segments = this.scanTypes.size();
		for (int idx = 0; idx < segments; ++idx) {
			final int share = TrashScanner2.segmentShare(progress, idx, segments);
			final TrashType kind = this.scanTypes.get(idx);
			if (kind == TrashType.EMPTY_FOLDER) {
				this.scanEmptyFolders(share);
			} else if (kind == TrashType.APK_FILE) {
				this.scanApkFiles(share);
			} else if (kind == TrashType.TEMP_FILE) {
				this.scanTempFiles(share);
			} else if (kind == TrashType.LOG_FILE) {
				this.scanLogFiles(share);
			} else if (kind == TrashType.LARGE_FILE) {
				this.scanLargeFiles(share);
			} else {
				// A type without a query still uses up its segment, so progress still reaches its
				// end.
				this.handler.updateProgress(share, null);
			}
			this.handler.reportItem(kind, this.typeSizes.get(kind));
		}
		return true;
	}

	@SuppressLint("NewApi")
	private void scanLargeFiles(int progress) {
		// Queries MediaStore for files of at least LARGE_FILE_MIN_SIZE bytes and records those
		// still on disk, using the indexed size rather than File.length; any exception ends the
		// scan quietly, and finally closes the cursor on every exit.
		Cursor cursor = null;
		try {
			final ContentResolver resolver =
                    BoostApplication.getContext().getContentResolver();
			cursor =
					resolver.query(
							Files.getContentUri(TrashPaths.EXTERNAL_VOLUME),
							new String[]{Files.FileColumns.DATA, Files.FileColumns.SIZE, Files.FileColumns._ID},
							"_size >= " + TrashPaths.LARGE_FILE_MIN_SIZE, null,
							null);
			// A null cursor returns without any progress update for this segment.
			if (cursor == null) {
				return;
			}
			final int rowCount = cursor.getCount();
			if (rowCount == 0) {
				this.handler.updateProgress(progress, null);
				return;
			}
			int row = 0;
			while (cursor.moveToNext()) {
				// Cancellation returns at once, and the finally block still closes the cursor.
				if (this.cancelled) {
					return;
				}
				final String filePath = cursor.getString(0);
				final long fileSize = cursor.getLong(1);
				final long mediaId = cursor.getLong(2);
				final File file = new File(filePath);
				final File candidate = new File(filePath);
				// Rows whose file no longer exists are not recorded but still advance progress.
				if (candidate.exists()) {
					this.makeLargeItem(file, filePath,
							fileSize, mediaId);
				}
				// row counts every cursor row, so the share depends on the position among all
				// rows, not only the recorded ones.
				final int share = TrashScanner2.segmentShare(progress, row, rowCount);
				this.handler.updateProgress(share, filePath);
				++row;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@SuppressLint("NewApi")
	private void scanTempFiles(int progress) {
		Cursor cursor = null;
		try {
			final ContentResolver resolver =
                    BoostApplication.getContext().getContentResolver();
			cursor =
					resolver.query(
							Files.getContentUri(TrashPaths.EXTERNAL_VOLUME),
							new String[]{Files.FileColumns.DATA, Files.FileColumns.SIZE},
							"_data like \"%.tmp\" or _data like \"%/thumbs.db\"",
							null, null);
			if (cursor == null) {
				return;
			}
			final int rowCount = cursor.getCount();
			if (rowCount == 0) {
				this.handler.updateProgress(progress, null);
				return;
			}
			for (int row = 0; cursor.moveToNext(); ++row) {
				if (this.cancelled) {
					return;
				}
				final String filePath = cursor.getString(0);
				final long fileSize = cursor.getLong(1);
				final File file = new File(filePath);
				// isFile keeps directories whose names fit the pattern out of the results.
				if (file.exists() && file.isFile()) {
					boolean skipped = false;
					// The skipped flag lets the outer loop stop as soon as one root's exclusion
					// matches.
					for (String scanDir : this.scanDirs) {
						for (String element : TrashPaths.KUWO_DIR) {
							final File excluded = new File(scanDir, element);
							if (filePath.startsWith(excluded.getAbsolutePath())) {
								skipped = true;
								break;
							}
						}
						if (skipped) {
							break;
						}
					}
					if (!skipped) {
						this.makeTempItem(filePath, fileSize);
					}
				}
				final int share = TrashScanner2.segmentShare(progress, row, rowCount);
				this.handler.updateProgress(share, filePath);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@SuppressLint("NewApi")
	private void scanApkFiles(int progress) {
		Cursor cursor = null;
		try {
			final ContentResolver resolver =
                    BoostApplication.getContext().getContentResolver();
			cursor =
					resolver.query(Files.getContentUri(TrashPaths.EXTERNAL_VOLUME),
							new String[]{Files.FileColumns.DATA},
                            DATA_LIKE_SELECTION,
							new String[]{".apk"}, null);
			if (cursor == null) {
				return;
			}
			final int rowCount = cursor.getCount();
			if (rowCount == 0) {
				this.handler.updateProgress(progress, null);
				return;
			}
			for (int row = 0; cursor.moveToNext(); ++row) {
				if (this.cancelled) {
					return;
				}
				final String filePath = cursor.getString(0);
				// Unlike the other queries, progress is sent here before the existence check.
				final int share = TrashScanner2.segmentShare(progress,
						row, rowCount);
				this.handler.updateProgress(share, filePath);
				final File file = new File(filePath);
				if (file.exists()) {
					boolean skipped = false;
					for (String scanDir : this.scanDirs) {
						for (String element : TrashPaths.APK_EXCLUDED_DIRS) {
							final File candidate = new File(scanDir, element);
							if (filePath.startsWith(candidate.getAbsolutePath())) {
								skipped = true;
								break;
							}
						}
						if (skipped) {
							break;
						}
					}
					if (!skipped) {
						this.makeApkItem(file, filePath);
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@SuppressLint("NewApi")
	private void scanEmptyFolders(int progress) {
		Cursor cursor = null;
		try {
			final ContentResolver resolver =
                    BoostApplication.getContext().getContentResolver();
			cursor =
					resolver.query(Files.getContentUri(TrashPaths.EXTERNAL_VOLUME),
							new String[]{Files.FileColumns.DATA},
							MEDIA_FORMAT_COLUMN + " = ? and parent = 0",
							new String[]{Integer
									.toString(MtpConstants.FORMAT_ASSOCIATION)},
							null);
			if (cursor == null) {
				return;
			}
			final int rowCount = cursor.getCount();
			if (rowCount == 0) {
				this.handler.updateProgress(progress, null);
				return;
			}
			for (int row = 0; cursor.moveToNext(); ++row) {
				if (this.cancelled) {
					return;
				}
				final String folderPath = cursor.getString(0);
				final File folder = new File(folderPath);
				if (folder.exists()) {
					// list() returns null for a non-directory or an I/O error; null and an empty
					// array are both treated as empty.
					final String[] children = folder.list();
					if (children == null || children.length == 0) {
						boolean skipped = false;
						for (String scanDir : this.scanDirs) {
							for (String element : TrashPaths.systemFolderNames) {
								final File systemFolder =
										new File(scanDir, element);
								// Uses exact equality, so only the system folder itself is spared,
								// not folders below it.
								if (folderPath.equals(systemFolder
										.getAbsolutePath())) {
									skipped = true;
									break;
								}
							}
							if (skipped) {
								break;
							}
						}
						if (!skipped) {
							this.makeEmptyFolderItem(folderPath,
									folder.length());
						}
					}
				}
				final int share = TrashScanner2.segmentShare(progress, row, rowCount);
				this.handler.updateProgress(share, folderPath);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@SuppressLint("NewApi")
	private void scanLogFiles(int progress) {
		Cursor cursor = null;
		try {
			final ContentResolver resolver =
                    BoostApplication.getContext().getContentResolver();
			cursor =
					resolver.query(Files.getContentUri(TrashPaths.EXTERNAL_VOLUME),
							new String[]{Files.FileColumns.DATA, Files.FileColumns.SIZE},

                            DATA_LIKE_SELECTION,
							new String[]{".log"}, null);
			if (cursor == null) {
				return;
			}
			final int rowCount = cursor.getCount();
			if (rowCount == 0) {
				this.handler.updateProgress(progress, null);
				return;
			}
			for (int row = 0; cursor.moveToNext(); ++row) {
				if (this.cancelled) {
					return;
				}
				final String filePath = cursor.getString(0);
				final long fileSize = cursor.getLong(1);
				final File file = new File(filePath);
				if (file.exists()) {
					this.makeLogItem(filePath, fileSize);
				}
				final int share = TrashScanner2.segmentShare(progress, row, rowCount);
				this.handler.updateProgress(share, filePath);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Directory-walk fallback: splits progress across roots via computeCounts, then across each
	 * root's entries, and walks every entry at depth 1; type totals are reported once, after the
	 * last root, unless the walk is cancelled.
	 */
	private void scanDirectories(int progress) {
		if (this.cancelled) {
			return;
		}
		// When TrashUtils.hasFiles finds nothing under the roots, the whole budget is used up and
		// the current totals are reported without walking.
		if (!TrashUtils.hasFiles(this.scanDirs)) {
			this.handler.updateProgress(progress, null);
			for (TrashType kind : this.scanTypes) {
				this.handler.reportItem(kind, this.typeSizes.get(kind));
			}
			return;
		}
		// With no filter for this type, progress is sent with an empty path and every type is
		// reported as 0.
		if (this.filterChain == null && this.folderFilter == null) {
			this.reportPath((File) null, progress);
			for (TrashType kind : this.scanTypes) {
				this.handler.reportItem(kind, Long.valueOf(0));
			}
			return;
		}
		final int rootCount = this.scanDirs.length;
		if (rootCount == 0) {
			this.handler.updateProgress(progress, null);
		}
		// weights may be null, in which case each root gets a share of 0.
		final int[] weights =
				this.computeCounts(null, this.scanDirs, progress);
		int rootIdx = 0;
		for (; rootIdx < rootCount; ++rootIdx) {
			this.currentRoot = this.scanDirs[rootIdx];
			final File root = new File(this.currentRoot);
			final int rootShare = weights == null ? 0 : weights[rootIdx];
			final String[] entries = root.list();
			if (entries == null || entries.length == 0) {
				this.handler.updateProgress(rootShare, null);
				// The last root reports the totals whether or not it had entries, so a scan that
				// is not cancelled reports them exactly once.
				if (rootIdx == rootCount - 1) {
					for (TrashType kind : this.scanTypes) {
						this.handler.reportItem(kind, this.typeSizes
								.get(kind));
					}
				}
			} else {
				for (int child = 0; child < entries.length; ++child) {
					if (this.cancelled) {
						return;
					}
					final int childShare =
							TrashScanner2.segmentShare(rootShare, child, entries.length);
					final File childFile = new File(this.currentRoot, entries[child]);
					// Depth 1 marks direct children of the root, which EmptyFolderFilter relies
					// on.
					this.walkTree(childFile, 1, childShare, this.currentRoot);
				}
				if (rootIdx == rootCount - 1) {
					for (TrashType kind : this.scanTypes) {
						this.handler.reportItem(kind, this.typeSizes
								.get(kind));
					}
				}
			}
		}
	}

	/**
	 * A null path is sent to the handler as an empty string.
	 */
	private void reportPath(File path, int progress) {
		final String pathStr =
				path == null ? "" : path.getAbsolutePath();
		this.handler.updateProgress(progress, pathStr);
	}

	/**
	 * Decides by flag tier: below CODE_SKIP_ALL everything is skipped; below CODE_SKIP_PATH, paths
	 * under android/data (compared in lowercase) or under root/tencent are skipped; from
	 * CODE_SKIP_PATH up nothing is skipped. Example: with storage at /sdcard, flag 1000001 and
	 * "/sdcard/Android/data/x" give true.
	 */
	private boolean shouldSkip(int flag, String candidate, String root) {
		if (flag < TrashPaths.CODE_SKIP_ALL) {
			return true;
		}
		if (this.androidDataPath != null
				&& flag < TrashPaths.CODE_SKIP_PATH
				&& candidate.toLowerCase().startsWith(this.androidDataPath)) {
			return true;
		}
		if (flag < TrashPaths.CODE_SKIP_TENCENT) {
			final File tencent =
					new File(root, "/tencent");
			return candidate.toLowerCase().startsWith(
					tencent.getAbsolutePath());
		}
		return false;
	}

	/**
	 * Depth-first walk: a directory goes to folderFilter before its children are visited, a
	 * regular file goes to filterChain, and each child's progress share comes from its index among
	 * its siblings. Only leaves, meaning files and empty or unreadable directories, report a path.
	 */
	private void walkTree(File node, int depth, int progress, String root) {
		if (this.cancelled) {
			return;
		}
		// Set before folderFilter runs, so EmptyFolderFilter sees this node's depth; the recursion
		// below overwrites it later.
		this.currentDepth = depth;
		if (node.isDirectory()) {
			if (this.folderFilter != null) {
				this.folderFilter.collectItems(node);
			}
			final File[] children = node.listFiles();
			if (children == null || children.length <= 0) {
				this.reportPath(node, progress);
				return;
			}
			final int count = children.length;
			for (int idx = 0; idx < count; ++idx) {
				final int childShare =
						TrashScanner2.segmentShare(progress, idx, count);
				this.walkTree(children[idx], depth + 1, childShare, root);
			}
		} else {
			if (this.filterChain != null) {
				this.filterChain.collectItems(node);
			}
			this.reportPath(node, progress);
		}
	}

	/**
	 * Shared by the MediaStore scan and EmptyFolderFilter; the size is the File.length value the
	 * caller read for the folder.
	 */
	private ApkInfo makeEmptyFolderItem(String path, long size) {
		final ApkInfo item = new ApkInfo();
		item.type = TrashType.EMPTY_FOLDER;
		item.path = path;
		item.directory = true;
		item.size = size;
		item.fileCount = 1;
		this.typeSizes.put(TrashType.EMPTY_FOLDER, this.typeSizes
				.get(TrashType.EMPTY_FOLDER).longValue() + item.size);
		if (!this.cancelled) {
			this.recorder.record(TrashType.EMPTY_FOLDER, item);
		}
		return item;
	}

	private ApkInfo makeLogItem(String path, long size) {
		final ApkInfo item = new ApkInfo();
		item.type = TrashType.LOG_FILE;
		item.path = path;
		item.fileCount = 1;
		item.size = size;
		this.typeSizes.put(TrashType.LOG_FILE, this.typeSizes
				.get(TrashType.LOG_FILE).longValue() + item.size);
		if (!this.cancelled) {
			this.recorder.record(TrashType.LOG_FILE, item);
		}
		return item;
	}

	/**
	 * Builds the item from TrashApkFileManager's record for the path; with no record it returns
	 * null and leaves the APK total unchanged.
	 */
	private ApkInfo makeApkItem(File file, String path) {
		final ApkFileRecord record =
				TrashApkFileManager.getInstance().getRecord(path);
		final ApkInfo item =
				record != null ? record.toJunkItem() : null;
		if (item == null) {
			return null;
		}
		this.typeSizes.put(TrashType.APK_FILE, this.typeSizes
				.get(TrashType.APK_FILE).longValue() + item.size);
		if (!this.cancelled) {
			this.recorder.record(TrashType.APK_FILE, item);
		}
		return item;
	}

	private ApkInfo makeTempItem(String path, long size) {
		final ApkInfo item = new ApkInfo();
		item.type = TrashType.TEMP_FILE;
		item.path = path;
		item.size = size;
		item.fileCount = 1;
		this.typeSizes.put(TrashType.TEMP_FILE, this.typeSizes
				.get(TrashType.TEMP_FILE).longValue() + item.size);
		if (!this.cancelled) {
			this.recorder.record(TrashType.TEMP_FILE, item);
		}
		return item;
	}

	/**
	 * mediaId is the MediaStore _ID, or -1 when called from LargeFileFilter; the category comes
	 * from the file name, and lastModified is read from disk while the size comes from the caller.
	 */
	private ApkInfo makeLargeItem(File source, String path, long size,
			long mediaId) {
		final LargeFileInfo info = new LargeFileInfo();
		info.id = mediaId;
		info.type = TrashType.LARGE_FILE;
		info.fileName = source.getName();
		info.lastModified = source.lastModified();
		info.category = FileTypeUtils.getFileCategory(info.fileName);
		info.path = path;
		info.fileCount = 1;
		info.size = size;
		info.defaultChecked = false;
		info.hidden = false;
		this.typeSizes.put(TrashType.LARGE_FILE, this.typeSizes
				.get(TrashType.LARGE_FILE).longValue() + info.size);
		if (!this.cancelled) {
			this.recorder.record(TrashType.LARGE_FILE, info);
		}
		return info;
	}

	/**
	 * Filter node whose matchFile both tests a file and, on a match, records it through a
	 * make*Item method, so calling matchFile twice on the same file counts it twice.
	 */
	abstract class FilterNode {
		private List<FilterNode> children;
		private FilterNode parent;

		abstract ApkInfo matchFile(File node);

		final void setParent(FilterNode node) {
			this.parent = node;
		}

		final void addChild(FilterNode node) {
			if (this.children == null) {
				this.children = new ArrayList<FilterNode>();
			}
			this.children.add(node);
		}

		/**
		 * Runs the parent chain first, then this node; if this node matches, its children are not
		 * tried, and otherwise only the first matching child is added. Returns null when nothing
		 * matched; walkTree ignores the result, since matching has already recorded the items.
		 */
		final List<ApkInfo> collectItems(File node) {
			List<ApkInfo> found = null;
			// Walk up parent chain first
			if (this.parent != null) {
				found = this.parent.collectItems(node);
			}
			// Check self
			final ApkInfo matched = this.matchFile(node);
			if (matched != null) {
				if (found == null) {
					found = new ArrayList<ApkInfo>(1);
				}
				found.add(matched);
				return found;
			}
			// Check children
			if (this.children != null) {
				for (FilterNode child : this.children) {
					final ApkInfo childResult =
							child.matchFile(node);
					if (childResult != null) {
						if (found == null) {
							found = new ArrayList<ApkInfo>(1);
						}
						found.add(childResult);
						break;
					}
				}
			}
			return found;
		}
	}

	/**
	 * Matches only empty directories directly under currentRoot whose path is not a
	 * systemFolderNames entry.
	 */
	final class EmptyFolderFilter extends FilterNode {
		@Override
		ApkInfo matchFile(File node) {
			// Only match at depth 1 (immediate child of scan root)
			if (TrashPaths.this.currentDepth != 1) {
				return null;
			}
			final String path = node.getAbsolutePath();
			final String[] children = node.list();
			// A null list, such as from an unreadable directory, counts as empty.
			if (children != null && children.length != 0) {
				return null;
			}
			boolean isSystem = false;
			for (String sysName : TrashPaths.systemFolderNames) {
				final File sysDir =
						new File(TrashPaths.this.currentRoot,
								sysName);
				if (path.equals(sysDir.getAbsolutePath())) {
					isSystem = true;
					break;
				}
			}
			if (isSystem) {
				return null;
			}
			return TrashPaths.this.makeEmptyFolderItem(path, node.length());
		}
	}

	final class LogFileFilter extends FilterNode {
		@Override
		ApkInfo matchFile(File node) {
			final String path = node.getAbsolutePath();
			// Case-sensitive: .log and .LOG match, but a mixed case such as .Log does not.
			if (!path.endsWith(".log") && !path.endsWith(".LOG")) {
				return null;
			}
			return TrashPaths.this.makeLogItem(path, node.length());
		}
	}

	final class ApkFileFilter extends FilterNode {
		@Override
		ApkInfo matchFile(File node) {
			final String path = node.getAbsolutePath();
			if (!path.endsWith(".apk")) {
				return null;
			}
			// Exclusions are built from currentRoot only, whereas scanApkFiles tries every scan
			// root.
			for (String excluded : TrashPaths.APK_EXCLUDED_DIRS) {
				final File excludeDir =
						new File(TrashPaths.this.currentRoot,
								excluded);
				if (path.startsWith(excludeDir.getAbsolutePath())) {
					return null;
				}
			}
			return TrashPaths.this.makeApkItem(node, path);
		}
	}

	final class TempFileFilter extends FilterNode {
		@Override
		ApkInfo matchFile(File node) {
			// Check Kuwo exclusion
			for (String kuwo : TrashPaths.KUWO_DIR) {
				final File kuwoDir =
						new File(TrashPaths.this.currentRoot, kuwo);
				if (node.getAbsolutePath().startsWith(kuwoDir.getAbsolutePath())) {
					return null;
				}
			}
			final String name = node.getName();
			// Both checks are case-sensitive on the file name and run only after the KuwoMusic
			// prefix check above.
			if (name.endsWith(".tmp") || "thumbs.db".equals(name)) {
				return TrashPaths.this.makeTempItem(node.getAbsolutePath(),
						node.length());
			}
			return null;
		}
	}

	final class LargeFileFilter extends FilterNode {
		@Override
		ApkInfo matchFile(File node) {
			// length() gives the on-disk size; files of 10,485,760 bytes or more match and get
			// mediaId -1 because they did not come from MediaStore.
			final long len = node.length();
			if (len >= TrashPaths.LARGE_FILE_MIN_SIZE) {
				return TrashPaths.this.makeLargeItem(node,
						node.getAbsolutePath(), len, -1);
			}
			return null;
		}
	}

	public static abstract interface FileConsumer {
		public abstract void accept(File file);
	}
}
