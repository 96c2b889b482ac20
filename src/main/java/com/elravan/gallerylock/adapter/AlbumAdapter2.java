/*
 * Shows one row per album, built from a map of folder path to that folder's media items. setAlbums
 * takes the first item of each non-empty list as the row's preview, and bindHolder recovers the
 * folder from that preview's path. It uses that folder to look the map up again, showing the item
 * count and passing the full list to the click listener. Rows show a count only when a map key
 * equals the preview path up to its last separator.
 */
package com.elravan.gallerylock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elravan.gallerylock.R;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.tool.media.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class AlbumAdapter2 extends RecyclerView.Adapter<AlbumAdapter2.AlbumViewHolder> {

    private Context context;
    /**
     * Keyed by folder path; bindHolder reads it for counts, so it has to be set through setAlbums
     * before any row binds.
     */
    private Map<String,ArrayList<MediaItem>> albums;
    /**
     * Holds one preview item per non-empty album, in the map's key iteration order; row positions
     * index this list.
     */
    private ArrayList<MediaItem> shownItems;
    private AlbumClickListener listener;

    public AlbumAdapter2(Context context) {
        shownItems = new ArrayList<>();
        this.context = context;
    }

    /**
     * A null map is ignored and the previous rows stay; any other map rebuilds the rows from
     * scratch. Example: {"/a":[x,y], "/b":[]} yields a single row previewing x.
     */
    public void setAlbums(Map<String,ArrayList<MediaItem>> albums) {
        if (albums == null)
            return;
        this.albums = albums;
        shownItems.clear();
        if (albums == null) {
            notifyDataSetChanged();
            return;
        }
        Object[] objects = albums.keySet().toArray();
        for (Object path : objects) {
            ArrayList<MediaItem> items = albums.get(path);
            if (items == null || !(items.size() > 0)) {
                continue;
            }
            shownItems.add(items.get(0));
        }
        notifyDataSetChanged();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    public AlbumViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_media_list_item, parent, false);
        return new AlbumViewHolder(v);
    }

    public void bindHolder(AlbumViewHolder holder, int position) {
        final MediaItem item = shownItems.get(position);
        if (item.isVideo) {                 //如果是视频,加载视频缩略图
            ThumbnailLoader.loadVideoThumbnail(context,item.path,holder.previewView);
        } else {
            ThumbnailLoader.loadDefaultThumbnail(context,item.path,holder.previewView);
        }
        // The folder is the path up to its last separator, so "/sdcard/DCIM/a.jpg" gives
        // "/sdcard/DCIM", and the label shows "DCIM".
        final String  folder = item.path.substring(0, item.path.lastIndexOf(File.separator));
        File file = new File(folder);
        holder.pathText.setText(file.getName());        //文件夹名

        //albums: 键--路径  值--该文件夹下的文件列表
        final ArrayList<MediaItem> subItems = albums.get(folder);
        // The count text is set only when the derived folder is a key in the map.
        if (subItems != null) {
            holder.countText.setText("" + subItems.size());    //文件夹内文件数量
        }

        // The listener field is read at click time, so a listener set after binding still gets
        // clicks.
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item,folder,subItems);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownItems == null ? 0 : shownItems.size();
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemRoot;
        public ImageView previewView;
        public TextView pathText;
        public TextView countText;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.itemRootView);
            previewView = itemView.findViewById(R.id.mediaItemPreView);
            pathText = itemView.findViewById(R.id.mediaItemPath);
            countText = itemView.findViewById(R.id.mediaItemNum);
        }
    }

    /**
     * Receives the preview item, its derived folder path and that folder's list from the map,
     * which is null when the folder is not a key.
     */
    public interface AlbumClickListener{
        void onItemClick(MediaItem previewItem, final String folder, ArrayList<MediaItem> subItems);
    }

    public void setListener(AlbumClickListener listener) {
        this.listener = listener;
    }
}
