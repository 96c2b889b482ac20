/*
 * Loads local image and video files into ImageViews. Still images go through Picasso with
 * per-method sizes, placeholders and cropping. All of them decode as RGB_565, which uses 2 bytes
 * per pixel instead of 4. Video thumbnails are decoded with MediaMetadataRetriever on an RxJava io
 * thread and then set on the main thread.
 */
package com.elravan.gallerylock.tool.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elravan.gallerylock.R;
import com.elravan.gallerylock.util.DisplayUtils;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ThumbnailLoader {

    /**
     * Returns without doing any work for an empty path or a null view. Otherwise the frame is
     * decoded off the main thread and applied to the view when it is ready.
     */
    public static void loadVideoThumbnail(final Context context, final String srcFile, final ImageView view) {

        try {
            // TextUtils.isEmpty treats null and "" alike.
            if (TextUtils.isEmpty(srcFile) || view == null) {
                return;
            }
            Observable
                    .just(srcFile)
                    .map(new Function<String, Bitmap>() {
                        @Override
                        public Bitmap apply(String filePath) throws Exception {
                            Bitmap bitmap = getVideoFrame(filePath);
                            if (bitmap != null) {
                                return bitmap;
                            }
                            // When no frame can be read, the place_video resource is shown
                            // instead, so the view always receives a bitmap.
                            return BitmapFactory.decodeResource(context.getResources(),
                                    R.mipmap.place_video);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) throws Exception {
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
     * A non-positive width or height falls back to 400 or 480 pixels respectively. The image is
     * resized to exactly those dimensions, with big_placeholder shown while it loads.
     */
    public static void loadImage(Context context, String srcFile, ImageView imageView, int width, int height) {
        if (width <= 0) {
            width = 400;
        }

        if (height <= 0) {
            height = 480;
        }
        Picasso
                .with(context)
                .load(new File(srcFile))
                .config(Bitmap.Config.RGB_565)
                .resize(width, height)
                .placeholder(R.mipmap.big_placeholder)
                .into(imageView);
    }

    /**
     * A non-positive width or height falls back to 192 pixels. The caller supplies the placeholder
     * resource.
     */
    public static void loadThumbnail(Context context, String srcFile, int defaultImage,
                                     ImageView thumbView, int width, int height) {
        if (width <= 0) {
            width = 192;
        }
        if (height <= 0) {
            height = 192;
        }
        Picasso
                .with(context)
                .load(new File(srcFile))
                .config(Bitmap.Config.RGB_565)
                .resize(width, height)
                .placeholder(defaultImage)
                .into(thumbView);
    }

    /**
     * Produces a square 96 dp thumbnail that is center-cropped to fill it, with the placeholder
     * resource shown while loading.
     */
    public static void loadDefaultThumbnail(Context context, String srcFile, ImageView thumbView) {
        Picasso
                .with(context)
                .load(new File(srcFile))
                .config(Bitmap.Config.RGB_565)
                .centerCrop()
                .resize(DisplayUtils.dpToPx(context, 96.0F), DisplayUtils.dpToPx(context, 96.0F))
                .placeholder(R.mipmap.placeholder)
                .into(thumbView);
    }

    /**
     * Identical to loadDefaultThumbnail except that the caller chooses the placeholder.
     */
    public static void loadThumbnail(Context context, String srcFile,
                                     ImageView thumbView, int placeHolder) {
        Picasso
                .with(context)
                .load(new File(srcFile))
                .config(Bitmap.Config.RGB_565)
                .centerCrop()
                .resize(DisplayUtils.dpToPx(context, 96.0F), DisplayUtils.dpToPx(context, 96.0F))
                .placeholder(placeHolder)
                .into(thumbView);
    }

    /**
     * onlyScaleDown leaves images smaller than the 96 dp target at their own size instead of
     * enlarging them.
     */
    public static void loadCroppedThumbnail(Context context, String srcFile,
                                            ImageView thumbView, int placeHolder) {
        Picasso
                .with(context)
                .load(new File(srcFile))
                .config(Bitmap.Config.RGB_565)
                .centerCrop()
                .resize(DisplayUtils.dpToPx(context, 96.0F), DisplayUtils.dpToPx(context, 96.0F))
                .onlyScaleDown()
                .placeholder(placeHolder)
                .into(thumbView);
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
