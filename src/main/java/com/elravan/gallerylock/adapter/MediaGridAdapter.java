/*
 * Shows a grid of media thumbnails, each with a selection mark and an enlarge button. The adapter
 * only reads the selection list to decide which marks are visible. A thumbnail tap reports the
 * item, its position, the list and whether the tap means select or deselect, leaving the list
 * update and redraw to the MediaSelectListener. The enlarge button reports onBigPicture, and video
 * cells also get a play button that starts playback directly.
 */
package com.elravan.gallerylock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elravan.gallerylock.R;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.tool.media.ThumbnailLoader;
import com.elravan.gallerylock.util.AppUtils;

import java.util.ArrayList;

public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.MediaGridViewHolder> {

    private Context context;
    private ArrayList<MediaItem> items;
    /**
     * Membership is tested with contains, so it depends on MediaItem.equals; the listener is
     * expected to add and remove items in this same list.
     */
    private ArrayList<MediaItem> selectedItems;
    private MediaSelectListener listener;

    public MediaGridAdapter(Context context,ArrayList<MediaItem> items) {
        this.selectedItems = new ArrayList<>();
        this.context = context;
        this.items = items;
    }

    /**
     * A null list is ignored so the current selection stays, whereas setData stores whatever it is
     * given.
     */
    public void setSelectedItems(ArrayList<MediaItem> selectedItems) {
        if (selectedItems == null)
            return;
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<MediaItem> items, ArrayList<MediaItem> selectedItems) {
        this.items = items;
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    @Override
    public MediaGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaGridViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    public MediaGridViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout params are dropped and RecyclerView
        // supplies default ones.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_media_grid_item, null);
        return new MediaGridViewHolder(view);
    }

    public void bindHolder(final MediaGridViewHolder holder, final int position) {
        // With no items there is nothing to look up, so the holder is left as it was.
        if (null == items || items.size() == 0)
            return;
        final MediaItem item = items.get(position);
        if (item.isVideo) {
            holder.playView.setVisibility(View.VISIBLE);
            holder.playView.setOnClickListener(new View.OnClickListener() {  //播放视频
                @Override
                public void onClick(View view) {
                    AppUtils.playVideo(context,item.path);
                }
            });
            // Video cells get a placeholder background behind the thumbnail image.
            holder.thumbView.setBackgroundResource(R.mipmap.placeholder_video);
            ThumbnailLoader.loadVideoThumbnail(context,item.path,holder.thumbView);
        } else {
            // Hiding is needed because a recycled holder may have shown a video before.
            holder.playView.setVisibility(View.GONE);
            // A holder that showed a video drops its placeholder background.
            holder.thumbView.setBackgroundResource(0);
            ThumbnailLoader.loadDefaultThumbnail(context,item.path,holder.thumbView);
        }
        // The mark shows only when a selection list exists and contains this item.
        if (selectedItems == null || !selectedItems.contains(item)) {
            holder.selectView.setVisibility(View.GONE);
        } else {
            holder.selectView.setVisibility(View.VISIBLE);
        }

        holder.bigPictureView.setOnClickListener(new View.OnClickListener() {      //查看大图
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBigPicture(item,position);
                }
            }
        });
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A list made here also becomes the adapter's own, so later marks and taps use the
                // same list the listener edits.
                if (selectedItems == null)
                    selectedItems = new ArrayList<>();      //防报错
                // The flag carries the intended change: false when the item is already selected,
                // true otherwise. The mark view is passed so the listener can update one cell
                // without a full redraw.
                if (selectedItems.contains(item)) {
                    if (listener != null) {
                        listener.onSelect(item,position,selectedItems,false,holder.selectView);
                    }
                } else {
                    if (listener != null) {
                        listener.onSelect(item,position,selectedItems,true,holder.selectView);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class MediaGridViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public ImageView bigPictureView;
        public ImageView selectView;
        public ImageView playView;

        public MediaGridViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.imageView);
            bigPictureView = itemView.findViewById(R.id.bigPre);
            selectView = itemView.findViewById(R.id.select);
            playView = itemView.findViewById(R.id.playBtn);
        }
    }

    public interface MediaSelectListener{
        void onBigPicture(MediaItem item,int position);
        void onSelect(MediaItem item, int position, ArrayList<MediaItem> selectedItems, boolean select, ImageView view);
    }

    public void setListener(MediaSelectListener listener) {
        this.listener = listener;
    }
}
