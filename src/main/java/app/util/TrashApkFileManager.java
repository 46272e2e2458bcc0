/*
 * Keeps an in-memory map from APK file path to ApkFileRecord for APKs on external storage and
 * answers lookups by package name and version name. A lookup first searches the map. Only on a
 * miss does it rebuild the map from a MediaStore query (API 11 and later) or a directory walk. A
 * file is re-parsed only when its size no longer matches its record. The single instance is
 * created lazily under a static lock.
 */
package app.util;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.master.booster.BoostApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/** Apk文件信息缓存管理类 */
public class TrashApkFileManager {
	
	private static final String TAG = "TrashApkFileManager";
	
	private static TrashApkFileManager instance = null;
	/**
	 * Keyed by the path the scan or caller supplied; entries are removed only during a refresh
	 * that found at least one APK.
	 */
	private HashMap<String, ApkFileRecord> recordCache = new HashMap<String, ApkFileRecord>();
	
	private static Object lock = new Object();
	
	private String[] storagePaths = null;
	
	private TrashApkFileManager(){
		storagePaths = TrashUtils.getStoragePaths(BoostApplication.getInstance());
	}
	
	public static TrashApkFileManager getInstance(){
		synchronized(lock){
			if (instance == null){
				instance = new TrashApkFileManager();
			}
		}
		return instance;
	}
	
	/**
	 * 根据包名和版本字符串，获取缓存在系统盘的 apk 路径
	 * @param pkgName 包名
	 * @param versionName 版本号
	 * @return 路径列表
	 */
	public ArrayList<String> findApkPaths(String pkgName, String versionName){
		if (pkgName == null || versionName == null){
			return null;
		}
		//从当前的缓存中获取，若获取的数据为空，则刷新缓存
		ArrayList<String> paths = collectCachedPaths(pkgName, versionName);
		if (!paths.isEmpty()){
			return paths;
		}
		// A refresh costs a full storage query plus parsing of new or resized APKs, so it runs
		// only when no cached existing file matches both names.
		refreshCache();
		//再次从刷新后的缓存中获取
		return collectCachedPaths(pkgName, versionName);
	}
	
	/**
	 * 刷新缓存，获取最新的缓存记录
	 */
	private void refreshCache() {
		//记录开始时间
		long ms = System.currentTimeMillis();
		//从媒体库（sdk >= 11）或者从文件系统扫描，将所有apk文件的地址存入fs中
		ArrayList<String> fs = null;
		if (Build.VERSION.SDK_INT >= 11){
			fs = queryMediaStoreApks();
		} else {
			fs = scanStorageFiles();
		}
		// An empty or failed scan leaves the cache untouched, stale entries included.
		if (fs != null && !fs.isEmpty()){
			//将本次从文件系统中查询到的apk路径对应的本地缓存信息更新
			for (String apk : fs){
				ApkFileRecord info = recordCache.get(apk);
				if (info != null){
					//若信息正确，则无需重复加载
					File f = new File(apk);
					//文件大小有变化时重新读取文件包信息
					if (info.fileSize != f.length()){
						// Only a size change triggers re-parsing, so a file rewritten with the
						// same length keeps its old record.
						ApkFileRecord info2 = createRecord(apk);
						if (info2 != null){
							putRecord(info2);
						}else{
							recordCache.remove(apk);
						}
					}
				}else{
					//缓存中没有对应数据，进行加载
					ApkFileRecord info2 = createRecord(apk);
					if (info2 != null){
						putRecord(info2);
					}
				}
			}
			//将缓存中存在而本次未查询到的apk路径找出来
			Set<String> olds = recordCache.keySet();
			// Deletions are collected and applied after the loop because removing from the HashMap
			// while iterating its key set would throw ConcurrentModificationException; putRecord
			// on an existing key does not change the map's structure, so it is allowed inside the
			// loop.
			ArrayList<String> removes = new ArrayList<String>();
			for (String old : olds){
				if (!fs.contains(old)){
					//若文件不存在，删除缓存信息
					File f = new File(old);
					if (!f.exists()){
						removes.add(old);
					}else{
						//文件存在，看看文件大小是否有变化
						ApkFileRecord info = recordCache.get(old);
						// Paths missed by this scan but still on disk, for example ones added
						// through getRecord or lying in excluded folders, stay cached and are
						// re-parsed if resized.
						if (info.fileSize != f.length()){
							ApkFileRecord info2 = createRecord(old);
							if (info2 != null){
								putRecord(info2);
							}else {
								removes.add(old);
							}
						}
					}
				}
			}
			if (!removes.isEmpty()){
				//删除缓存中不存在的对应数据
				for(String remove : removes){
					recordCache.remove(remove);
				}
			}
		}
	}
	
