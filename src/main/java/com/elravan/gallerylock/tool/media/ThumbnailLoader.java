package com.elravan.gallerylock.tool.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elravan.gallerylock.R;
import com.elravan.gallerylock.util.DisplayUtils;
import com.c.a.r;

import io.a.b_2;
import io.a.d.e;

import java.io.File;

/**
 * Static helpers that load images, thumbnails and video frames into ImageViews.
 */
public class ThumbnailLoader {

    /**
     * A frame is extracted off the caller thread and set on the view once ready; if there is no
     * frame the place_video drawable is used instead.
     */
    public static void loadVideoThumbnail(final Context context, final String srcFile, final ImageView view) {

        try {
            // A null view or empty path does nothing.
            if (TextUtils.isEmpty(srcFile) || view == null) {
                return;
            }
            b_2
                    .a(srcFile)
                    .a(new e<String, Bitmap>() {
                        @Override
                        public Bitmap a(String filePath) throws Exception {
                            Bitmap bitmap = getVideoFrame(filePath);
                            if (bitmap != null) {
                                return bitmap;
                            }
                            Bitmap videoFramePlaceHolder = BitmapFactory.decodeResource(context.getResources(),
                                    R.mipmap.place_video);
                            return videoFramePlaceHolder;
                        }
                    })
                    .b(io.a.g.a_2.a())
                    .a(io.a.a.b.a_2.a())
                    .a(new io.a.d.d<Bitmap>() {
                        @Override
                        public void a(Bitmap bitmap) throws Exception {
                            if (bitmap != null && view != null) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    public static Bitmap getVideoFrame(String filePath) {
        return extractVideoFrame(filePath);
    }

    /**
     * Non-positive sizes fall back to 400x480 and decode as RGB_565, which halves memory compared
     * with ARGB_8888 but has no alpha.
     */
    public static void loadImage(Context context, String srcFile, ImageView imageView, int width, int height) {
        if (width <= 0) {
            width = 400;
        }

        if (height <= 0) {
            height = 480;
        }
        r
                .a(context)
                .a(new File(srcFile))
                .a(Bitmap.Config.RGB_565)
                .a(width, height)
                .a(R.mipmap.big_placeholder)
                .a(imageView);
    }

    /**
     * Non-positive sizes fall back to 192x192.
     */
    public static void loadThumbnail(Context context, String srcFile, int defaultImage,
                                     ImageView thumbView, int width, int height) {
        if (width <= 0) {
            width = 192;
        }
        if (height <= 0) {
            height = 192;
        }
        r
                .a(context)
                .a(new File(srcFile))
                .a(Bitmap.Config.RGB_565)
                .a(width, height)
                .a(defaultImage)
                .a(thumbView);
    }

    /**
     * Decodes at a fixed 96dp square, so the pixel size follows the screen density.
     */
    public static void loadDefaultThumbnail(Context context, String srcFile, ImageView thumbView) {
        r
                .a(context)
                .a(new File(srcFile))
                .a(Bitmap.Config.RGB_565)
                .b()
                .a(DisplayUtils.dpToPx(context, 96.0F), DisplayUtils.dpToPx(context, 96.0F))
                .a(R.mipmap.placeholder)
                .a(thumbView);
    }

    public static void loadThumbnail(Context context, String srcFile,
                                     ImageView thumbView, int placeHolder) {
        r
                .a(context)
                .a(new File(srcFile))
                .a(Bitmap.Config.RGB_565)
                .b()
                .a(DisplayUtils.dpToPx(context, 96.0F), DisplayUtils.dpToPx(context, 96.0F))
                .a(placeHolder)
                .a(thumbView);
    }

    public static void loadCroppedThumbnail(Context context, String srcFile,
                                            ImageView thumbView, int placeHolder) {
        r
                .a(context)
                .a(new File(srcFile))
                .a(Bitmap.Config.RGB_565)
                .c()
                .b()
                .a(DisplayUtils.dpToPx(context, 96.0F), DisplayUtils.dpToPx(context, 96.0F))
                .a(placeHolder)
                .a(thumbView);
    }

    /**
     * Takes the frame at time 0; any failure is logged and gives null. The retriever is released
     * either way.
     */
    public static Bitmap extractVideoFrame(String srcFile) {
        Bitmap thumbnail = null;
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(srcFile);
            thumbnail = mmr.getFrameAtTime(0L);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (mmr != null) mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return thumbnail;
    }
}
