/*
 * Walks each storage root reported by the handler, looking for junk files through FileMatcher
 * instances (here only ApkMatcher), and totals their sizes per requested TrashType. updateProgress
 * runs scanStorage, which splits the progress budget across roots; scanRoot builds one ScanConfig
 * for each rule path that exists, plus a general root config, and passes each to the recursive
 * scanDirectory. Files go to claimFile, whose matchers record hits through recordApk into
 * sizeByType and the recorder. currentRoot and activeMatcher are shared scan state, so roots are
 * scanned one after another.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 深度清理工具<br>
 */
public class JunkScanner extends TrashScanner2 {

	/**
	 * Paths relative to the current root under which ApkMatcher rejects an .apk, compared by
	 * prefix against the root-joined absolute path.
	 */
	public static final String[] EXCLUDED_PATHS = { ".android_secure", "openrecovery", "titaniumbackup",
			"titaniumbackup", "androidOptimizer/systembackup/" };
	/**
	 * Used, with ROOT_SCAN_LIMIT, as limits of the general root config built in scanRoot.
	 */
	private static final int ROOT_DIR_LIMIT = 30;
	private static final int ROOT_SCAN_LIMIT = 15;
	/**
	 * Passed as the second ScanConfig argument of several deep log and cache rules.
	 */
	private static final int RULE_DEPTH_LIMIT = 10;
	/**
	 * Set by scanRoot before a root is walked and read by ApkMatcher to resolve EXCLUDED_PATHS.
	 */
	private String currentRoot;
	private final ArrayList<TrashType> fileTypes = new ArrayList();
	/**
	 * Holds one entry per requested type, starting at zero, so a get for a requested type never
	 * returns null.
	 */
	private final Map<TrashType, Long> sizeByType = new HashMap<>();
	private ArrayList<FileMatcher> matchers = new ArrayList();
	/**
	 * The matcher that last accepted a file; claimFile tries it first.
	 */
	private FileMatcher activeMatcher = null;

	private long dirCount = 0;

	/**
	 * Appended to each root; those that exist become exclusions of the general root config. All
	 * but /dcim and /.thumbnails also appear in rules, so those trees are walked under their own
	 * rule's limits instead.
	 */
	private String[] skipPaths = { "/dcim", "/android/data", "/tencent", "/download", "/bluetooth",
			"/games/com.mojang/minecraftworlds", "/cloudagent/cache/dropbox", "/tapatalk4/cache/longterm",
			"/cloudagent/cache/root", "/.thumbnails" };

	/**
	 * Templates with root-relative paths; scanRoot copies each before prefixing the root, so the
	 * shared templates stay relative for the next root.
	 */
	private ScanConfig[] rules = new ScanConfig[] { new ScanConfig("/.android_msg/update/msg/apk", 1),
			new ScanConfig("/android/data", 2, Integer.MAX_VALUE, Integer.MAX_VALUE),
			new ScanConfig("/binco/download/dn-android.qbox.me/android/soft", 1),
			new ScanConfig("/center.com.eg.android.AlipayGphone/cmd/download", 1),
			new ScanConfig("/download", 3, Integer.MAX_VALUE, Integer.MAX_VALUE),
			new ScanConfig("/bluetooth", 3, Integer.MAX_VALUE, Integer.MAX_VALUE),
			new ScanConfig("/htcmarket/app/data/apk", 3),
			new ScanConfig("/htcmarket/app/data/apk/003/002/001", 1),
			new ScanConfig("/lesyncDownload/data/com.lenovo.leos.cloud.sync/apps/SUSDownload", 1),
			new ScanConfig("/PandaHome2/myphone/mybackup/app"), new ScanConfig("/sina/weibo/SinaAppMarket/apk", 1),
			new ScanConfig("/system/apk/common/apk", 1),
			new ScanConfig("/system/apk/ru/apk", 1),
			new ScanConfig("/tencent", 3),
			new ScanConfig("/tencent/opensdk/logs", RULE_DEPTH_LIMIT), new ScanConfig("/games/com.mojang/minecraftworlds", RULE_DEPTH_LIMIT),
			new ScanConfig("/tencent/cloudsdk/logs", RULE_DEPTH_LIMIT), new ScanConfig("/tencent/wns/logs", RULE_DEPTH_LIMIT),
			new ScanConfig("/tencent/tmassistantsdk/download", 2),
			new ScanConfig("/tencent/qqhd/plugin/market/apk", 1),
			new ScanConfig("/tencent/msflogs/com/tencent/mobileqq", 1),
			new ScanConfig("/android/data/com.linecorp.lgrgs/cache", 6), new ScanConfig("/android/data/com.linecorp.lgstage/cache", 6),
			new ScanConfig("/android/data/cn.wps.moffice_eng/.cache", 6), new ScanConfig("/cloudagent/cache/dropbox", RULE_DEPTH_LIMIT),
			new ScanConfig("/tapatalk4/cache/longterm", RULE_DEPTH_LIMIT), new ScanConfig("/cloudagent/cache/root", RULE_DEPTH_LIMIT) };
	/**
	 * Non-empty after construction, since the constructor throws otherwise.
	 */
	private final String[] storagePaths;

