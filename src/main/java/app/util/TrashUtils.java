/*
 * File system helpers for the junk scanner. They cover depth-limited size and file counts, file
 * path listing filtered by suffix, storage volume discovery, recursive deletion with a name
 * filter, and prefix-aware lowercasing of paths. Sizes, counts, subdirectory listing and directory
 * deletion go through a DirScanService from ServiceLocator when isEnabled is true, and fall back
 * to plain java.io recursion otherwise. Depth limits count levels from the starting directory, and
 * a directory is listed only while its level plus one is below the limit.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * is general utilities for the junk file detection functions
 */
public class TrashUtils {
    // 默认最大搜索深度
    public static final int DEFAULT_DEPTH_LIMIT = 4;
    public static final int MAX_DEPTH = 20;
    private static final String TAG = "TrashUtils";
    // 是否启用扫描服务, 设置此字段为false时使用java搜索
    private static boolean nativeScanEnabled = true;

    /**
     * Returns {fileCount, totalBytes}. A depth of 0 or less yields two zeros without touching the
     * disk.
     */
    public static long[] getFileStats(File f, int depth) {
        if (depth <= 0)
            return new long[2];

        if (isEnabled()) {
            return getCachedStats(f, depth);
        }

        return calcFileStats(f, 0, depth);
    }

    static long[] calcFileStats(File file, int level, int depth) {
        if (null == file || !file.exists()) {
            return new long[2];
        }

        long fileCount = 0;
        long fileSize = 0;

        if (file.isFile()) {
            fileCount = 1;
            fileSize = file.length();
        } else if (level + 1 < depth) {
            File[] files = file.listFiles();
            if (null != files) {
                for (File f : files) {
                    // Direct files are counted inline and only non-files recurse. A null listing
                    // adds nothing.
                    if (f.isFile()) {
                        fileCount++;
                        fileSize += f.length();
                    } else {
                        long[] stats = calcFileStats(f, level + 1, depth);
                        fileCount += stats[0];
                        fileSize += stats[1];
                    }
                }
            }
        }

        return new long[]{fileCount, fileSize};
    }

    /**
     * 获取文件夹大小
     * .
     *
     * @param f File对象，指向需要判断的文件或目录
     * @return 文件或目录的大小
     */
    public static long getDirSize(File f) {
        // With the default limit of 4, files directly in f and in directories up to two levels
        // below it are summed; deeper files are ignored.
        return calcDirSize(f, 0, DEFAULT_DEPTH_LIMIT);
    }

    /**
     * 获取文件夹大小
     * .
     *
     * @param f File对象，指向需要判断的文件或目录
     * @param depth 递归搜索的最大深度
     * @return 文件或目录的大小
     */
    public static long getDirSizeWithDepth(File f, int depth) {
        if (depth <= 0)
            return 0;
        return calcDirSize(f, 0, depth);
    }

