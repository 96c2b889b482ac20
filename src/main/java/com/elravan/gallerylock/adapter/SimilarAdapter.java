/*
 * Shows a mixed list of section titles and image cells for groups of similar images, with each
 * row's kind taken from ImageInfo.type. Image cells show the thumbnail, a marker when isNormal is
 * set and a selection mark from shouldDelete. A tap goes to the SimilarItemListener with the mark
 * view so it can toggle the mark. removeItem deletes a row in place with an item removal, and
 * getItems hands out the same list.
 */
package com.elravan.gallerylock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recycle.bin.ImageInfo;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.tool.media.ThumbnailLoader;

import java.util.ArrayList;

public class SimilarAdapter extends RecyclerView.Adapter<SimilarAdapter.SimilarViewHolder> {

    private ArrayList<ImageInfo> items;
    private Context context;
    private SimilarItemListener listener = null;

    public SimilarAdapter(Context context, ArrayList<ImageInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public SimilarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull SimilarViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    /**
     * Only TYPE_TITLE and TYPE_IMAGE produce a holder; any other view type returns null.
     */
    public SimilarViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = null;
        SimilarViewHolder holder = null;
        if (viewType == ImageInfo.TYPE_TITLE) {
            // Title rows use a fixed placeholder layout and bind no data.
            view = LayoutInflater.from(context).inflate(R.layout.layout_placeholder_title, null);
            holder = new SimilarViewHolder(view, viewType);
        } else if(viewType == ImageInfo.TYPE_IMAGE) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_similar_item, null);
            holder = new SimilarViewHolder(view, viewType);
        }
        return holder;
    }

    public void bindHolder(SimilarViewHolder holder, final int position) {
        // With an empty or null list nothing is bound.
        if (null == items || items.size() == 0) {
            return;
        }
        final ImageInfo info = items.get(position);
        if (holder.viewType == ImageInfo.TYPE_TITLE) {

        } else if (holder.viewType == ImageInfo.TYPE_IMAGE) {
            ThumbnailLoader.loadDefaultThumbnail(context,info.path,holder.thumbView);
            // shouldDelete is set once when the results are added; binding only shows it.
            if (info.isNormal) {
                holder.normalView.setVisibility(View.VISIBLE);
            } else {
                holder.normalView.setVisibility(View.GONE);
            }
            if (info.shouldDelete) {
                holder.selectView.setImageResource(R.mipmap.select_on);
            } else {
                holder.selectView.setImageResource(R.mipmap.select_off);
            }
            // The position is captured at bind time; notifyItemRemoved does not rebind rows below
            // a removal, so their reported position can run one above their current index.
            holder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position,info,holder.selectView);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's type must be TYPE_TITLE or TYPE_IMAGE for createHolder to build a holder.
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class SimilarViewHolder extends RecyclerView.ViewHolder {
        /**
         * Stored so bindHolder branches on the holder's own layout; title holders leave the image
         * fields null.
         */
        public int viewType;
        private ImageView thumbView;
        private ImageView selectView;
        private ImageView normalView;

        public SimilarViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType == ImageInfo.TYPE_TITLE) {

            } else if (viewType == ImageInfo.TYPE_IMAGE) {
                thumbView = itemView.findViewById(R.id.invader);
                selectView = itemView.findViewById(R.id.selectState);
                // Image cells always show the selection mark, since this list has no separate
                // select mode.
                selectView.setVisibility(View.VISIBLE); //显示选择状态
                normalView = itemView.findViewById(R.id.normal);
            }
        }
    }

    public interface SimilarItemListener{
        void onItemClick(int position,ImageInfo info,ImageView selectView);
    }

    /**
     * The index is taken before removal so the notification names the old slot; removing the third
     * of five rows notifies index 2 and leaves four rows.
     */
    public void removeItem(ImageInfo item) {
        int index = items.indexOf(item);
        items.remove(item);
        notifyItemRemoved(index);
    }

    /**
     * Returns the live list, so any change a caller makes needs its own notify call to redraw.
     */
    public ArrayList<ImageInfo> getItems() {
        return items;
    }

    public void setListener(SimilarItemListener listener) {
        this.listener = listener;
    }
}
