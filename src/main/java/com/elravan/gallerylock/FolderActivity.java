/*
 * Shows one album's vault items in a RecyclerView, taken from SharedDataHolder when the screen is
 * created; the layout cycles between grid, list and staggered, and a tap outside selection opens a
 * ViewPager preview at that position. A long press or the select button turns on selection mode,
 * where taps toggle items in selectedItems, the title shows the count and the action bar appears
 * once something is chosen. Unhide and delete pass copies of the lists to Crypto on a worker
 * thread, then show what remains back on the UI thread. Move rewrites each item's folder in
 * table_vault and both albums' lists in PreferenceStore. Back closes the preview first, then
 * leaves selection mode, and only then leaves the screen.
 */
package com.elravan.gallerylock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.elravan.gallerylock.adapter.FolderAdapter;
import com.elravan.gallerylock.adapter.PreviewPagerAdapter;
import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.dialog.AlbumSelectDialog;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.SharedDataHolder;
import com.elravan.gallerylock.tool.d.GalleryChangeNotifier;
import com.elravan.gallerylock.tool.layoutmanager.WrapContentGridLayoutManager;
import com.elravan.gallerylock.tool.layoutmanager.WrapContentLinearLayoutManager;
import com.elravan.gallerylock.tool.media.Crypto;
import com.elravan.gallerylock.tool.store.PreferenceStore;

import java.util.ArrayList;

/**
 * Album contents: the items VaultFragment stored in SharedDataHolder, shown as grid, list or
 * staggered cells, with a full-screen preview and unhide, move and delete for the selected items.
 * The album's list in PreferenceStore follows every change.
 */
