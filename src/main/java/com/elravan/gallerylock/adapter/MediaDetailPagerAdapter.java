/*
 * Supplies full-screen detail pages to a ViewPager, one per media item. Videos show their
 * thumbnail with a play button that hands the path to AppUtils.playVideo. GIFs play in a GifView,
 * and other images load at a reduced size chosen from their smaller side. Each page's root view is
 * also the key object that isViewFromObject compares and destroyItem removes.
 */
package com.elravan.gallerylock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.elravan.gallerylock.R;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.tool.media.ThumbnailLoader;
import com.elravan.gallerylock.util.AppUtils;
import com.elravan.gallerylock.view.GifView;

import java.util.ArrayList;

public class MediaDetailPagerAdapter extends PagerAdapter {

    public ArrayList<MediaItem> items;
    public Context context;
    /**
     * Scratch values for the page being built; each still-image page overwrites them, so they
     * carry nothing between pages.
     */
    private int minSide;
    private int sampleSize = 8;

    public MediaDetailPagerAdapter(Context context, ArrayList<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items ==null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final MediaItem item = items.get(position);
        // Inflated with no parent, so the XML root's layout params are not applied; the container
        // receives the view below.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_item_detail, null);       //单item详情加载
        ImageView imageView = v.findViewById(R.id.imageView);
        GifView gifView = v.findViewById(R.id.gifView);
        ImageView playView = v.findViewById(R.id.playBtn);

        if (item.isVideo) {
            ThumbnailLoader.loadVideoThumbnail(context,item.path,imageView);

            playView.setVisibility(View.VISIBLE);
            playView.setOnClickListener(new View.OnClickListener() {  //播放视频
                @Override
                public void onClick(View view) {
                    AppUtils.playVideo(context,item.path);
                }
            });
        } else {
            if (item.isGif) {
                gifView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                gifView.setGifResource(item.path);
            } else {
                gifView.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                // The smaller side picks the sample size, e.g. a 3000x4000 image uses
                // getSampleSize(3000), and both dimensions are divided by it.
                minSide = item.width <= item.height ? item.width : item.height;
                sampleSize = AppUtils.getSampleSize(minSide);
                ThumbnailLoader.loadImage(context,item.path,imageView,item.width/sampleSize,item.height/sampleSize);
            }
        }
        // ViewPager needs the page added to the container here and the same view returned as its
        // key.
        container.addView(v);
        return v;
    }
}
