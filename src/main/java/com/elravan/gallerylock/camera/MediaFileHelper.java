/*
 * Stores captured media in a fixed folder under the app's storage path. createFilePath makes that
 * folder and an empty file for a given name, and saveImage writes JPEG bytes into such a file,
 * then records a rotation tag in its EXIF data. A failure to build the folder or file comes back
 * as null.
 */
package com.elravan.gallerylock.camera;

import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.elravan.gallerylock.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaFileHelper {
	
	/**
	 * 创建保存目录.
	 * @return
	 */
	public String getSafeBoxDir() {
		try {
			// The storage path is joined without adding a separator, so it has to end with one;
			// the path is returned whether or not mkdirs succeeds.
			String dir = AppUtils.getStoragePath() + "picture" + "/.safeBox/";
			
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			return dir;
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 创建文件路径.
	 * 
	 * @param fileName
	 * @return
	 */
	public String createFilePath(final String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		
		String dir = this.getSafeBoxDir();
		if (TextUtils.isEmpty(dir)) {
			return null;
		}
		
		try {
			String path = dir + fileName;
			File file = new File(path);
			// An existing file with the same name is reused, not replaced.
			if (!file.exists()) {
				file.createNewFile();
			}
			return path;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 保存图片并写入方向信息.
	 * 
	 * @param bytes
	 * @param file
	 * @throws IOException
	 */
	public void saveImage(byte[] bytes, File file, int orientation) throws IOException {
		Log.i("MediaHelper", "save bytes=" + bytes + " file =" + file);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			output.write(bytes);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {

			// Runs even after a failed write, so any file that exists still gets its tag; EXIF
			// errors are only logged and never reach the caller.
			if (output != null) {
				output.close();
			}

			if (file.exists() && orientation != -1) {
				try {
					ExifInterface exif = new ExifInterface(file.getPath());
					exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation(orientation));
					exif.saveAttributes();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private String exifOrientation(int orientation) {
		// Maps 90, 180 and 270 to the matching EXIF rotations; any other angle, such as 0 or 45,
		// is tagged as normal.
		switch (orientation) {
			case 90:
				return String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
			case 180:
				return String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
			case 270:
				return String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
		}
		return String.valueOf(ExifInterface.ORIENTATION_NORMAL);
	}

	
}
