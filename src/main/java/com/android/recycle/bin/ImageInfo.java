/*
 * Holds one image record for two uses: a scanned photo with its path, size, media-store id and
 * EXIF width, height and timestamp, or a backup entry keyed by rowId with restore and backup
 * paths. SimilarImageFinder fills hash and avgPixel, sets isNormal on the image with the highest
 * average gray in a group, and sorts records with DateTimeComparator.
 */
package com.android.recycle.bin;

import android.media.ExifInterface;

import java.io.IOException;
import java.util.Comparator;

public class ImageInfo {
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_TITLE = 0;
	public String name;
	public String tagDatetime;
	public long originId;
	public String fileType = "picture";
	public String path;

	public long rowId;

	public String width;
	public String height;

	public long fileSize;

	/**
	 * 备份文件path
	 */
	public String restoreFilePath;
	public String backFilePath;

	public int type = TYPE_IMAGE;
	/**
	 * 是否应当删除该图片
	 */
	public boolean shouldDelete = false;

	/**
	 * 存放每张图片的哈希指纹
	 */
	public String hash;

	/**
	 * 是否为分组中被标记的图片（平均灰度最大）
	 */
	public boolean isNormal;

	public int avgPixel;

	public ImageInfo() {
	}

	public ImageInfo(long rowId, String restoreFilePath, String backFilePath, String fileType) {
		this.rowId = rowId;
		this.fileType = fileType;
		this.restoreFilePath = restoreFilePath;
		this.backFilePath = backFilePath;
	}

	/**
	 * Reads EXIF tags from imagePath. An IOException only logs, leaving width, height and
	 * tagDatetime null, and a tag that is absent also comes back null.
	 */
	public ImageInfo(String imagePath, long origId, String imageName, long size, String fileType) {
		this.path = imagePath;
		this.name = imageName;
		this.fileSize = size;
		this.originId = origId;
		this.fileType = fileType;

		try {
			ExifInterface exifInterface = new ExifInterface
				(imagePath);
			this.width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			this.height = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			this.tagDatetime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Orders records by comparing EXIF date strings character by character. Because EXIF writes
	 * "yyyy:MM:dd HH:mm:ss" with fixed widths, that order is chronological. Both tagDatetime
	 * values must be non-null and both arguments must be ImageInfo, or the casts and the call
	 * throw.
	 */
	public static class DateTimeComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByDateTime((ImageInfo)lhs, (ImageInfo)rhs);
		}

		public int compareByDateTime(ImageInfo lhs, ImageInfo rhs) {

			return lhs.tagDatetime.compareToIgnoreCase(rhs.tagDatetime);
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setShouldDelete(boolean shouldDelete) {
		this.shouldDelete = shouldDelete;
	}

	@Override
	public String toString() {
		return "ImageInfo{" + "name='" + name + '\'' + ", path='" + path + '\''
			+ ", tag_datetime='" + tagDatetime + '\'' + ", width='" + width + '\'' +
			", height='" + height + '\'' + ", sourceHashCode='" + hash + '\'' +
			", isNormal=" + isNormal + ", avgPixel=" + avgPixel + ", fileSize=" +
			fileSize + ", originId=" + originId + ", fileType='" + fileType +
			'\'' + ", rowId=" + rowId + ", restoreFilePath='" + restoreFilePath
			+ '\'' + ", backFilePath='" + backFilePath + '\'' + ", type=" + type
			+ ", " + "isShouldDelete=" + shouldDelete + '}';
	}
}