	/**
	 * 构造API<br>
	 */
	public JunkScanner(Context context, TrashHandler handler, TrashType[] types) {
		super(context, handler);
		storagePaths = handler.getScanPaths();
		if (storagePaths == null || storagePaths.length == 0) {
			throw new IllegalArgumentException("没SD卡，不扫了");
		}
		if (types == null || types.length == 0) {
			throw new IllegalArgumentException("未传入合适类型");
		}

		// An ApkMatcher is added for each APK_FILE entry, so a repeated APK_FILE adds a second
		// matcher.
		int len = types.length;
		for (int i = 0; i < len; i++) {
			TrashType type = types[i];
			fileTypes.add(type);
			if (TrashType.APK_FILE == type) {
				matchers.add(new ApkMatcher());
			}
			sizeByType.put(type, Long.valueOf(0L));
		}
	}

	/**
	 * {@inheritDoc}<br>
	 */
	@Override
	public void updateProgress(int progress) {
		scanStorage(progress);
		// Reports totals only for the four file types; other requested types get no report here.
		for (TrashType type : this.fileTypes) {
			if (TrashType.APK_FILE == type //
					|| TrashType.LARGE_FILE == type //
					|| TrashType.LOG_FILE == type //
					|| TrashType.TEMP_FILE == type) {
				Long size = sizeByType.get(type);
				handler.reportItem(type, size.longValue());
			}
		}
	}

	/**
	 * Has three outcomes: on cancel nothing is reported; with no files every requested type
	 * reports its current total; with no matchers the four file types report zero.
	 */
	private void scanStorage(int progress) {
		if (cancelled) {
			return;
		} else if (!TrashUtils.hasFiles(storagePaths)) {
			for (TrashType type : fileTypes) {
				Long size = sizeByType.get(type);
				handler.reportItem(type, size.longValue());
			}
			handler.updateProgress(progress, null);
		} else {
			if (this.matchers.size() == 0) {
				handler.updateProgress(progress, null);
				for (TrashType type : fileTypes) {
					if (TrashType.APK_FILE == type //
							|| TrashType.LARGE_FILE == type //
							|| TrashType.LOG_FILE == type //
							|| TrashType.TEMP_FILE == type) {
						handler.reportItem(type, 0L);
					}
				}
				return;
			}

			int rootCount = storagePaths.length;
			if (rootCount == 0) {
				handler.updateProgress(progress, null);
			}
			// Gives one share of the progress budget to each root, indexed in step with
			// storagePaths.
			int[] progresses = computeCounts(null, storagePaths, progress);
			for (int i = 0; i < rootCount; i++) {
				String root = storagePaths[i];
				int progressForRoot = progresses[i];
				scanRoot(root, progressForRoot);
			}

		}
	}

	private void scanRoot(String root, int progress) {
		currentRoot = root;
		ArrayList list = new ArrayList();
		// Scanned last, after every rule that exists.
		ScanConfig scanConfig = new ScanConfig(root, 4, ROOT_DIR_LIMIT, ROOT_SCAN_LIMIT);
		// In scanDirectory this flag lifts both the file and subdirectory limits at depth 1, so
		// every top-level entry of the root is visited.
		scanConfig.setSkipHidden(true);
		for (String path : skipPaths) {
			File exclusivePath = new File(root + path);
			if (exclusivePath.exists()) {
				scanConfig.addExclusion(root + path);
			}
		}
		for (int i = 0; i < rules.length; i++) {
			ScanConfig config = rules[i].copy();
			config.path = (root + config.path);
			if (new File(config.path).exists()) {
				list.add(config);
			}
		}
		list.add(scanConfig);

		int ruleCount = list.size();
		for (int i = 0; i < ruleCount; i++) {
			// Each config gets its own slice of this root's progress share.
			int progressForRule = segmentShare(progress, i, ruleCount);
			ScanConfig config = (ScanConfig) list.get(i);
			scanDirectory(config, new MediaFile(config.path), 1, progressForRule, true);
		}
	}

