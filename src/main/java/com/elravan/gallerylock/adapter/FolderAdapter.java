/*
 * Shows a folder's vault items in a RecyclerView as a grid, linear list or staggered layout, and
 * reports taps and long presses to a FolderItemClickListener. The layout is chosen from viewMode
 * when a holder is created and stored in that holder, so binding follows each holder's own mode.
 * In selection mode each row's check image reflects whether selectedItems contains its item;
 * linear rows also show name, size and date from the encrypted file, grid video rows show a
 * duration read with MediaPlayer, and thumbnails come from ThumbnailLoader. onCreateViewHolder
 * also builds a header holder for view type 1000, into which binding places headerView for users
 * who have not paid.
 */
package com.elravan.gallerylock.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elravan.gallerylock.FolderActivity;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.PayHelper;
import com.elravan.gallerylock.tool.media.ThumbnailLoader;
import com.elravan.gallerylock.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private FolderItemClickListener listener;
    private ArrayList<VaultItem> items;
    /**
     * Items shown as checked; matched with contains, so VaultItem equality decides which rows
     * count as selected.
     */
    private ArrayList<VaultItem> selectedItems = new ArrayList<>();
    private Context context;
    /**
     * Layout for holders created from now on; holders already built keep the mode they were
     * created with.
     */
    public FolderActivity.LayoutMode viewMode;
    private SimpleDateFormat dateFormat;
    /**
     * Recomputed from each picture's shorter side while binding.
     */
    private int thumbnailSample = 8;
    private boolean selectionMode = false;
    /**
     * Header content placed into the header holder's layout during binding.
     */
    View headerView = null;

    class FolderViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView imageView, videoIcon, checkBox;
        public TextView nameText, sizeText, dateText, timesText;
        public FolderActivity.LayoutMode viewMode;
        public LinearLayout videoLayout;

        /**
         * Only grid holders get the duration views and only linear holders get the text views; in
         * other modes those fields stay null, which is why binding checks fv.viewMode before using
         * them.
         */
        public FolderViewHolder(View view, FolderActivity.LayoutMode viewMode) {
            super(view);
            if (view == null) return;
            rootView = view;
            this.viewMode = viewMode;

            if (viewMode == FolderActivity.LayoutMode.GRID) {
                timesText = view.findViewById(R.id.times);
                videoLayout = view.findViewById(R.id.video_linear);
            } else if (viewMode == FolderActivity.LayoutMode.LINEAR){
                nameText = view.findViewById(R.id.name);
                sizeText = view.findViewById(R.id.size);
                dateText = view.findViewById(R.id.date);
            }

            imageView = view.findViewById(R.id.image);
            videoIcon = view.findViewById(R.id.video);
            checkBox = view.findViewById(R.id.checkBox);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public HeaderViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.rootView);
        }
    }

    public FolderAdapter(Context context) {
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Keeps the caller's list and rebinds all rows.
     */
    public void setItems(ArrayList<VaultItem> items){
        this.items = items;
        notifyDataSetChanged();
    }

    public void setViewMode(FolderActivity.LayoutMode viewMode){
        this.viewMode = viewMode;
    }

    /**
     * Rebinds so every row shows or hides its check image.
     */
    public void setSelectionMode(boolean selectionMode){
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    /**
     * Sets both values, then rebinds once.
     */
    public void setItemsAndSelection(ArrayList<VaultItem> items, boolean selectionMode){
        this.selectionMode = selectionMode;
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list and does not rebind; the new selection shows at each row's next
     * bind.
     */
    public void setSelectedItems(ArrayList<VaultItem> items){
        selectedItems = items;
    }

    public void clearHeaderView(){
        headerView = null;
        context = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // 1000 is the native header row type
        if (viewType == 1000){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_header_native, parent, false);
            return new HeaderViewHolder(view);
        }

        View view = null;
        // The layout inflated depends on the adapter's mode at creation time; if none matches,
        // view stays null.
        if (viewMode == FolderActivity.LayoutMode.GRID) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_grid_item, null);
        }else if (viewMode == FolderActivity.LayoutMode.LINEAR){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_linear_item, null);
        }else if (viewMode == FolderActivity.LayoutMode.STAGGERED){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_staggered_item, null);
        }
        return new FolderViewHolder(view, viewMode);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // With no items there is nothing to bind.
        if (items == null || items.size() == 0){
            return;
        }

        final VaultItem item = items.get(position);

        if (holder instanceof HeaderViewHolder){
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            if (headerView != null) {
                // A view can have only one parent, so the header is removed from its previous
                // container before it is added here.
                if (headerView.getParent() != null) {
                    ViewGroup viewParent = (ViewGroup) headerView.getParent();
                    viewParent.removeAllViews();
                }

                // Paid users get an empty header layout; others get the header view added.
                if (PayHelper.isPaid(context)){
                    headerViewHolder.rootLayout.removeAllViews();
                }else {
                    headerViewHolder.rootLayout.addView(headerView);
                }
            }
        }else {
            final FolderViewHolder fv = (FolderViewHolder)holder;

            // The listeners capture this bind's position and item along with the holder's check
            // image, which the listener can update directly.
            fv.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        listener.onItemClick(position, item, fv.checkBox);
                    }
                }
            });

            fv.rootView.setLongClickable(true);
            fv.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (view != null) {
                        if (listener != null) {
                            listener.onItemLongClick(position, item, fv.checkBox);
                        }
                        // Returning true consumes the long press so it is not also delivered as a
                        // click.
                        return true;
                    }
                    return false;
                }
            });

            if (selectionMode){
                fv.checkBox.setVisibility(View.VISIBLE);
                if (selectedItems != null){
                    // A selected row first gets select_on; grid rows then switch to the select
                    // image, while linear and staggered rows keep select_on.
                    if (selectedItems.contains(item)){
                        fv.checkBox.setImageResource(R.mipmap.select_on);
                        if (fv.viewMode == FolderActivity.LayoutMode.GRID){
                            fv.checkBox.setVisibility(View.VISIBLE);
                            fv.checkBox.setImageResource(R.mipmap.select);
                        }

                        if (fv.viewMode == FolderActivity.LayoutMode.LINEAR){
                            fv.checkBox.setVisibility(View.VISIBLE);
                            fv.checkBox.setImageResource(R.mipmap.select_on);
                        }

                    }else{
                        // Unselected grid items hide the checkbox, while linear and staggered rows
                        // show the unchecked image.
                        fv.checkBox.setImageResource(R.mipmap.select_off);
                        if (fv.viewMode == FolderActivity.LayoutMode.GRID) {
                            fv.checkBox.setVisibility(View.GONE);
                        }

                        if (fv.viewMode == FolderActivity.LayoutMode.LINEAR){
                            fv.checkBox.setVisibility(View.VISIBLE);
                            fv.checkBox.setImageResource(R.mipmap.select_off);
                        }
                    }
                }else{
                    // Without a selection list every row shows the unchecked image.
                    fv.checkBox.setImageResource(R.mipmap.select_off);
                }
            }else{
                // Outside selection mode no row shows a check image.
                fv.checkBox.setVisibility(View.GONE);
            }

            if (fv.viewMode == FolderActivity.LayoutMode.LINEAR){

                // Size and date come from the encrypted file on disk; the name comes from the
                // original path with a fixed prefix removed.
                File originFile = new File(item.encryptPath);
                String fileName = new File(item.path).getName().replace("!!!Calculator_file!!!_", "");

                fv.nameText.setText(fileName);
                try {
                    // A size that cannot be read shows 0B.
                    fv.sizeText.setText(AppUtils.getFormattedFileSize(originFile));
                }catch (Exception e){
                    fv.sizeText.setText("0B");
                }

                try {
                    // If formatting fails the current date is shown, and a second failure leaves
                    // the text as last bound. A missing file makes lastModified return 0, which
                    // formats as the epoch date rather than reaching this fallback.
                    fv.dateText.setText(formatDate(originFile.lastModified()));
                } catch (Exception e) {
                    try {
                        fv.dateText.setText(formatDate(System.currentTimeMillis()));
                    } catch (Exception ex) {

                    }
                }
            }

            // Only grid rows have the video overlay: videos show it with a duration, pictures and
            // gifs hide it. Any other type changes neither the overlay nor the image.
            if (TextUtils.equals(item.type, "video")){

                if (fv.viewMode == FolderActivity.LayoutMode.GRID){
                    fv.videoLayout.setVisibility(View.VISIBLE);
                    // The duration is read synchronously while the row binds.
                    showVideoDuration(item.encryptPath, fv.timesText);
                }

                ThumbnailLoader.loadVideoThumbnail(context, item.encryptPath, fv.imageView);
            }else if (TextUtils.equals(item.type, "picture") || TextUtils.equals(item.type, "gif")){

                if (fv.viewMode == FolderActivity.LayoutMode.GRID) {
                    fv.videoLayout.setVisibility(View.GONE);
                }

                // Shorter side of the picture, for example 3000 for a 4000x3000 item, passed to
                // AppUtils.getSampleSize.
                int imageSize = (item.width <= item.height) ? item.width : item.height;
                thumbnailSample = AppUtils.getSampleSize(imageSize);

                ThumbnailLoader.loadThumbnail(context, item.encryptPath, fv.imageView, R.mipmap.placeholder);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items == null){
            return 0;
        }

        return items.size();
    }

    public void setListener(FolderItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Recreates the formatter if it is missing; one SimpleDateFormat is reused for every row.
     */
    private String formatDate(long value) throws Exception{
        if (dateFormat == null){
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }

        return dateFormat.format(value);
    }

    /**
     * Opens videoPath with a new MediaPlayer, formats its duration as mm:ss and releases the
     * player before setting the text.
     */
    private void showVideoDuration(String videoPath, TextView timesText){
        String times = "";
        MediaPlayer mediaPlayer = new MediaPlayer();
        // A video that cannot be opened or prepared shows a duration of 0.
        int duration = 0;

        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Whole minutes, then seconds: for example 125000 ms gives 2 and 5, shown as "02:05".
        int minutes = duration / (1000 * 60);

        String strMinutes = "";

        // Pads single digits, so 5 becomes "05"; 100 or more minutes keep all digits, so 6000000
        // ms shows "100:00".
        if (-1 < minutes && minutes < 10) {
            strMinutes = "0" + minutes;
        } else {
            strMinutes = "" + minutes;
        }

        // Seconds within the minute: 65000 ms gives 65 % 60 = 5, shown as "05".
        int seconds = duration / 1000 % 60;

        String strSeconds = "";

        if (-1 < seconds && seconds < 10) {
            strSeconds = "0" + seconds;
        } else {
            strSeconds = "" + seconds;
        }

        times = strMinutes + ":" + strSeconds;

        // Reached after an IOException too, so the player is released in that case as well.
        mediaPlayer.release();

        timesText.setText(times);
    }

    /**
     * Every position reports type 1001, the item row type.
     */
    @Override
    public int getItemViewType(int position) {
        return 1001;
    }

    /**
     * Taps and long presses pass the position and item from the row's last bind, together with
     * that row's check image.
     */
    public interface FolderItemClickListener{
        void onItemClick(int position, VaultItem item, ImageView checkView);
        void onItemLongClick(int position, VaultItem item, ImageView checkView);
    }
}
