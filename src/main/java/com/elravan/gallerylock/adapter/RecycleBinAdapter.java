/*
 * Lists recycle-bin entries as thumbnails, each labelled with the days left, taken from the name
 * of the folder holding its backup file. In select mode each cell shows a mark for whether the
 * entry is in selectedItems, and outside it the mark is hidden. Taps and long presses go to a
 * RecycleItemListener with the mark view and the shared selection list, which the listener edits.
 * The adapter redraws only when setItems, setItemsWithSelectMode or setSelectMode is called.
 */
package com.elravan.gallerylock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recycle.bin.ImageInfo;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.tool.media.ThumbnailLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecycleBinAdapter extends RecyclerView.Adapter<RecycleBinAdapter.RecycleViewHolder> {

    private ArrayList<ImageInfo> items;
    /**
     * Created once and never replaced, so listeners always get this same list to edit; contains
     * checks rely on ImageInfo.equals.
     */
    private ArrayList<ImageInfo> selectedItems;
    private Context context;
    /**
     * Decides whether marks are shown; toggling it redraws every cell.
     */
    private boolean selectMode = false;

    private RecycleItemListener listener;

    public RecycleBinAdapter(Context context, ArrayList<ImageInfo> items) {
        this.selectedItems = new ArrayList<>();
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<ImageInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Setting the list and the mode together means one redraw covers both changes.
     */
    public void setItemsWithSelectMode(boolean selectMode,ArrayList<ImageInfo> items) {
        this.items = items;
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecycleViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    public RecycleViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the XML root's layout params are dropped.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_recycle_bin_item, null);
        return new RecycleViewHolder(view);
    }

    public void bindHolder(final RecycleViewHolder holder, final int position) {
        final ImageInfo item = items.get(position);
        // The position is captured at bind time, not looked up at click time.
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position,item,holder.selectView,selectedItems);
                }
            }
        });
        holder.thumbView.setLongClickable(true);
        holder.thumbView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (view != null) {
                    if (listener != null) {
                        listener.onItemLongClick(position,item,holder.selectView,selectedItems);
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
                return false;
            }
        });
        if (selectMode) {
            holder.selectView.setVisibility(View.VISIBLE);
            if (selectedItems != null) {
                // In select mode the mark image switches between on and off by list membership.
                if (selectedItems.contains(item)) {
                    holder.selectView.setImageResource(R.mipmap.select_on);
                } else {
                    holder.selectView.setImageResource(R.mipmap.select_off);
                }
            }
        } else {
            holder.selectView.setVisibility(View.GONE);
        }
        // "video" gets the play icon and a video thumbnail, while "picture" and "gif" get a
        // cropped thumbnail with a placeholder; other types load no thumbnail here.
        if (TextUtils.equals(item.fileType,"video")) {
            holder.playView.setVisibility(View.VISIBLE);
            ThumbnailLoader.loadVideoThumbnail(context,item.backFilePath,holder.thumbView);
        } else if (TextUtils.equals(item.fileType,"picture") || TextUtils.equals(item.fileType,"gif")){
            holder.playView.setVisibility(View.GONE);
            ThumbnailLoader.loadCroppedThumbnail(context,item.backFilePath,holder.thumbView,R.mipmap.place_picture);
        }

        // The backup file's parent folder name is read as a "yyyy-MM-dd" date for the countdown.
        File file = new File(item.backFilePath);
        holder.timeText.setText(formatRemainingDays(file.getParentFile().getName()));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class RecycleViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private ImageView selectView;
        private TextView timeText;
        private ImageView playView;

        public RecycleViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.invader);
            selectView = itemView.findViewById(R.id.selectState);
            timeText = itemView.findViewById(R.id.recycleTime);
            playView = itemView.findViewById(R.id.videoPlayBtn);
        }
    }

    public interface RecycleItemListener{
        void onItemClick(int position, ImageInfo item, ImageView selectView, ArrayList<ImageInfo> selectedItems);
        void onItemLongClick(int position, ImageInfo item, ImageView selectView, ArrayList<ImageInfo> selectedItems);
    }

    public void setListener(RecycleItemListener listener) {
        this.listener = listener;
    }

    /**
     * Counts the days left in a seven-day window from the folder's date. A folder dated two days
     * before today gives 7 − 2 = 5 days, and one dated today gives 7. A name that does not parse
     * is caught and yields an empty label.
     */
    private String formatRemainingDays(String dateStr){
        String remainingDateStr = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = simpleDateFormat.parse(dateStr);
            long dayLong;
            // Formatting and reparsing the current time trims it to local midnight, so both dates
            // are whole days; the L suffix makes the product a long.
            dayLong = (7 * 24 * 3600 *1000L) - (simpleDateFormat.parse(simpleDateFormat.format(System.currentTimeMillis())).getTime() - date.getTime());
            // Integer division drops any part day, so 5.5 days reads as 5.
            dayLong = dayLong / (24 * 3600 * 1000);
            // Values of 1 or less, including 0, take the singular unit string.
            if (dayLong <= 1) {
                remainingDateStr = dayLong + context.getString(R.string.day);
            } else {
                remainingDateStr = dayLong + context.getString(R.string.days);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remainingDateStr;
    }
}
