/*
 * Shows album rows in a RecyclerView, one per name given to setAlbums, and reports taps to an
 * AlbumClickListener. For each name, bindHolder either reads the recycle bin's items from
 * RecycleBinManager or reads the album's VaultItem list from PreferenceStore under that name, then
 * fills the count, cover and title. bindAlbumInfo picks the title, placeholder and delete-button
 * visibility for the fixed names, and loadAlbumCover loads the first item's thumbnail. Data is
 * read at bind time, so a row shows the stores as they were at its last bind, and its click
 * handlers carry those same lists.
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
import com.android.recycle.bin.RecycleBinManager;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.media.ThumbnailLoader;
import com.elravan.gallerylock.tool.store.PreferenceStore;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Album keys in display order; null until setAlbums is called and counted as zero rows. The
     * same list object is handed to onAlbumDelete.
     */
    private ArrayList<String> albumNames = null;
    /**
     * Read when a row is tapped, not when it is bound, so a listener set after binding still
     * receives the clicks.
     */
    public AlbumClickListener listener = null;

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView preImage, deleteButton;
        public TextView sizeText, nameText;
        public AlbumViewHolder(View v) {
            super(v);
            preImage = v.findViewById(R.id.preImage);
            sizeText = v.findViewById(R.id.albumSize);
            nameText = v.findViewById(R.id.albumName);
            deleteButton = v.findViewById(R.id.albumDelete);
        }
    }

    public AlbumAdapter(Context context){
        this.context = context;
    }

    /**
     * Keeps the caller's list itself and rebinds every row; later edits to that list show only
     * after another notify.
     */
    public void setAlbums(ArrayList<String> albumNames){
        this.albumNames = albumNames;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return albumNames == null ? 0 : albumNames.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_album_item, null);
        return new AlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    public void bindHolder(AlbumViewHolder holder, int position){
        // position stays within albumNames because getItemCount reports exactly that list's size.
        final String albumName = albumNames.get(position);

        // The "recycleBin" key is bound from RecycleBinManager instead of PreferenceStore, and its
        // row never shows a delete button.
        if (TextUtils.equals(albumName, "recycleBin")) {

            final ArrayList<ImageInfo> items = RecycleBinManager.getInstance(context).getItems();

            //recycle data set
            holder.nameText.setText(R.string.recycleBin);
            holder.preImage.setImageResource(R.mipmap.place_recycle);
            // Visibility is set on every bind because holders are reused: bindAlbumInfo sets it
            // for the other keys, and here it is hidden.
            holder.deleteButton.setVisibility(View.GONE);

            // The click passes the bin list read at this bind, which may be null.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        listener.onRecycleBinClick(albumName, items);
                    }
                }
            });

            // A null or empty bin shows 0 and keeps the placeholder set above; returning here
            // skips the cover load.
            if (items == null || items.size() == 0) {
                holder.sizeText.setText("0");
                return;
            }

            holder.sizeText.setText(items.size() + "");
            // The first bin item's backFilePath is the cover, with the bin placeholder passed as
            // the default image.
            ImageInfo info = items.get(0);
            ThumbnailLoader.loadCroppedThumbnail(context, info.backFilePath, holder.preImage, R.mipmap.place_recycle);
        }else{
            // Unchecked cast: whatever PreferenceStore holds under the album key is used as the
            // album's item list, and null is shown as an empty album.
            final ArrayList<VaultItem> albums = (ArrayList<VaultItem>) PreferenceStore.getInstance(context).get(albumName);

            if (albums != null && albums.size() > 0){
                holder.sizeText.setText(albums.size() + "");
            }else{
                holder.sizeText.setText("0");
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        listener.onAlbumClick(albumName, albums);
                    }
                }
            });

            // The delete tap passes the album's items and the whole albumNames list; the adapter
            // itself removes nothing.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        listener.onAlbumDelete(albumName, albums, albumNames);
                    }
                }
            });

            bindAlbumInfo(holder.nameText, holder.preImage, albumName, albums, holder.deleteButton);
        }
    }

    /**
     * Sets title, cover and delete visibility by key: "main" uses its own string and, besides the
     * bin, is the only row without a delete button; "video" and "important" use their own strings
     * and placeholders; any other key shows its own name. A non-empty list takes its first item as
     * the cover, otherwise the placeholder is set directly.
     */
    private void bindAlbumInfo(TextView nameView, ImageView imageView, String name, ArrayList<VaultItem> albums, ImageView deleteView){

        if (TextUtils.equals(name, "main")){
            nameView.setText(R.string.nameMainAlbum);

            if (albums != null && albums.size() > 0) {
                loadAlbumCover(albums.get(0), imageView, R.mipmap.place_picture);
            }else{
                imageView.setImageResource(R.mipmap.place_picture);
            }

            deleteView.setVisibility(View.GONE);
        }else if (TextUtils.equals(name, "video")){
            nameView.setText(R.string.nameVideoAlbum);

            if (albums != null && albums.size() > 0) {
                loadAlbumCover(albums.get(0), imageView, R.mipmap.place_video);
            }else{
                imageView.setImageResource(R.mipmap.place_video);
            }

            deleteView.setVisibility(View.VISIBLE);
        }else if (TextUtils.equals(name, "important")){
            nameView.setText(R.string.nameImportantAlbum);

            if (albums != null && albums.size() > 0) {
                loadAlbumCover(albums.get(0), imageView, R.mipmap.place_emphasis);
            }else{
                imageView.setImageResource(R.mipmap.place_emphasis);
            }

            deleteView.setVisibility(View.VISIBLE);
        }else if (TextUtils.equals(name, "recycleBin")){
            // the recycle bin row is bound in bindHolder
        }else{
            nameView.setText(name);

            if (albums != null && albums.size() > 0) {
                loadAlbumCover(albums.get(0), imageView, R.mipmap.place_picture);
            }else{
                imageView.setImageResource(R.mipmap.place_picture);
            }

            deleteView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null item falls back to defaultImage only when the view exists and defaultImage is not
     * negative. Video items use the video thumbnail loader, which takes no placeholder; every
     * other type uses loadThumbnail with defaultImage.
     */
    private void loadAlbumCover(VaultItem item, ImageView imageView, int defaultImage){
        if (item == null){
            if (imageView != null && defaultImage > -1) {
                imageView.setImageResource(defaultImage);
            }
            return;
        }

        if (TextUtils.equals(item.type, "video")){
            ThumbnailLoader.loadVideoThumbnail(context, item.encryptPath, imageView);
        }else{
            ThumbnailLoader.loadThumbnail(context, item.encryptPath, imageView, defaultImage);
        }
    }

    public void setListener(AlbumClickListener listener){
        this.listener = listener;
    }

    /**
     * Callbacks for taps on album rows, the recycle bin row and an album's delete button; each
     * receives the data read at that row's last bind.
     */
    public interface AlbumClickListener{
        void onAlbumClick(String albumName, ArrayList<VaultItem> items);
        void onRecycleBinClick(String albumName, ArrayList<ImageInfo> items);
        void onAlbumDelete(String albumName, ArrayList<VaultItem> items, ArrayList<String> albumNames);
    }
}
