/*
 * Builds ViewPager pages for a list of vault items: videos show a thumbnail with a play button
 * that opens VideoActivity, gifs play in a GifView, and pictures load a scaled thumbnail.
 * Placeholder items become a page that holds the header view. updateItems replaces the list and
 * forces every page to be rebuilt by having getItemPosition answer POSITION_NONE for the next
 * getCount() calls, while setItems replaces the list without any refresh.
 */
package com.elravan.gallerylock.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.elravan.gallerylock.R;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.media.ThumbnailLoader;
import com.elravan.gallerylock.util.AppUtils;
import com.elravan.gallerylock.videoplay.VideoActivity;
import com.elravan.gallerylock.view.GifView;

import java.util.ArrayList;

public class PreviewPagerAdapter extends PagerAdapter {

    /**
     * Read directly by getCount and instantiateItem; a null list counts as zero pages.
     */
    public ArrayList<VaultItem> items;
    private int imageSize;
    /**
     * Number of getItemPosition calls still to answer POSITION_NONE after the last notify.
     */
    private int pendingUpdates = 0;
    private int sampleSize = 8;
    View headerView = null;
    public PageClickListener pageClickListener = null;
    public Context context;

    public PreviewPagerAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<VaultItem> items){
        this.items = items;
    }

    public void updateItems(ArrayList<VaultItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    // every current page is reported as changed once so the pager rebuilds it
    @Override
    public void notifyDataSetChanged() {
        // Example: with 5 items the next 5 getItemPosition calls return POSITION_NONE, and later
        // calls fall back to the default answer.
        pendingUpdates = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if (pendingUpdates > 0) {
            --pendingUpdates;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A placeholder page built without a header returns null, so there is no view to remove.
        if (object != null) {
            container.removeView((View) object);
        }
    }

    public void setHeaderView(View view){
        headerView = view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final VaultItem item = items.get(position);

        // A placeholder item's page wraps headerView in a centered LinearLayout; with no header
        // view, no view is added and null is returned.
        if (item.isPlaceholder){

            if (headerView != null){
                // The header can have only one parent, so its previous container is emptied before
                // the header goes into the new wrapper.
                if (headerView.getParent() != null){
                    ViewGroup viewParent = (ViewGroup) headerView.getParent();
                    viewParent.removeAllViews();
                }

                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.addView(headerView);

                container.addView(linearLayout);
                return linearLayout;
            }
            return null;
        }

        View view =LayoutInflater.from(context).inflate(R.layout.layout_item_detail, null);
        final ImageView imageView = view.findViewById(R.id.imageView);
        final GifView gifView = view.findViewById(R.id.gifView);
        ImageView playBtn = view.findViewById(R.id.playBtn);

        // Videos keep the image view for the thumbnail and show the play button, which starts
        // VideoActivity with the encrypted path under "video_path".
        if (TextUtils.equals(item.type, "video")){

            ThumbnailLoader.loadVideoThumbnail(context, item.encryptPath, imageView);
            playBtn.setVisibility(View.VISIBLE);
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("video_path", item.encryptPath);
                    context.startActivity(intent);
                }
            });
        }else if (TextUtils.equals(item.type, "gif")){

            // Gifs hide the image view and play directly from the encrypted path.
            gifView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            gifView.setGifResource(item.encryptPath);
        }else{
            gifView.setVisibility(View.GONE);
            playBtn.setVisibility(View.GONE);

            // Decodes at reduced size: width and height are divided by the sample size for the
            // shorter side, so a 4000x3000 picture with sample size 4 loads at 1000x750.
            imageSize = (item.width <= item.height) ? item.width : item.height;
            sampleSize = AppUtils.getSampleSize(imageSize);

            ThumbnailLoader.loadThumbnail(context, item.encryptPath, R.mipmap.big_placeholder, imageView, item.width / sampleSize, item.height / sampleSize);
        }

        // A tap anywhere on the page is forwarded to pageClickListener, if one is set.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageClickListener != null){
                    pageClickListener.onClickEvent();
                }
            }
        });

        container.addView(view);

        return view;
    }

    public void setPageClickListener(PageClickListener listener){
        this.pageClickListener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface PageClickListener{
        void onClickEvent();
    }
}
