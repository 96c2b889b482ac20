/*
 * Lists entries that each pair a file path with a time, showing a thumbnail and the time as
 * "yyyy-MM-dd HH:mm:ss". Row taps and the delete icon go to an InvaderActionListener with a
 * position and the entry. The adapter never edits the list itself, so the listener's owner must
 * change it and then call setItems or a notify method.
 */
package com.elravan.gallerylock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elravan.gallerylock.R;
import com.elravan.gallerylock.model.DatedPath;
import com.elravan.gallerylock.tool.media.ThumbnailLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class InvaderAdapter extends RecyclerView.Adapter<InvaderAdapter.InvaderViewHolder> {

    private ArrayList<DatedPath> items;
    private Context context;
    private boolean pending = false;
    private InvaderActionListener listener;
    /**
     * Created by the one-argument constructor, or lazily in bindHolder when the two-argument
     * constructor left it null.
     */
    private SimpleDateFormat dateFormat = null;

    public InvaderAdapter(Context context) {
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * This constructor leaves dateFormat null; bindHolder creates it on the first row with a date.
     */
    public InvaderAdapter(Context context, ArrayList<DatedPath> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Stores the caller's list reference and redraws every row.
     */
    public void setItems(ArrayList<DatedPath> items) {
        this.items = items;
        pending = false;
        notifyDataSetChanged();
    }

    @Override
    public InvaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull InvaderViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    public InvaderViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent applies the root element's layout params without attaching;
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_invader_item, parent, false);
        return new InvaderViewHolder(v);
    }

    /**
     * The click listener captures the position at bind time, so after an insert or removal without
     * a rebind it reports the old index alongside the captured item; delete reports the current one.
     */
    public void bindHolder(InvaderViewHolder holder, final int position) {
        final DatedPath item = items.get(position);
        ThumbnailLoader.loadDefaultThumbnail(context,item.path,holder.iconView);
        // A date of zero or less shows no time.
        if (item.date > 0) {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }

            // DateFormat.format(Object) reads a number as milliseconds since the epoch and formats
            // it in the default time zone.
            holder.timeText.setText(dateFormat.format(item.date));
        } else {
            // Clearing matters because a recycled holder may still show the time of the row it
            // last displayed.
            holder.timeText.setText("");
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position,item);
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or updates are pending.
                    listener.onItemDelete(holder.getAdapterPosition(),item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class InvaderViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout rootView;           //根窗口
        private ImageView iconView;              //照片小图
        private ImageView deleteButton;          //删除
        private TextView timeText;

        public InvaderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            iconView = itemView.findViewById(R.id.icon);
            deleteButton = itemView.findViewById(R.id.delete);
            timeText = itemView.findViewById(R.id.time);
        }
    }

    /**
     * Click positions come from bind time and delete positions from the holder at click time; both
     * pass the entry bound to the row.
     */
    public interface InvaderActionListener{
        void onItemClick(int position, DatedPath datedPath);
        void onItemDelete(int position,DatedPath datedPath);
    }

    public void setListener(InvaderActionListener listener) {
        this.listener = listener;
    }
}