    /**
     * 递归求取目录大小
     *
     * @param depth 递归的深度
     * @return dir的size
     */
    private static long calcDirSize(File dir, int depth, int max_depth) {
        // Uses the same depth rule as calcFileStats but returns bytes only. Entries that are
        // neither a directory nor a file add nothing.
        long size = 0;
        if (null == dir || !dir.exists())
            return 0;
        if (dir.isDirectory()) {
            if (depth + 1 < max_depth) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            size += calcDirSize(files[i], depth + 1, max_depth);
                        } else if (files[i].isFile()) {
                            size += files[i].length();
                        }
                    }
                }
            }
        } else if (dir.isFile()) {
            size += dir.length();
        }
        return size;
    }

    /**
     * 获取存储路径(外置存储)
     * .
     *
     * @param context Context对象
     * @return 存储路径的字符串数组
     */
    @SuppressLint("NewApi")
    public static String[] getStoragePaths(Context context) {
        String[] mPaths = null;
        // getVolumePaths is called by reflection. Any reflection failure is printed and leaves
        // mPaths null.
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                StorageManager sm = (StorageManager) context
                        .getSystemService(Context.STORAGE_SERVICE);
                Method method = StorageManager.class
                        .getMethod("getVolumePaths");
                method.setAccessible(true);
                mPaths = (String[]) method.invoke(sm);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // Falls back to the primary external storage only when reflection gave null. An empty
        // array from getVolumePaths skips this fallback, and the method then returns null.
        if (mPaths == null
                && Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            File dir = Environment.getExternalStorageDirectory();
            if (dir.exists())
                mPaths = new String[]{dir.getAbsolutePath()};
        }

        ArrayList<String> mounts = new ArrayList<String>();// 加载的路径
        String[] drives;

        // A volume is kept only if it is a directory that lists at least one entry. When none
        // qualify, null is returned rather than an empty array.
        if (mPaths != null && mPaths.length > 0) {
            for (String path : mPaths) {
                File dir = new File(path);
                if (dir.isDirectory()) {
                    drives = dir.list();
                    if (drives != null && drives.length > 0) {
                        mounts.add(path);
                    }
                }
            }
        }

        if (mounts.isEmpty())
            return null;

        return mounts.toArray(new String[mounts.size()]);
    }

    /**
     * listFile
     *
     * @param file        根目录
     * @param depth       目录层数
     * @param maxDepth    搜索最大深度
     * @param suffix      后缀
     * @param skipApkFile 是否不论后缀都包含大于10MB的文件
     * @return 返回文件路径的ArrayList
     */
    public static ArrayList<String> listFilePaths(File file, int depth, int maxDepth,
                                                  String[] suffix, boolean skipApkFile) {
        ArrayList<String> paths = new ArrayList<String>();

        // A root that is a file is tested on its own. With skipApkFile, anything over 10 MiB is
        // taken regardless of suffix; otherwise a suffix must match, and with no suffix array
        // every file is taken.
        if (file.isFile()) {
            // 是文件
            String filePath = file.getAbsolutePath();
            if (skipApkFile && file.length() > 10 * 1024 * 1024) {
                paths.add(filePath);
            } else if (null != suffix) {
                for (String ext : suffix)
                    if (filePath.endsWith(ext)) {
                        paths.add(filePath);
                        return paths;
                    }
            } else {
                paths.add(filePath);
            }
            return paths;
        }
        // 还是目录
        if ((depth + 1) < maxDepth) {
            File[] files = null;
            // Any error while listing is swallowed and treated as an empty directory.
            try {
                files = file.listFiles();
            } catch (Throwable e) {
            }
            if ((files != null) && (files.length > 0)) {
                for (File f : files) {
                    if (f.isFile()) {
                        String filePath = f.getAbsolutePath();
                        if (skipApkFile && f.length() > 10 * 1024 * 1024) {
                            paths.add(filePath);
                        } else if (null != suffix) {
                            // break stops at the first matching suffix, so a path is added at most
                            // once.
                            for (String ext : suffix)
                                if (filePath.endsWith(ext)) {
                                    paths.add(filePath);
                                    break;
                                }
                        } else {
                            paths.add(filePath);
                        }
                    } else {
                        paths.addAll(listFilePaths(f, depth + 1, maxDepth, suffix, skipApkFile));
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Returns true as soon as any path lists at least one entry. Null input, missing paths and
     * empty directories all count as having none.
     */
    public static boolean hasFiles(String[] parentPaths) {
        if (null == parentPaths)
            return false;
        for (String parentPath : parentPaths) {
            File[] fileList = new File(parentPath).listFiles();
            if (null != fileList && fileList.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取内部存储信息
     * .
     *
     * @param stat StatFs对象
     * @return 内部存储信息：[0]存储空间容量,[1]存储空间可用空间
     */
    private static long[] getStorageStats(StatFs stat) {
        long[] stats = new long[2];
        long blockSize = stat.getBlockSize();
        long blockCount = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        stats[0] = blockCount * blockSize;
        stats[1] = availableBlocks * blockSize;

        return stats;
    }

    /**
     * Both the flag and the service's availability are checked on every call, so the fallback is
     * decided per call.
     */
    public static boolean isEnabled() {
        return nativeScanEnabled && ServiceLocator.isAvailable();
    }

    public static String[] listSubDirs(File dir) {
        if (isEnabled()) {
            return listSubDirsCached(dir);
        }

        return listSubDirsFiltered(dir);
    }

    /**
     * Returns null when dir is missing or the service has no entry for it.
     */
    private static String[] listSubDirsCached(File dir) {
        if (null != dir && dir.exists()) {
            DirScanService cacheService = (DirScanService) ServiceLocator.getInstance().getService(DirScanService.class);
            DirInfo cache = cacheService.getDirInfo(dir.getAbsolutePath(), 1);
            if (null == cache)
                return null;

            return cache.getDirArray();
        }

        return null;
    }

    /**
     * Returns the names, not the paths, of direct children that are directories. Returns null when
     * dir is missing or cannot be listed.
     */
    static String[] listSubDirsFiltered(File dir) {
        if (null != dir && dir.exists()) {
            return dir.list(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    return new File(dir, filename).isDirectory();
                }
            });
        }
        return null;
    }

    public static DirInfo getCacheEntry(File dir) {
        if (null != dir && dir.exists()) {
            DirScanService cacheService = (DirScanService) ServiceLocator.getInstance().getService(DirScanService.class);
            return cacheService.getDirInfo(dir.getAbsolutePath(), 3);
        }
        return null;
    }

    /**
     * A plain file is measured directly. For a directory the service result is used, and a null
     * result gives zeros, just like a missing path.
     */
    public static long[] getCachedStats(File dir, int maxDepth) {
        if (null != dir && dir.exists()) {
            long fileSize = 0;
            long fileCount = 0;
            if (dir.isFile()) {
                fileCount = 1;
                fileSize = dir.length();
            } else {
                DirScanService cacheService = (DirScanService) ServiceLocator.getInstance().getService(DirScanService.class);
                DirStats cache = cacheService.getDirStats(dir.getAbsolutePath(), maxDepth);
                if (null != cache) {
                    fileCount = cache.getFileCount();
                    fileSize = cache.getFileSize();
                }
            }

            return new long[]{fileCount, fileSize};
        } else
            return new long[]{0, 0};
    }

    /**
     * Files are deleted directly; directories are handed to the scan service together with prefix,
     * and its result is returned. A missing path returns false.
     */
    public static boolean deleteEntry(File dir, String prefix) {
        if (null != dir && dir.exists()) {
            if (dir.isFile())
                return dir.delete();
            else {
                DirScanService cacheService = (DirScanService) ServiceLocator.getInstance().getService(DirScanService.class);
                return cacheService.deleteDir(dir.getAbsolutePath(), prefix);
            }
        }

        return false;
    }

    /**
     * Keeps files whose names end with suffix and deletes every other file under dir. Directories
     * are removed only once they are empty.
     */
    public static void deleteFilesNotEndingWith(File dir, final String suffix) {
        if (null == dir || null == suffix)
            return;

        deleteFiltered(dir, new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !filename.endsWith(suffix);
            }
        });
    }

    public static void deleteAll(File dir) {
        deleteFiltered(dir, new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return true;
            }
        });
    }

    /**
     * Depth-first deletion using an explicit stack instead of recursion. Each directory is listed
     * once: files the filter accepts are deleted at once, subdirectories are pushed, and the
     * directory is marked in cantDeleteList. When it reaches the top again, its subdirectories are
     * done and it is deleted. File.delete fails on a non-empty directory, so folders still holding
     * files the filter rejected stay in place.
     */
    static void deleteFiltered(File dir, FilenameFilter filter) {
        if (null == dir || null == filter)
            return;

        if (!dir.exists())
            return;

        if (dir.isFile()) {
            // A single file is judged by the filter against its own parent and name.
            if (filter.accept(dir.getParentFile(), dir.getName())) {
                dir.delete();
            }
            return;
        }

        //子文件夹处理完后再删除的文件夹
        final List<File> cantDeleteList = new ArrayList<File>();
        //定义一个File类型的栈
        Stack<File> stack = new Stack<File>();
        stack.push(dir);
        while (!stack.isEmpty()) {
            //栈顶元素
            File pop = stack.peek();
            if (cantDeleteList.contains(pop)) {
                pop.delete();
                stack.pop();
                cantDeleteList.remove(pop);
                continue;
            }

            if (pop.isFile()) {
                pop.delete();
                stack.pop();
                continue;
            }

            if (pop.isDirectory()) {
                File[] fs = pop.listFiles();
                if (fs != null && fs.length != 0) {
                    for (int i = 0; i < fs.length; i++) {
                        //子文件夹入栈，符合过滤条件的文件直接删除
                        File f = fs[i];

                        if (f.isDirectory())
                            stack.push(f);
                        else {
                            if (filter.accept(pop, f.getName()))
                                f.delete();
                        }
                    }
                }
                // If nothing was pushed, the top is still this same directory object. That means
                // it had no subdirectories and can be deleted now.
                if (pop == stack.peek()) {
                    //没有子文件夹，直接删除
                    pop.delete();
                    stack.pop();
                    continue;
                }
                //先处理子文件夹，之后再删除pop
                cantDeleteList.add(pop);
                continue;
            }

            pop.delete();
            stack.pop();
        }
    }

    /**
     * 将符合列表中前缀的字符串小写化
     */
    public static String normalizeLowerCasePrefix(String input, String[] matchPrefixes) {
        // Null input gives null, and null prefixes lowercase the whole string. Example: with
        // prefixes {"/Root/"}, "/Root/Dir/File" becomes "/Root/dir/file", keeping the prefix's
        // case. The first matching prefix in array order wins, null or empty prefixes are skipped,
        // and with no match the whole input is lowercased.
        if (null == input)
            return null;

        if (null == matchPrefixes) {
            return input.toLowerCase();
        }

        if (input.isEmpty())
            return input;

        for (String prefix : matchPrefixes) {
            if (null != prefix && !prefix.isEmpty()) {
                if (input.startsWith(prefix)) {
                    int pl = prefix.length();
                    int sl = input.length();

                    // When the remainder is empty or already lowercase, the original input object
                    // is returned.
                    if (pl == sl)
                        return input;

                    String right = input.substring(pl, sl);
                    if (right.isEmpty())
                        return input;

                    String lower = right.toLowerCase();
                    if (lower.equals(right))
                        return input;

                    // 合并prefix和小写化后正常字符串
                    return (prefix + lower);
                }
            }
        }

        return input.toLowerCase();
    }

    /**
     * Lists the package names of installed apps from AppManager2, leaving out one fixed package
     * name.
     */
    public static List<String> getInstalledPackageNames() {
        List<AppEntry> installedApps = AppManager2.getInstalledApps();
        List<String> names = new ArrayList<>();
        for (AppEntry ae : installedApps) {
            if ("com.psafe.msuite".equals(ae.packageName))
                continue;

            names.add(ae.packageName);
        }

        return names;
    }
}