	/**
	 * 将扫描到的apk的一些信息存进记录类中
	 * @param apk apk地址
	 * @return 该apk的相关信息
	 */
	private ApkFileRecord createRecord(String apk){
		if (apk == null){
			return null;
		}
		File f = new File(apk);
		if (!f.exists() || !f.isFile()){
			return null;
		}
		ApkFileRecord log = new ApkFileRecord();
		log.path = apk;
		log.lastModified = f.lastModified();
		log.fileSize = f.length();
		
		//读取包信息
		PackageUtils.AppEntry entry = PackageUtils.getArchiveInfo(BoostApplication.getInstance(), apk);
		// An unreadable archive still gets a record, marked parseError 1 with null package and
		// version names, so it is not parsed again until its size changes and it never matches a
		// lookup.
		if (entry == null){
			//该apk无法读取，作无效apk标记
			log.parseError = 1;
		}else{
			log.packageName = entry.packageName;
			log.appLabel = entry.label;
			log.versionCode = entry.versionCode;
			log.versionName = entry.versionName;
		}
		return log;
	}
	
	/**
	 * 从文件系统中扫描apk文件（sdk<11时使用该方法）
	 */
	private ArrayList<String> scanStorageFiles() {
		ArrayList<String> paths = new ArrayList<String>();
		String[] extensions = {".apk"};
		for (String sdcard : storagePaths){
			File sd = new File(sdcard);
			if (sd.exists()){
				paths.addAll(TrashUtils.listFilePaths(sd, 0, 20, extensions, false));
			}
		}
		return paths;
	}

	@SuppressLint("NewApi")
	private ArrayList<String> queryMediaStoreApks() { 
    	ArrayList<String> paths = new ArrayList<String>();
		//在3.0+的系统中，使用媒体库的方式来获取apk的地址
		Cursor cursor = null;
		try{
			//使用模糊查询，查找文件路径以".apk"结尾的所有文件
			Uri target = MediaStore.Files.getContentUri("external");
			// The selection concatenates '%' with the bound '.apk' argument, so it matches every
			// DATA path ending in .apk; SQLite LIKE ignores ASCII case, so '.APK' matches too.
			cursor = BoostApplication.getInstance().getContentResolver().query(target, new String[]{MediaStore.MediaColumns.DATA}, 
					MediaStore.MediaColumns.DATA + " like \"%\" || ?", new String[]{".apk"},  null);
			if (cursor == null){
				return paths;
			}
			int count = cursor.getCount();
			if (count == 0){
				return paths;
			}
			while(cursor.moveToNext()){
				String path = cursor.getString(0);
				File f = new File(path);
				if (!f.exists()){
					continue;
				}
				//排除位于存储目录下指定子目录中的apk
				boolean exclude = false;
				// A path is dropped when it starts with any excluded folder under any storage
				// root; for example, root /sdcard with folder x gives the prefix /sdcard/x.
				for(String sdcard : storagePaths){
					for (String x : TrashPaths.APK_EXCLUDED_DIRS){
						File ez = new File(sdcard, x);
						if (path.startsWith(ez.getAbsolutePath())){
							exclude = true;
							break;
						}
					}
					if (exclude){
						break;
					}
				}
				if (!exclude){
					paths.add(path);
				}
			}
		}catch(Exception e){
		}finally{
			// Any query failure is swallowed and the paths gathered so far are returned, and the
			// cursor is closed either way.
			if (cursor != null){
				cursor.close();
			}
		}
		return paths;
	}
	
	
	private ArrayList<String> collectCachedPaths(String pkgName, String version){
		ArrayList<String> les = new ArrayList<String>();
		Collection<ApkFileRecord> records = recordCache.values();
		if (records == null || records.isEmpty()){
			return les;
		}
		for (ApkFileRecord r : records){
			// Records with null names never match because equals is called on the non-null
			// arguments; entries whose file is gone are skipped here but left in the map.
			if (pkgName.equals(r.packageName) && version.equals(r.versionName)){
				File f = new File(r.path);
				if (f.exists()){
					les.add(r.path);
				}
			}
		}
		return les;
	}
	
	 /**
     * 根据路径获取缓存在系统盘中的apk包信息
     */
    public ApkFileRecord getRecord(String apk){
    	if (apk == null){
    		return null;
    	}
    	File f = new File(apk);
    	if (!f.exists() || !f.isFile()){
    		return null;
    	}
    	ApkFileRecord r = recordCache.get(apk);
    	// A cached record is returned only while the file length still matches; otherwise the file
    	// is parsed again and the fresh record replaces the old one.
    	if (r != null && r.fileSize == f.length()){
    		return r;
    	}else{
    		ApkFileRecord e2 = createRecord(apk);
    		if (e2 != null){
    			putRecord(e2);
    		}
    		return e2;
    	}
    }
    
    private void putRecord(ApkFileRecord e){
    	if (e != null && e.path != null){
    		recordCache.put(e.path, e);
    	}
    }
}