public class FolderActivity extends BaseActivity implements FolderAdapter.FolderItemClickListener,
        AlbumSelectDialog.AlbumSelectListener {

    /**
     * The layout button cycles by ordinal, so the order of these constants is the order the user
     * steps through.
     */
    public enum LayoutMode { GRID, LINEAR, STAGGERED }

    private TextView titleView;
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private LinearLayout dealLayout;
    private FolderAdapter adapter;
    private PreviewPagerAdapter pagerAdapter;

    /**
     * Album key from the "key" extra; it picks the title, names the album's list in
     * PreferenceStore and is sent with change notifications.
     */
    private String pagerKey;
    private ArrayList<VaultItem> items;
    /**
     * Handed to the adapter in initViews and only ever cleared or changed in place, so it stays
     * the same list object the adapter received.
     */
    private ArrayList<VaultItem> selectedItems = new ArrayList<>();
    private boolean selectionMode = false;
    private LayoutMode layoutMode = LayoutMode.GRID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        App.getInstance().registerActivity(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        App.getInstance().unregisterActivity(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // A missing intent or missing "key" extra falls back to the "main" album.
        pagerKey = (intent == null || !intent.hasExtra("key")) ? "main" : intent.getStringExtra("key");
        items = SharedDataHolder.getInstance().getSelectedItems();
        // An empty list stands in when SharedDataHolder has nothing, so the adapter and the list
        // copies below never see null.
        if (items == null) {
            items = new ArrayList<>();
        }

        titleView = find(R.id.title);
        recyclerView = find(R.id.recycleView);
        viewPager = find(R.id.viewPager);
        dealLayout = find(R.id.layoutDeal);

        adapter = new FolderAdapter(this);
        adapter.setListener(this);
        adapter.setSelectedItems(selectedItems);
        adapter.setItems(items);
        // Must follow the adapter setup, because setLayoutMode passes the mode to the adapter and
        // attaches it to the RecyclerView.
        setLayoutMode(LayoutMode.GRID);

        pagerAdapter = new PreviewPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        find(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        find(R.id.layoutMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutMode[] modes = LayoutMode.values();
                // Steps to the next mode and wraps around: LINEAR (1) gives (1+1)%3 = 2,
                // STAGGERED, and STAGGERED gives (2+1)%3 = 0, GRID.
                setLayoutMode(modes[(layoutMode.ordinal() + 1) % modes.length]);
            }
        });
        find(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectionMode(!selectionMode);
            }
        });
        find(R.id.unhide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unhideSelected();
            }
        });
        find(R.id.move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is passed as the AlbumSelectListener, and its onAlbumSelected
                // performs the move.
                AlbumSelectDialog dialog = new AlbumSelectDialog(FolderActivity.this, FolderActivity.this);
                dialog.setContentView(R.layout.layout_album_select);
                dialog.show();
            }
        });
        find(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        updateTitle();
    }

    private void setLayoutMode(LayoutMode mode) {
        layoutMode = mode;
        adapter.setViewMode(mode);
        if (mode == LayoutMode.GRID) {
            // Grid uses 3 columns; the staggered branch below uses 2 vertical columns.
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 3));
        } else if (mode == LayoutMode.LINEAR) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }
        // The adapter reads the mode when it creates holders, so every holder is made again.
        recyclerView.setAdapter(adapter);
    }

    private void setSelectionMode(boolean on) {
        selectionMode = on;
        // Leaving selection drops every choice; entering it keeps the list, which is empty at that
        // point because every exit clears it.
        if (!on) {
            selectedItems.clear();
        }
        adapter.setSelectionMode(on);
        updateTitle();
    }

    private void updateTitle() {
        if (selectionMode) {
            // The count is appended straight after the select string, with no separator added
            // here.
            titleView.setText(getString(R.string.select) + selectedItems.size());
        } else if (TextUtils.equals(pagerKey, "main")) {
            titleView.setText(R.string.nameMainAlbum);
        } else if (TextUtils.equals(pagerKey, "video")) {
            titleView.setText(R.string.nameVideoAlbum);
        } else if (TextUtils.equals(pagerKey, "important")) {
            titleView.setText(R.string.nameImportantAlbum);
        } else {
            titleView.setText(pagerKey);
        }
        // The action bar needs both selection mode and at least one chosen item, so entering
        // selection through the button shows no bar until the first tap.
        dealLayout.setVisibility(selectionMode && selectedItems.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(int position, VaultItem item, ImageView checkView) {
        if (!selectionMode) {
            // The preview gets the current list before the jump, so the position from the adapter
            // lands on the same item.
            pagerAdapter.updateItems(items);
            viewPager.setCurrentItem(position, false);
            viewPager.setVisibility(View.VISIBLE);
            return;
        }
        // A second tap on the same item removes it; membership is decided by the list's
        // equals-based contains.
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        adapter.notifyItemChanged(position);
        updateTitle();
    }

    @Override
    public void onItemLongClick(int position, VaultItem item, ImageView checkView) {
        // A long press outside selection turns selection on (with an empty list) and then falls
        // through to the tap logic, so the pressed item becomes the first selected; inside
        // selection it toggles like a tap.
        if (!selectionMode) {
            setSelectionMode(true);
        }
        onItemClick(position, item, checkView);
    }

    @Override
    public void onBackPressed() {
        // Closes the preview before leaving selection, and leaves selection before the activity is
        // closed.
        if (viewPager.getVisibility() == View.VISIBLE) {
            viewPager.setVisibility(View.GONE);
        } else if (selectionMode) {
            setSelectionMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /** Shows what is left of the album once an operation has run. */
    private void showItems(ArrayList<VaultItem> remaining) {
        // Replaces the list reference; setSelectionMode(false) then clears the selection and
        // refreshes the title and action bar.
        items = remaining;
        adapter.setItems(items);
        setSelectionMode(false);
    }

    private void unhideSelected() {
        // Copies are taken on the UI thread so taps made while the worker runs cannot change the
        // lists it reads.
        final ArrayList<VaultItem> chosen = new ArrayList<>(selectedItems);
        final ArrayList<VaultItem> albumItems = new ArrayList<>(items);
        showProgressDialog("", getString(R.string.recovering));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stores the remaining list under the album key itself.
                final ArrayList<VaultItem> remaining = Crypto.restoreVaultItems(FolderActivity.this, albumItems, chosen, null, pagerKey);
                // Views may only change on the UI thread, so the result is handed back through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        showItems(remaining);
                        makeToast(getString(R.string.ExportSuccess));
                    }
                });
            }
        }).start();
    }

    private void deleteSelected() {
        final ArrayList<VaultItem> chosen = new ArrayList<>(selectedItems);
        final ArrayList<VaultItem> albumItems = new ArrayList<>(items);
        showProgressDialog("", getString(R.string.beingDelete));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker only computes the remaining list; the album's stored list is written
                // later on the UI thread.
                final ArrayList<VaultItem> remaining = Crypto.moveToRecycleBin(FolderActivity.this, albumItems, chosen);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The album's stored list is replaced before the view refresh and the
                        // notifications.
                        PreferenceStore.getInstance(FolderActivity.this).put(pagerKey, remaining);
                        cancelProgressDialog();
                        showItems(remaining);
                        GalleryChangeNotifier.getInstance().notifyGalleryChange(pagerKey);
                        // The recycle bin has gained the deleted items, so its listeners are told
                        // as well as the album's.
                        GalleryChangeNotifier.getInstance().notifyRecycleBinChange();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onAlbumSelected(String key) {
        // Moving into the same album would change nothing, so it returns early.
        if (TextUtils.equals(key, pagerKey)) {
            return;
        }
        PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
        // Null when the target album has no stored list yet; an empty list takes its place.
        ArrayList<VaultItem> target = (ArrayList<VaultItem>) preferenceStore.get(key);
        if (target == null) {
            target = new ArrayList<>();
        }
        // Working copy; items keeps the old contents until showItems replaces it.
        ArrayList<VaultItem> remaining = new ArrayList<>(items);
        for (VaultItem item : selectedItems) {
            // Each selected item has its table_vault row updated through its encryptPath, its
            // folder field set to the target, and its entry removed from the copy.
            App.getDbHelper(this).updateFolder(App.getDatabase(this), "table_vault", item.encryptPath, key);
            item.setFolder(key);
            remaining.remove(item);
        }
        // The moved items go to the head of the target in selection order: target [c] with
        // selected [a, b] becomes [a, b, c].
        target.addAll(0, selectedItems);
        preferenceStore.put(key, target);
        preferenceStore.put(pagerKey, remaining);
        // Must come after the loop and addAll, because showItems leaves selection mode, which
        // clears selectedItems.
        showItems(remaining);
        GalleryChangeNotifier.getInstance().notifyGalleryChange(key);
        GalleryChangeNotifier.getInstance().notifyGalleryChange(pagerKey);
    }
}
