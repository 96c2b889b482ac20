/*
 * Finds runs of near-duplicate JPEG photos. queryImages loads images that have an EXIF timestamp,
 * sorted by it, and groupSimilarImages compares each image only with its neighbour through
 * isSimilar. isSimilar needs equal size, timestamps within 15 seconds and close average hashes
 * from computeHash. Similar neighbours chain into one group, and an optional SimilarImageListener
 * hears progress, groups and totals.
 */
package com.android.recycle.bin;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * @Description: 查找相似图片
 */
public class SimilarImageFinder {

	public SimilarImageFinder() {}

	/**
	 * Sums in a float and truncates the mean; computeHash always passes 64 values.
	 */
	public static int average(int[] pixels) {
		float m = 0;
		for (int i = 0;i<pixels.length;++i) {
			m += pixels[i];
		}
		m = m / pixels.length;
		return (int)m;
	}

	/**
	 * Weighted luminance in the range 0 to 255: pure red (255,0,0) gives 0.3 * 255 = 76.5,
	 * truncated to 76.
	 */
	public static int toGrayLevel(int pixel) {
		return (int)(0.3 * Color.red(pixel) + 0.59 *
			Color.green(pixel) + 0.11 * Color.blue
				(pixel));
	}

	public Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
		return ThumbnailUtils.extractThumbnail(origin, newWidth, newHeight,
			ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * @return 若汉明距离小于等于 10，则认为是相似图片，否则认为是非相似图片
	 */
	public boolean isSimilarText(String hash1, String hash2) {
		// Counts positions whose hex characters differ, so one differing character can hide up to
		// four differing bits, and the loop stops at the 11th difference. A null or empty hash,
		// such as a missing thumbnail leaves, is never similar.
		boolean isSimilar = false;

		if (TextUtils.isEmpty(hash1)
			|| TextUtils.isEmpty(hash2)) {
			return isSimilar;
		}

		// 统计不相等的字符出现了几次
		int diffCount = 0;
		int len = hash1.length();

		for (int i=0; i<len; i++) {
			// Indexes hash2 by the first string's length, so a shorter second string
			// throws StringIndexOutOfBoundsException.
			if (hash1.charAt(i) != hash2.charAt(i)) {
				++diffCount;
			}

			if (diffCount > 10) {
				return false;
			}
		}

		if (diffCount <= 10) {
			isSimilar = true;
		}

		return isSimilar;
	}

	public void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * May return null, which computeHash treats as no hash.
	 */
	public Bitmap getThumbnail(Context context, long origId, int kind) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;

		return MediaStore.Images.Thumbnails
			.getThumbnail(context.getContentResolver(), origId, kind, opts);
	}

