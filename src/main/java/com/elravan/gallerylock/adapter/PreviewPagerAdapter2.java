/*
 * Pages through dated image paths in a ViewPager, each page a plain ImageView. Images decode at
 * the screen size divided by a sample size computed once in the constructor. getItemPosition
 * returns POSITION_NONE, so notifyDataSetChanged drops and rebuilds every page, and list changes
 * show on refresh.
 */
package com.elravan.gallerylock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.elravan.gallerylock.util.DisplayUtils;
import com.elravan.gallerylock.model.DatedPath;
import com.elravan.gallerylock.tool.media.ThumbnailLoader;
import com.elravan.gallerylock.util.AppUtils;

import java.util.ArrayList;

public class PreviewPagerAdapter2 extends PagerAdapter {

    private Context context;
    private ArrayList<DatedPath> items;
    private int sampleSize = 8;
    private int width;
    private int height;

    public PreviewPagerAdapter2(Context context, ArrayList<DatedPath> items) {
        this.context = context;
        this.items = items;
        width = DisplayUtils.getScreenWidth(context);
        height = DisplayUtils.getScreenHeight(context);
        // Fallback sizes apply when the screen reports zero or less; a width of 0 becomes 1080,
        // giving a sample size of getSampleSize(1080).
        width = width <= 0 ? 1080 : width;
        height = height <= 0 ? 1920 : height;
        // The sample size depends only on width but divides both dimensions.
        sampleSize = AppUtils.getSampleSize(width);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return object == view;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        DatedPath item = items.get(position);
        // A sampleSize of zero would throw ArithmeticException here, so getSampleSize must return
        // at least 1.
        ThumbnailLoader.loadImage(context,item.path,imageView,width/sampleSize,height/sampleSize);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
