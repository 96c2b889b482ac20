package com.elravan.gallerylock.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A photo or video found on the device. Two items are equal when their paths are.
 */
public class MediaItem implements Serializable {
    public String path;
    public String name;
    /** The MediaStore _ID (-1 when the item does not come from MediaStore). */
    public int id;
    /** The width in pixels. */
    public int width;
    public int height;
    /** Date taken, in milliseconds. */
    public long date;
    public boolean isVideo;
    public boolean isGif;

    public MediaItem() {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItem && TextUtils.equals(path, ((MediaItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
