/*
 * Lists albums for upload to Google Drive, one row per key, with a cover, a title and an upload
 * count, and hands upload requests to an UploadListener. setData supplies the keys, the album
 * contents and the Drive file metadata, and refreshKeys rebuilds the keys from the albums map. In
 * normal mode the upload button starts an album's upload. After enterSelectMode, binding a row
 * starts it automatically, and the started set limits that to one start per key until select mode
 * is entered again.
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

import com.elravan.gallerylock.R;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.media.ThumbnailLoader;
import com.elravan.gallerylock.view.CircleProgress;
import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DriveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Row keys in display order; each is looked up in albums when its row binds.
     */
    private ArrayList<String> keys = null;
    private Map<String, ArrayList<VaultItem>> albums = null;
    private Map<String, ArrayList<Metadata>> driveFiles = null;
    /**
     * Set by enterSelectMode and cleared by exitSelectMode; while true, bindHolder starts uploads
     * itself.
     */
    private boolean selectMode = false;
    /** The albums whose upload this select mode has started. */
    private Set<String> started = new HashSet<>();

    private UploadListener listener = null;

    class DriveViewHolder extends RecyclerView.ViewHolder{
        private ImageView icon, uploadButton;
        private TextView nameText, upSizeText;
        private CircleProgress progressView;

        public DriveViewHolder(View view){
            super(view);
            icon = view.findViewById(R.id.icon);
            nameText = view.findViewById(R.id.name);
            uploadButton = view.findViewById(R.id.upload);
            upSizeText = view.findViewById(R.id.upSize);
            progressView = view.findViewById(R.id.circleProgress);
        }
    }

    public DriveAdapter(Context context){
        this.context = context;
    }

    public void setData(ArrayList<String> keys,
                        Map<String, ArrayList<VaultItem>> albums,
                        Map<String, ArrayList<Metadata>> driveFiles){
        this.keys = keys;
        this.albums = albums;
        this.driveFiles = driveFiles;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds keys from albums in the order the map's keySet returns, dropping albums with no
     * items; with no map the list becomes empty. Example: {main: 3 items, video: 0 items} leaves
     * keys [main].
     */
    public void refreshKeys(){
        ArrayList<String> keys = new ArrayList<>();
        if (albums == null) {
            this.keys = keys;
            notifyDataSetChanged();
            return;
        }

        Object[] albumKeys = this.albums.keySet().toArray();

        for (Object key : albumKeys) {
            String strKey = String.valueOf(key);
            if (albums.get(strKey).size() == 0) {
                continue;
            }
            keys.add(strKey);
        }

        this.keys = keys;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return keys == null ? 0 : keys.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DriveViewHolder createHolder( ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets layout params from the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_drive_list_item, parent, false);
        return new DriveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DriveViewHolder viewHolder = (DriveViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    /**
     * Only stops automatic starts on later binds; it neither rebinds nor clears started, so rows
     * already bound keep their state.
     */
    public void exitSelectMode(){
        selectMode = false;
    }

    /**
     * The rebind triggered here makes every visible row call onUpLoad automatically from
     * bindHolder, once per album.
     */
    public void enterSelectMode(){
        // started is cleared before the rebind so that every key may start once again in this
        // select mode.
        selectMode = true;
        started.clear();
        notifyDataSetChanged();
    }

    public void bindHolder(DriveViewHolder holder, final int position){
        final String key = keys.get(position);

        // The three fixed keys show localized titles; any other key is shown as it is.
        if (TextUtils.equals(key, "main")){
            holder.nameText.setText(context.getString(R.string.nameMainAlbum));
        }else if (TextUtils.equals(key, "important")){
            holder.nameText.setText(context.getString(R.string.nameImportantAlbum));
        }else if (TextUtils.equals(key, "video")){
            holder.nameText.setText(context.getString(R.string.nameVideoAlbum));
        }else{
            holder.nameText.setText(key);
        }

        if (albums != null) {

            final ArrayList<VaultItem> items = albums.get(key);

            if (items == null || items.size() == 0) {
                holder.icon.setImageResource(R.mipmap.place_picture);
                holder.upSizeText.setText(String.format(context.getString(R.string.uploadSize), 0));
            } else {
                ThumbnailLoader.loadThumbnail(context, items.get(0).encryptPath, holder.icon, R.mipmap.place_picture);
                holder.upSizeText.setText(String.format(context.getString(R.string.uploadSize), items.size()));
            }

            // The tap passes this bind's position and views, so the listener can drive this row's
            // progress, button and count text.
            holder.uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onUpLoad(items, key, position, holder.progressView, holder.uploadButton, holder.upSizeText);
                    }
                }
            });
        }else{
            holder.icon.setImageResource(R.mipmap.place_picture);
            holder.upSizeText.setText(String.format(context.getString(R.string.uploadSize), 0));
        }

        // Reset on every bind because holders are reused; a rebind during an upload also returns
        // this row to its idle look.
        holder.uploadButton.setVisibility(View.VISIBLE);
        holder.progressView.setVisibility(View.GONE);

        // In select mode a row starts its upload when it is first bound; a rebind (scrolling it
        // back into view, a data change) does not start it again.
        if (selectMode && started.add(key)){

            // Looked up again because the earlier list is scoped to the albums != null block.
            final ArrayList<VaultItem> items = albums.get(key);

            if (listener != null) {
                listener.onUpLoad(items, key, position, holder.progressView, holder.uploadButton, holder.upSizeText);
            }
        }
    }

    public void setListener(UploadListener listener){
        this.listener = listener;
    }

    /**
     * Receives the album items, its key, the row position, and the row's progress view, upload
     * button (as the icon parameter) and count text.
     */
    public interface UploadListener{
        void onUpLoad(ArrayList<VaultItem> items, String key, int position, CircleProgress progress, ImageView icon, TextView textView);
    }
}