	/**
	 * @return 各个分组
	 */
	public ArrayList<ArrayList<ImageInfo>> groupSimilarImages(Context context,
	                                                          SimilarImageListener listener) throws SecurityException {
		if (listener != null) {
			listener.onStart();
		}

		ArrayList<ArrayList<ImageInfo>> groupList = new ArrayList<ArrayList<ImageInfo>>();
		ArrayList<ImageInfo> images = queryImages(context);
		int len = images.size();
		if (len < 2) {
			if (listener != null) {
				listener.onFinished(images, groupList, 0, 0);
			}
			return groupList;
		}

		// tempGroup is the open run: a similar pair adds whichever of its images is new, and a
		// dissimilar pair starts a fresh list. For A~B, B~C and C not ~ D this yields one group
		// [A,B,C] and fileCount 3. Both totals span every group.
		ArrayList<ImageInfo> tempGroup = new ArrayList<ImageInfo>();

		// 相似图片的总大小和总数
		long fileSizeAll = 0;
		long fileCount = 0;
		ImageInfo showImage;
		for (int i = 0;i<len - 1;i++ ) {
			if (listener != null) {
				listener.onItemVisited(i, images);
			}
			ImageInfo image1 = images.get(i);
			ImageInfo image2 = images.get(i + 1);

			if (isSimilar(context, image1, image2)) {
				if (!tempGroup.contains(image1)) {
					tempGroup.add(image1);
					fileCount++;
					fileSizeAll = fileSizeAll + image1.fileSize;
				}

				if (!tempGroup.contains(image2)) {
					tempGroup.add(image2);
					fileCount++;
					fileSizeAll = fileSizeAll + image2.fileSize;
				}

				// 标记组内平均灰度最大的图片; a growing run is marked again, so the mark moves to a
				// brighter later image.
				if (tempGroup.size() > 1) {
					for (ImageInfo image : tempGroup) {
						image.isNormal = false;
					}
					int maxIndex = indexOfMaxAvgPixel(tempGroup);
					showImage = tempGroup.get(maxIndex);
					showImage.isNormal = true;
				}
				// A new run is inserted at the front once; later pairs that extend it report
				// onGroupFound with a null group and the updated running size.
				if (!groupList.contains(tempGroup)) {
					groupList.add(0, tempGroup);
					if (listener != null) {
						listener.onGroupFound(i, tempGroup, groupList, fileSizeAll);
					}
				} else if (listener != null) {
					listener.onGroupFound(i, null, groupList, fileSizeAll);
				}
			} else {
				tempGroup = new ArrayList<ImageInfo>();
			}

			System.gc();

			if (listener != null) {
				listener.onItemProcessed(i, images);
			}
		}

		if (listener != null) {
			listener.onFinished(images, groupList, fileSizeAll, fileCount);
		}
		return groupList;
	}

	/***
	 * 查出所有带拍摄时间的 JPEG 图片，并按拍摄时间排序。
	 */
	public ArrayList<ImageInfo> queryImages(Context context) throws SecurityException {
		ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();

		Uri uri = Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[]{Media.BUCKET_DISPLAY_NAME,Media._ID,
			Media.DATA,Media.SIZE,Media.DATE_MODIFIED
		};
		String selection = Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?";
		String[] selectionArgs = new String[]{"image/jpeg","image/jpg"};

		Cursor cur = null;

		// 设置图片排序规则
		String orderBy = Media.DATE_MODIFIED;
		// This date-modified order is replaced by the EXIF timestamp sort below.
		cur = context.getContentResolver()
			.query(uri, projection, selection, selectionArgs, orderBy);
		if (cur != null) {
			while (cur.moveToNext()) {
				String path = cur.getString(cur.getColumnIndex(Media.DATA));
				long size = cur.getLong(cur.getColumnIndex(Media.SIZE));
				long originId = cur.getInt(cur.getColumnIndex(Media._ID));
				String name = new File(path).getName();

				ImageInfo imageInfo = new ImageInfo(path, originId, name,
					size, "picture");

				// Rows without a readable EXIF timestamp are dropped, so DateTimeComparator never
				// meets a null.
				if (imageInfo.tagDatetime != null) {
					images.add(imageInfo);
				}
			}
			cur.close();
		}

		// 利用拍照时间对所有数组进行排序，并生成按照时间进行排序好的新的列表
		Collections.sort(images, new ImageInfo.DateTimeComparator());

		return images;
	}

