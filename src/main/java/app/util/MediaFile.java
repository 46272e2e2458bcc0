/*
 * Extends File so that deletion on KitKat can go through the media provider when a plain delete
 * fails. Listing and parent lookups return this subclass as well, so files reached by walking the
 * tree take the same delete route. The provider path depends on BoostApplication's content
 * resolver being available.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.master.booster.BoostApplication;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class MediaFile extends File {

	private static final String VOLUME_EXTERNAL = "external";
	private static final long serialVersionUID = 4419577344774769651L;

	public MediaFile(File dir, String name) {
		super(dir, name);
	}

	public MediaFile(String dirPath, String name) {
		super(dirPath, name);
	}

	public MediaFile(String path) {
		super(path);
	}

	public MediaFile(URI uri) {
		super(uri);
	}
	
	@Override
	public boolean delete() {
		// Only API 19 exactly takes the provider route; every other level uses the plain File
		// delete.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			return deleteViaMediaStore();
		}
		return super.delete();
	}
	
	@SuppressLint("NewApi")
	public boolean deleteViaMediaStore() {
		// Success is judged by exists() rather than delete()'s return alone, so a file already
		// gone also counts as deleted.
		if (super.delete() && !exists()) {
			return true;
		}
		
		// A directory with entries is refused here, so only empty directories or plain files reach
		// the provider calls.
		if (isDirectory()) {
			String[] orderedFiles = list();
			if (orderedFiles != null && orderedFiles.length > 0) {
				return false;
			}
		}
		
		// Let the media provider remove the file through its database entry
		String[] selection = new String[] { this.getAbsolutePath() };
		ContentValues values = new ContentValues();
		Uri uri = MediaStore.Files.getContentUri(VOLUME_EXTERNAL);
		ContentResolver resolver = BoostApplication.getInstance().getContentResolver();
		// The row's media type is rewritten to the same constant used in the insert branch before
		// the row is deleted.
		values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, 4);
		
		int result;
		try {
			result = resolver.update(uri, values, MediaStore.Audio.AudioColumns.DATA + " = ?", selection);
		} catch (Exception ex) {
			return false;
		}
		// No row matched the path, so one is inserted for it and then updated and deleted through
		// the returned URI; if the insert yields null, nothing more is tried.
		if (result == 0) {
			ContentValues insertValues = new ContentValues();
			insertValues.put(MediaStore.Files.FileColumns.DATA, this.getAbsolutePath());
			insertValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, 4);
			uri = resolver.insert(uri, insertValues);
			if (uri != null) {
				values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, 4);
				resolver.update(uri, values, null, null);
				resolver.delete(uri, null, null);
			}
		} else { 
			resolver.delete(uri, MediaStore.Audio.AudioColumns.DATA + " = ?", selection);
		}
		
		// The provider calls' counts are ignored; the result depends only on whether the path
		// still exists afterwards.
		return !exists();
 	}
	
	@Override
	public File[] listFiles() {
		String[] ss = list();
		if (ss == null) {
			return null;
		}
		
		int n = ss.length;
		// Each name from list() is wrapped as a child of this object, so entries keep the subclass
		// behaviour; null from list() passes through as null.
		MediaFile[] fs = new MediaFile[n];
		for (int i = 0; i < n; i++) {
			fs[i] = new MediaFile(this, ss[i]);
		}
		return fs;
	}
	
	@Override
	public File[] listFiles(FileFilter filter) {
		File[] files = listFiles();
		if (filter != null && files != null) {
			List<File> result = new ArrayList<>(files.length);
			for (File file : files) {
				if (filter.accept(file)) {
					result.add(file);
				}
			}
			// The kept entries are returned as a MediaFile array, and a null filter returns the
			// unfiltered listing unchanged.
			return result.toArray(new MediaFile[result.size()]);
		}
		
		return files;
	}
	
	@Override
	public File[] listFiles(FilenameFilter filter) {
		return toMediaFiles(list(filter));
	}
	
	@Override
	public File getParentFile() {
		String parent = getParent();
		// Rebuilt from the parent path string; a path with no parent gives null, as File does.
		return parent == null ? null : new MediaFile(parent);
	}
	
	private File[] toMediaFiles(String[] ss) {
		if (ss == null) {
			return null;
		}
		
		int n = ss.length;
		MediaFile[] fs = new MediaFile[n];
		for (int i = 0; i < n; i++) {
			fs[i] = new MediaFile(this, ss[i]);
		}
		return fs;
	}
}
