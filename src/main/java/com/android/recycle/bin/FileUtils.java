/*
 * Sorts files into FileType values, deletes files or whole directory trees together with their
 * MediaStore rows, and copies a file into a directory under a given name. getFileType asks
 * MediaFile first and falls back to the extension. deleteFile passes that result through
 * getContentUri to pick the MediaStore table to clean. copyFile builds its target with joinPath.
 */
package com.android.recycle.bin;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

public class FileUtils {
	// 文件拷贝要用到的缓冲区大小 (100 * 1024)
	private static final int BUFFER_SIZE = 100 * 1024;
	private static String APK_EXTENSION = "apk";
	private static String MTZ_EXTENSION = "mtz";
	private static String LOG_EXTENSION = "log";
	private static String[] ZIP_EXTENSIONS = {
		"zip",
		"rar"
	};

	// Doc文档
	public static HashSet<String> DOC_MIME_TYPES = new HashSet<String>() {
		{
			add("text/plain");
			add("text/plain");
			add("application/pdf");
			add("application/msword");
			add("application/vnd.ms-excel");
			add("application/vnd.ms-excel");
			add("application/vnd.ms-powerpoint");
		}
	};

	/**
	 * 文件类型
	 */
	public static FileType getFileType(String path) {
		// Audio, video, image and document checks run in that order. The extension tests below are
		// reached only when MediaFile returns null or a type that none of them accept.
		MediaFile.MediaFileType mediaType = MediaFile.getFileType(path);
		if (mediaType != null) {
			if (MediaFile.isAudioFileType(mediaType.fileType)) {
				return FileType.Music;
			} else if (MediaFile.isVideoFileType(mediaType.fileType)) {
				return FileType.Video;
			} else if (MediaFile.isImageFileType(mediaType.fileType)) {
				return FileType.Picture;
			} else if (DOC_MIME_TYPES.contains
				(mediaType.mimeType)) {
				return FileType.Doc;
			}
		}

		// Uses the last dot anywhere in the path, so "/sdcard/a.b/readme" gives the extension
		// "b/readme" and ends as Other; a trailing dot also ends as Other.
		int i = path.lastIndexOf('.');
		if (i < 0) {
			return FileType.Other;
		} else {
			String ext = path.substring(i + 1);
			if (ext.equalsIgnoreCase(APK_EXTENSION)) {
				return FileType.Apk;
			} else if (ext.equalsIgnoreCase(LOG_EXTENSION)) {
				return FileType.Log;
			} else if (containsIgnoreCase(ext, ZIP_EXTENSIONS)) {
				return FileType.Zip;
			}
		}

		return FileType.Other;
	}

	/**
	 * 文件类型
	 */
	public static enum FileType {
		/**
		 * getFileType never returns All, Word, Txt or Pdf.
		 */
		All, Music, Video, Picture, Doc, Zip, Apk, Other,
		/**
		 * doc、txt、pdf
		 */
		Word,Txt,Pdf,Log
	}


	/**
	 * Returns null for All only; Other files are looked up in MediaStore.Files like the other
	 * non-media types. The caller passes that URI straight to ContentResolver.delete.
	 */
	public static Uri getContentUri(FileType fileType) {
		Uri contentUri = null;
		switch (fileType) {
			case Music:
				contentUri = MediaStore.Audio.Media
					.getContentUri
						("external");
				break;
			case Video:
				contentUri = MediaStore.Video.Media
					.getContentUri
						("external");
				break;
			case Picture:
				contentUri = MediaStore.Images.Media
					.getContentUri
						("external");
				break;
			case Doc:
			case Zip:
			case Apk:
			case Word:
			case Txt:
			case Log:
			case Pdf:
			case Other:
				contentUri = MediaStore.Files
					.getContentUri
						("external");
				break;
			default:
				break;
		}
		return contentUri;
	}


	/**
	 * Returns true only when the path itself is deleted; an empty or missing path, an unlistable
	 * or still non-empty directory, an unwritable file or any exception gives false. Children are
	 * deleted depth-first with their results ignored, and the re-listing below decides whether the
	 * directory goes too.
	 */
	public static boolean deleteFile(Context context, String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}

		try {
			File file = new File(filePath);
			if (file.exists() == false) {
				return false;
			}

			if (file.isDirectory()) { // 判断是否是目录
				File[] files = file.listFiles();
				if (files == null) {
					return false;
				}

				for (int i = 0; i < files.length; i++) { // 删除子文件
					deleteFile(context, files[i].getAbsolutePath());
				}
				if (file.listFiles().length == 0) { // 只有目录是空的时候才删除目录
					return file.delete();
				}
			} else { // 如果是文件，删除文件
				boolean result = false;
				// The MediaStore row is deleted even when file.delete() failed; getFileType never
				// yields All, so the URI used here is never null.
				if (file.canWrite()) {
					result = file.delete();

					// 删除media库
					FileType fileType = FileUtils.getFileType(filePath);
					Uri contentUri = getContentUri(fileType);
					String where = "_data=?";
					context.getContentResolver()
						.delete(contentUri, where,
							new String[]{filePath});
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Adds a separator only when path1 lacks one: "/sdcard/bin" or "/sdcard/bin/" joined with
	 * "a.jpg" both give "/sdcard/bin/a.jpg".
	 */
	public static String joinPath(String path1, String path2) {
		if (path1.endsWith(File.separator)) {
			return path1 + path2;
		}
		return path1 + File.separator + path2;
	}

	/**
	 * Copies a regular file to destinationDir/tag, creating the directory and replacing any
	 * existing file named tag, and returns that path. A missing or directory source, a directory
	 * or file that cannot be created, or an I/O error returns null.
	 */
	public static String copyFile(String originfilePath, String destinationDir, String tag) {
		File originFile = new File(originfilePath);
		if (!originFile.exists() || originFile
			.isDirectory()) {

			return null;
		}

		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			inStream = new FileInputStream(originFile);
			File destDir = new File(destinationDir);
			if (destDir.exists() || destDir.mkdirs()) {

				String destFilePath = joinPath(destinationDir, tag);
				File destFile = new File(destFilePath);
				if (destFile.exists()) {
					destFile.delete();
				}

				if (destFile.createNewFile()) {
					outStream = new FileOutputStream(destFile);

					byte[] buffer = new byte[BUFFER_SIZE];
					int readLength = -1;
					while ((readLength = inStream.read(buffer, 0, BUFFER_SIZE)) !=
						-1) {
						outStream.write(buffer, 0, readLength);
					}

					// 拷贝完成
					return destFilePath;

				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the return inside the copy branch, so both streams
			// close whichever step failed.
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	private static boolean containsIgnoreCase(String str, String[] strs) {

		for (String extension : strs) {
			if (extension.equalsIgnoreCase(str)) {
				return true;
			}
		}
		return false;
	}
}