	/**
	 * Returns true only when a directory's listing is null or empty; the caller counts those
	 * toward its subdirectory limit. Every path reports its progress share once, so the shares add
	 * up to the caller's budget.
	 */
	private boolean scanDirectory(ScanConfig config, File dir, int depth, int progress, boolean manualInclude) {
		File[] files;
		int progressReserved;
		String lowerPath = TrashUtils.normalizeLowerCasePrefix(dir.getAbsolutePath(), storagePaths);
		if (cancelled) {
			handler.updateProgress(progress, dir.getAbsolutePath());
			return false;
		}

		if (dir.isDirectory()) {
			if (depth > config.level) {
				handler.updateProgress(progress, dir.getAbsolutePath());
				return false;
			}

			boolean continueDeeper = false;
			// Only the first exclusion that starts with this path is checked. An exact match skips
			// the directory; a deeper one means children must still check exclusions, which
			// continueDeeper passes down. With no match, children skip the check entirely.
			if (manualInclude) {
				for (String path : config.exclusions) {
					if (path.startsWith(lowerPath)) {
						if (path.equals(lowerPath)) {
							handler.updateProgress(progress, dir.getAbsolutePath());
							return false;
						}
						continueDeeper = true;
						break;
					}
				}
			}
			this.dirCount += 1;
			files = dir.listFiles();
			progressReserved = progress;
			int filesScanned = 0;
			int subDirsScanned = 0;
			// Caps how many files are tried in this directory, until a match lifts the cap.
			int fileLimit = config.minDepth;
			if (config.skipHidden) {
				if (depth == 1) {
					fileLimit = Integer.MAX_VALUE;
				}
			}
			if ((files == null) || (files.length <= 0)) {
				handler.updateProgress(progress, dir.getAbsolutePath());
				return true;
			}

			int fileCount = files.length;
			for (int i = 0; i < fileCount; i++) {
				if (cancelled)
					return false;
				else {
					// A child skipped by a limit keeps its share inside progressReserved rather
					// than reporting it.
					int progressForChild = segmentShare(progress, i, fileCount);
					File file_i = files[i];
					if ((file_i.isFile()) && (filesScanned < fileLimit)) {
						// once a file matches, the rest of this directory is scanned without a file limit
						if (claimFile(file_i)) {
							fileLimit = Integer.MAX_VALUE;
						}

						handler.updateProgress(progressForChild, file_i.getAbsolutePath());
						progressReserved -= progressForChild;
						filesScanned += 1;
					} else if ((file_i.isDirectory())
							&& ((subDirsScanned < config.maxDepth) || (depth == 1 && config.skipHidden))) {
						// A recursive call reports its own share, so the share is subtracted
						// whether or not it returns true.
						if (scanDirectory(config, files[i], depth + 1, progressForChild, continueDeeper)) {
							subDirsScanned += 1;
						}

						progressReserved -= progressForChild;
					}
				}
			}
			// Flushes the shares of skipped children; for example, with a budget of 100 and
			// scanned shares of 25 and 30, this reports 45.
			if (progressReserved > 0) {
				handler.updateProgress(progressReserved, files[(fileCount - 1)].getAbsolutePath());
			}
		} else {
			// A config path that is a plain file is claimed directly.
			claimFile(dir);
			handler.updateProgress(progress, dir.getAbsolutePath());
		}
		return false;
	}

	/**
	 * Matchers get the path in normalized lower-case form. Because accepts can record the file,
	 * the active matcher is excluded from the loop, so no matcher sees the same file twice.
	 */
	private boolean claimFile(File file) {
		String lowerCasePath = TrashUtils.normalizeLowerCasePrefix(file.getAbsolutePath(), storagePaths);
		File lowerFile = new File(lowerCasePath);

		if ((activeMatcher != null) && (activeMatcher.accepts(lowerFile))) {
			return true;
		}

		for (int i = 0; i < matchers.size(); i++) {
			FileMatcher matcher = matchers.get(i);
			if ((matcher != activeMatcher) && (matcher.accepts(lowerFile))) {
				activeMatcher = matcher;
				return true;
			}
		}

		return false;
	}

	private boolean recordApk(String path) {
		if (cancelled) {
			return false;
		}
		ApkInfo item = null;
		ApkFileRecord record = TrashApkFileManager.getInstance().getRecord(path);
		if (record != null) {
			item = record.toJunkItem();
		}
		if (item == null) {
			return false;
		}
		// Checked again after the lookup so that a cancel arriving during it adds nothing. The
		// APK_FILE entry exists because an ApkMatcher is created only when APK_FILE was requested.
		if (!cancelled) {
			sizeByType.put(TrashType.APK_FILE, sizeByType.get(TrashType.APK_FILE).longValue() + item.size);

			recorder.record(TrashType.APK_FILE, item);
		}

		return true;
	}

	/**
	 * Inner, non-static class, so subclasses can read currentRoot and call recordApk on the
	 * enclosing scanner.
	 */
	abstract class FileMatcher {

		private FileMatcher() {

		}

		abstract boolean accepts(File file);
	}

	final class ApkMatcher extends JunkScanner.FileMatcher {
		private ApkMatcher() {
			super();
		}

		@Override
		boolean accepts(File file) {
			String unpackedApkPath = file.getAbsolutePath();
			if (!unpackedApkPath.endsWith(".apk")) {
				return false;
			}

			for (String exclusion : JunkScanner.EXCLUDED_PATHS) {
				if (unpackedApkPath.startsWith(new File(currentRoot, exclusion).getAbsolutePath())) {
					return false;
				}
			}
			// Any .apk outside the exclusions is accepted, even when recordApk finds no record and
			// adds nothing.
			JunkScanner.this.recordApk(unpackedApkPath);
			return true;
		}
	}
}
