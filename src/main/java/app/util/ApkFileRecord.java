/*
 * Describes one APK file found on storage (its path, size, modification time, parse-error mark and
 * the package details read from the archive) and converts it into a JunkItem for the cleanup list.
 */
package app.util;

import android.graphics.drawable.Drawable;

import com.master.booster.BoostApplication;

import java.io.File;
import java.lang.ref.SoftReference;

public class ApkFileRecord {
	
	/** apk地址*/
	public String path;
	/** 文件大小*/
	public long fileSize;
	/** 最后一次编辑的时间*/
	public long lastModified;
	/** 系统解析apk信息错误 */
    public int parseError;
    
    
	public String packageName;
	
	public String appLabel;
	
    public int versionCode;
    public String versionName;
    private SoftReference<Drawable> iconRef;
	
    /**
     * Returns null when path is null or no longer names an existing regular file, so a record for
     * a deleted APK yields no item.
     */
    public JunkItem toJunkItem(){
    	if (path == null){
    		return null;
    	}
    	File f = new File(path);
    	if (!f.exists() || !f.isFile()){
    		return null;
    	}
    	JunkItem item = new JunkItem();
    	item.path = path;
    	item.isDir = false;
    	item.flags = parseError;
    	item.sortIndex = versionCode;
    	item.packageName = versionName;
    	item.size = lastModified;
    	item.fileSize = fileSize;
    	// JunkItem's own size holds the date; the ApkInfo size is what rows and totals read.
    	((ApkInfo) item).size = fileSize;
    	item.hidden = false;
    	item.packageId = packageName;
    	item.cached = false;
    	item.kind = 1;
    	item.label = appLabel;
    	if (packageName != null){
    		// When an installed app has the same package name, the item is marked cached and
    		// hidden, and flags becomes 4 in place of the parse-error value set above.
    		if (AppInfoLoader.forContext(BoostApplication.getInstance()).findByPackage(packageName) != null){
    			//此apk为已安装应用的apk，需要隐藏
    			item.cached = true;
    			item.hidden = true;
    			item.flags = 4;
    		}
    	}
    	return item;
    }
}
