/*
 * Reads every image and video row from the external MediaStore and groups the items by the
 * directory that holds them. getAllMedia queries images and then videos, fills a MediaItem from
 * each row's columns and hands it to addToMediaMap. addToMediaMap derives the directory key and
 * appends the item. The map is built fresh on each call and returned to the caller.
 */
package com.elravan.gallerylock.tool.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.elravan.gallerylock.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaScanUtil {

    /**
     * The keys are directory paths and the values are the items in that directory. Within one list
     * the images come first, newest DATE_TAKEN first, followed by the videos in the same order. A
     * null context gives null rather than an empty map.
     */
    public static Map<String, ArrayList<MediaItem>> getAllMedia(Context context) {
        if (context == null){
            return null;
        }
        Log.d("MediaScanUtil", " getAllResource start=" + System.currentTimeMillis());
        Cursor mImageCursor = null;
        Cursor mVideoCursor = null;
        Map<String, ArrayList<MediaItem>> mediaMap = new HashMap<>();

        ContentResolver resolver = context.getContentResolver();
        // An exception at any row is printed and ends the scan. The items gathered so far are
        // still returned, and both cursors are closed in the finally block.
        try {
            mImageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (mImageCursor != null) {
                while (mImageCursor.moveToNext()) {
                    MediaItem info = new MediaItem();
                    info.id = mImageCursor.getInt(mImageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    info.path = mImageCursor.getString(mImageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    info.name = mImageCursor.getString(mImageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    info.width = mImageCursor.getInt(mImageCursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                    info.height = mImageCursor.getInt(mImageCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                    info.date = mImageCursor.getLong(mImageCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    info.isVideo = false;

                    // GIF detection uses only the path suffix, lowercased so that ".GIF" also
                    // matches. Video items never have isGif set here.
                    if(info.path.toLowerCase().endsWith(".gif")) {
                        info.isGif = true;
                    } else {
                        info.isGif = false;
                    }


                    addToMediaMap(mediaMap, info.path, info);
                }
            }

            // Runs only if the image loop finished without an exception, because both queries
            // share one try block.
            mVideoCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_TAKEN + " desc");
            if (mVideoCursor != null) {
                while (mVideoCursor.moveToNext()) {
                    MediaItem info = new MediaItem();
                    info.id = mVideoCursor.getInt(mVideoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                    info.path = mVideoCursor.getString(mVideoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    info.name = mVideoCursor.getString(mVideoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    info.width = mVideoCursor.getInt(mVideoCursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                    info.height = mVideoCursor.getInt(mVideoCursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                    info.date = mVideoCursor.getLong(mVideoCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                    info.isVideo = true;
                    addToMediaMap(mediaMap, info.path, info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mImageCursor != null) {
                mImageCursor.close();
            }
            if (mVideoCursor != null) {
                mVideoCursor.close();
            }
        }
        Log.d("MediaScanUtil", " getAllResource end=" + System.currentTimeMillis());
        return mediaMap;
    }

    /**
     * Only the immediate parent's name is compared, so a file in a subfolder such as
     * invaders/x/a.jpg has the parent x and is still added.
     */
    private static void addToMediaMap(Map<String, ArrayList<MediaItem>> mediaMap, String file, MediaItem mediaItem) {
        File f = new File(file);
        String folderName = f.getParentFile().getName();
        // skip the invaders folder
        if (TextUtils.equals(folderName, "invaders")) {
            return;
        }
        // Keeps everything before the last separator: "/storage/emulated/0/DCIM/Camera/a.jpg"
        // becomes the key "/storage/emulated/0/DCIM/Camera".
        file = file.substring(0, file.lastIndexOf(File.separator));
        // Appends to the existing list for that directory, or creates a one-item list the first
        // time the directory appears.
        if (mediaMap.containsKey(file)) {
            mediaMap.get(file).add(mediaItem);
        } else {
            ArrayList<MediaItem> filePathList = new ArrayList<>();
            filePathList.add(mediaItem);
            mediaMap.put(file, filePathList);
        }
    }
}
