/*
 * Bottom sheet that lets the user pick one album key as a target. setContentView attaches a
 * vertical list whose adapter reads the stored key list once from PreferenceStore under "keys".
 * Each row loads that album's stored VaultItem list from the same store to choose a cover, and
 * maps the built-in keys to localized titles. Tapping a row hands the raw key to the listener and
 * dismisses the sheet, while the recycle bin row stays as a blank gap.
 */
package com.elravan.gallerylock.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.elravan.gallerylock.R;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.layoutmanager.WrapContentLinearLayoutManager;
import com.elravan.gallerylock.tool.media.ThumbnailLoader;
import com.elravan.gallerylock.tool.store.PreferenceStore;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public class AlbumSelectDialog extends BottomSheetDialog {

    private AlbumSelectListener listener = null;

    /**
     * With this constructor no listener is set, so picking a row only dismisses the sheet.
     */
    public AlbumSelectDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }


    public AlbumSelectDialog(@NonNull Context context, AlbumSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    private RecyclerView recyclerView;
    @Override
    public void setContentView(int layoutResID) {
        // The list is only built here, so the sheet shows nothing until a layout holding
        // mRecycleView is set.
        super.setContentView(layoutResID);
        recyclerView = findViewById(R.id.mRecycleView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        AlbumListAdapter adapter = new AlbumListAdapter();
        recyclerView.setAdapter(adapter);
    }

    public interface AlbumSelectListener {
        public void onAlbumSelected(String key);
    }


    class AlbumListAdapter extends RecyclerView.Adapter {

        private ArrayList<String> albumNames = null;

        public AlbumListAdapter() {

            // Read once, when the adapter is made, so keys added to the store later only appear in
            // a newly built dialog. A missing entry leaves the list null, and getItemCount then
            // gives zero.
            this.albumNames = (ArrayList<String>) PreferenceStore.getInstance(getContext()).get("keys");
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createAlbumView(parent, viewType);
        }

        public AlbumViewHolder createAlbumView(ViewGroup parent, int viewType) {
            // Inflating without a parent means the layout parameters on the row's XML root are not
            // applied.
            View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_album_select_item, null);
            return new AlbumViewHolder(itemview);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindAlbum((AlbumViewHolder) holder, position);
        }

        public void bindAlbum(AlbumViewHolder holder, int position) {
            final String key = albumNames.get(position);
            // The recycle bin is no target: its row is hidden, so a reused view shows no other
            // album's cover, title or click.
            if (TextUtils.equals(key, "recycleBin")) {
                holder.rootView.setVisibility(View.INVISIBLE);
                return;
            }
            // Needed because a holder last bound to the recycle bin is still invisible when it is
            // reused for a real album.
            holder.rootView.setVisibility(View.VISIBLE);
            ArrayList<VaultItem> vaultItems = (ArrayList<VaultItem>) PreferenceStore.getInstance(getContext()).get(key);
            // The cover is the thumbnail of the first stored item's encrypted file. An album with
            // no entry, or with an empty list, shows the placeholder image.
            if (null != vaultItems && vaultItems.size() != 0) {
                String encryptPath = vaultItems.get(0).encryptPath;
                ThumbnailLoader.loadDefaultThumbnail(getContext(), encryptPath, holder.coverView);
            } else {
                holder.coverView.setImageResource(R.mipmap.placeholder);
            }

            // The fixed keys main, video and important get translated titles; any other key is
            // shown as it is.
            if (TextUtils.equals(key, "main")) {
                holder.titleView.setText(getContext().getString(R.string.nameMainAlbum));
            } else if (TextUtils.equals(key, "video")) {
                holder.titleView.setText(getContext().getString(R.string.nameVideoAlbum));
            } else if (TextUtils.equals(key, "important")) {
                holder.titleView.setText(getContext().getString(R.string.nameImportantAlbum));
            } else if (TextUtils.equals(key, "recycleBin")) {
                holder.titleView.setText(getContext().getString(R.string.recycleBin));
            } else {
                holder.titleView.setText(key);
            }

            // The listener gets the key, not the displayed title, so a built-in album is reported
            // as, for example, "main".
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onAlbumSelected(key);
                    }
                    dismiss();
                }
            });

        }


        @Override
        public int getItemCount() {
            return null == albumNames ? 0 : albumNames.size();
        }

        class AlbumViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rootView;
            public ImageView coverView;
            public TextView titleView;

            public AlbumViewHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView.findViewById(R.id.rootView);
                coverView = itemView.findViewById(R.id.imageView);
                titleView = itemView.findViewById(R.id.album);
            }
        }
    }
}
