/*
 * Shows the stored albums in a two-column grid and handles the adapter's album callbacks. Opening
 * an album puts its items into the shared SharedDataHolder and starts FolderActivity with the
 * album key; the recycle bin opens RecycleActivity. Deleting an album needs confirmation. The
 * fragment then updates PreferenceStore on the main thread, and a background thread clears the
 * album's vault records and moves each item to the recycle bin backup. A handler message back on
 * the fragment's thread then closes the progress dialog and updates the grid rows.
 */
package com.elravan.gallerylock.vault;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.recycle.bin.ImageInfo;
import com.android.recycle.bin.RecycleBinManager;
import com.elravan.gallerylock.FolderActivity;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.RecycleActivity;
import com.elravan.gallerylock.adapter.AlbumAdapter;
import com.elravan.gallerylock.base.BaseFragment;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.SharedDataHolder;
import com.elravan.gallerylock.tool.layoutmanager.WrapContentGridLayoutManager;
import com.elravan.gallerylock.tool.media.Crypto;
import com.elravan.gallerylock.tool.store.PreferenceStore;
import com.elravan.gallerylock.util.DisplayUtils;
import com.elravan.gallerylock.view.decoration.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;

public class VaultFragment extends BaseFragment implements AlbumAdapter.AlbumClickListener {
    private AlbumAdapter adapter = null;

    /**
     * Both positions are written when a deletion is confirmed and read later by deleteHandler, so
     * they always describe the most recent deletion.
     */
    private int removedPosition = 0;

    private int changedPosition;
    private View rootView;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vault, container, false);
        setupRecycler();
        return rootView;
    }

    private void setupRecycler() {
        recyclerView = findView(rootView, R.id.mRecycleView);
        adapter = new AlbumAdapter(getActivity());
        WrapContentGridLayoutManager gridLayoutManager = new WrapContentGridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The spacing is 8 dp, converted to pixels for the current screen.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DisplayUtils.dpToPx(getActivity(), 8.0F), true));
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    /**
     * These entry points do nothing until onCreateView has built the adapter.
     */
    public void refreshList(ArrayList<String> keys) {
        if (adapter != null) {
            adapter.setAlbums(keys);
        }
    }

    public void onItemChanged(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    public void onItemInserted(int position) {
        if (adapter != null) {
            adapter.notifyItemInserted(position);
        }
    }

    @Override
    public void onAlbumClick(String key, ArrayList<VaultItem> vaultItems) {
        // The item list is handed over through the shared holder, not the intent; only the key
        // goes into the extras.
        SharedDataHolder.getInstance().setSelectedItems(vaultItems);
        Intent intent = new Intent(getActivity(), FolderActivity.class);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    @Override
    public void onRecycleBinClick(String key, ArrayList<ImageInfo> imageInfo) {
        // Neither the key nor the image list is passed on; only the activity is started.
        startActivity(new Intent(getActivity(), RecycleActivity.class));
    }

    // Message 1002 is posted once the background album deletion has finished; a fragment that
    // has left its activity by then only drops its progress dialog.
    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1002) {
                cancelProgressDialog();
                if (!isAdded()) {
                    return;
                }
                makeToast(getActivity(), getString(R.string.deletedGallery));
                if (null != adapter) {
                    adapter.notifyItemRemoved(removedPosition);
                    adapter.notifyItemChanged(changedPosition);
                }
            }
        }
    };

    @Override
    public void onAlbumDelete(String key, final ArrayList<VaultItem> vaultItems, final ArrayList<String> keys) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.deleteTxMsg).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positions are taken before the key is removed. With five keys and the album at
                // index 1, removedPosition is 1 and changedPosition is 3, the last index among the
                // four keys that remain. A key that is not in the list stops here, and nothing is
                // deleted.
                removedPosition = keys.indexOf(key);
                changedPosition = keys.size() - 2;
                if (removedPosition < 0) {
                    return;
                }

                // The album's own entry is removed first. The edited key list is then written back
                // under "keys", so the store no longer lists the album.
                PreferenceStore.getInstance(getActivity()).remove(key);

                keys.remove(key);
                PreferenceStore.getInstance(getActivity()).put("keys", keys);
                showProgressDialog(getActivity(), "", getString(R.string.beingDelete));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (vaultItems != null) {
                            // All of the album's records are removed in one call. Then each item
                            // is wrapped in an ImageInfo built from its path, file name and type,
                            // and handed to the recycle bin manager.
                            Crypto.removeVaultRecords(getActivity(), vaultItems);
                            RecycleBinManager manager = RecycleBinManager.getInstance(getActivity());
                            for (VaultItem vaultItem : vaultItems) {
                                ImageInfo imageInfo = new ImageInfo(vaultItem.path, 0, new File(vaultItem.path).getName(), 0, vaultItem.type);
                                manager.moveToBackup(imageInfo);
                            }
                        }
                        if (null != deleteHandler) {
                            // The message is posted one second after the background work ends, so
                            // the progress dialog closes about a second later than that.
                            deleteHandler.sendEmptyMessageDelayed(1002, 1000);
                        }
                    }
                }).start();

            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        dialog.show();
    }
}