	/**
	 * 相似图片的判断逻辑放在这里
	 */
	public boolean isSimilar(Context context,ImageInfo image1, ImageInfo image2) {

		// 判断宽高
		boolean result = TextUtils.equals(image1.height, image2.height) && TextUtils
			.equals(image1.width, image2.width);

		// Width and height are compared as EXIF strings, and two nulls count as equal.
		if (!result) {
			return false;
		}

		// 判断时间
		long interval = 15l * 1000;
		// Timestamps pass when they are within 15000 ms either way: 12:00:00 and 12:00:20 differ
		// by 20000 and fail. A timestamp that does not parse skips this check and leaves the
		// decision to the hashes.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		Date date1 = null;
		try {
			date1 = sdf.parse(image1.tagDatetime);
			Date date2 = sdf.parse(image2.tagDatetime);

			long diff = date1.getTime() - date2.getTime();

			if (diff > interval || diff < -interval) {
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Hashes are cached on each ImageInfo, so an image shared by two neighbouring pairs is
		// hashed once.
		computeHash(context,image1);
		computeHash(context,image2);

		return isSimilarText(image1.hash, image2.hash);
	}

	/**
	 * 计算HashCode
	 */
	public void computeHash(Context context,ImageInfo image) {

		if (image.hash != null) return;

		Bitmap bitmap = getThumbnail(context,image.originId, MediaStore.Images.Thumbnails.MINI_KIND);

		if (bitmap == null) {
			return;
		}

		Bitmap scaledBitmap = scaleBitmap(bitmap, 8, 8);

		int[] pixels = new int[64];

		// getPixel takes x then y, so index i * 8 + j walks the thumbnail column by column, the
		// same way for every hash.
		for (int i=0; i<8; i++) {
			for (int j=0; j<8; j++) {
				int index = i * 8 + j;
				pixels[index] = toGrayLevel(scaledBitmap.getPixel(i, j));
			}
		}

		int average = average(pixels);

		// 计算哈希值
		int[] sourceHashCode = new int[64];

		for (int i=0; i<sourceHashCode.length; i++) {
			if (pixels[i] >= average) {
				sourceHashCode[i] = 1;
			} else {
				sourceHashCode[i] = 0;
			}
		}

		// 输出哈希指纹
		StringBuffer hashBuffer = new StringBuffer();
		// Four bits form one hex digit, most significant first: 1,0,1,1 gives 8 + 0 + 2 + 1 = 11,
		// written 'b', so 64 bits become 16 characters.
		for (int i=0; i<sourceHashCode.length; i+=4) {
			int value = sourceHashCode[i] * (int)Math.pow(2, 3)
				+ sourceHashCode[i+1] * (int)Math.pow(2, 2)
				+ sourceHashCode[i+2] * (int)Math.pow(2, 1) + sourceHashCode[i+3];
			hashBuffer.append(toHexChar(value));
		}

		recycleBitmap(scaledBitmap);
		recycleBitmap(bitmap);
		System.gc();

		image.hash = hashBuffer.toString();
		// avgPixel is the mean gray level that indexOfMaxAvgPixel compares to mark one image in a
		// group.
		image.avgPixel = average;
	}

	/**
	 * 返回指定张图中平均颜色最大的图片索引
	 */
	public int indexOfMaxAvgPixel(ArrayList<ImageInfo> group) {

		// Only a strictly larger average moves the index, so ties keep the earliest image.
		if (group == null || group.isEmpty()) {
			return 0;
		}

		int max = 0;
		int maxIndex = 0;

		max = group.get(0).avgPixel;

		for (int i=1; i<group.size(); i++) {
			ImageInfo image = group.get(i);

			if (image.avgPixel > max) {
				max = image.avgPixel;
				maxIndex = i;
			}
		}

		return maxIndex;
	}

	/**
	 * groupSimilarImages calls onStart once, then for each neighbour pair onItemVisited, at most
	 * one onGroupFound and onItemProcessed, and finally onFinished with the totals.
	 */
	public interface SimilarImageListener {

		public void onStart();

		public void onItemVisited(int curIndex, ArrayList<ImageInfo> allImageList);

		public void onGroupFound(int curIndex, ArrayList<ImageInfo> group,
		                         ArrayList<ArrayList<ImageInfo>> groupList, long fileSizeAll);

		public void onFinished(ArrayList<ImageInfo> allImageList, ArrayList<ArrayList<ImageInfo>> groupList,
		                       long recycledFileSize, long recycledFileCount);

		public void onItemProcessed(int curIndex, ArrayList<ImageInfo> allImageList);
	}

	/**
	 * computeHash passes only 0 to 15, so its hashes hold just digits and lowercase a to f.
	 */
	private static char toHexChar(int i) {
		if ((0 <= i) && (i <= 9)) return (char)('0' + i);
		else if ((10 <= i) && (i <= 15)) return (char)('a' + (i-10));
		else return ' ';
	}
}
