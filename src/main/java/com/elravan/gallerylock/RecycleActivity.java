/*
 * Shows the recycle bin's images in a three-column grid. After entering edit mode with the edit
 * button or a long press, the user picks items to recover or to delete for good. Recover and
 * delete both leave edit mode at once and show a progress dialog, then call RecycleBinManager for
 * each selected item on a worker thread. Back on the main thread they drop those items from the
 * list, refresh the adapter, notify GalleryChangeNotifier and close the dialog. The underlined
 * path text opens a file picker on the Recover folder.
 */
package com.elravan.gallerylock;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.client.Analytics;
import com.android.recycle.bin.ImageInfo;
import com.android.recycle.bin.RecycleBinManager;
import com.elravan.gallerylock.adapter.RecycleBinAdapter;
import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.tool.d.GalleryChangeNotifier;
import com.elravan.gallerylock.tool.PayHelper;
import com.elravan.gallerylock.tool.layoutmanager.WrapContentGridLayoutManager;
import com.elravan.gallerylock.util.AppUtils;

import java.util.ArrayList;

public class RecycleActivity extends BaseActivity implements View.OnClickListener,
        RecycleBinAdapter.RecycleItemListener {
    private RecyclerView recyclerView;
    private LinearLayout bottomLayout;
    private TextView recyclePathView;

    /**
     * Gates item clicks: outside edit mode a tap does nothing and a long press only turns the mode
     * on.
     */
    private boolean editMode = false;
    private RecycleBinAdapter recycleAdapter;
    private RecycleBinManager recycleManager;
    private ArrayList<ImageInfo> recycleItems;
    /**
     * Null until the first tap in edit mode; after that, the list the adapter passes in, which the
     * workers iterate and the main thread clears.
     */
    private ArrayList<ImageInfo> selectedItems;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ashbin);
        App.getInstance().registerActivity(this);
        initViews();
        setTranslucentStatus();
        Analytics.logEvent("回收站", "页面展示", "", 1);
        PayHelper.trialExpired = true;
    }

    private void setTranslucentStatus() {
        // SDK_INT above 18 means API 19 or later, the first level with FLAG_TRANSLUCENT_STATUS.
        if(Build.VERSION.SDK_INT > 18){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onDestroy() {
        App.getInstance().unregisterActivity(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.edit).setOnClickListener(this);
        findViewById(R.id.recover).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        recyclePathView = find(R.id.recyclePath);
        recyclePathView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Shown as the recover-path string followed by the storage path and "Recover/"; tapping it
        // opens the same folder.
        recyclePathView.setText(getString(R.string.recoverPath) +
                AppUtils.getStoragePath() + "Recover/");
        recyclePathView.setOnClickListener(this);
        recyclerView = find(R.id.recycleView);
        bottomLayout = find(R.id.layoutDeal);

        WrapContentGridLayoutManager gridLayoutManager = new WrapContentGridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Built before the list is loaded, so the adapter starts with a null list and gets the
        // real one from setItems.
        recycleAdapter = new RecycleBinAdapter(this, recycleItems);
        recyclerView.setAdapter(recycleAdapter);
        recycleAdapter.setListener(this);

        recycleManager = RecycleBinManager.getInstance(getApplicationContext());
        // recycleItems is the list recover and delete remove from, on the main thread once their
        // background work is done; the adapter receives it again after each change.
        recycleItems = recycleManager.getItems();
        recycleAdapter.setItems(recycleItems);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.edit:
                Analytics.logEvent("回收站", "编辑按钮", "", 1);
                toggleEditMode();
                break;

            case R.id.recover:
                Analytics.logEvent("回收站", "恢复已删除图片", "", 1);
                recoverSelected();
                break;

            case R.id.delete:
                Analytics.logEvent("回收站", "彻底删除图片", "", 1);
                deleteSelected();
                break;

            case R.id.recyclePath:
                Analytics.logEvent("回收站", "跳转垃圾箱的文件夹", "", 1);
                AppUtils.openFilePicker(this, AppUtils.getStoragePath() + "Recover/");
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position, ImageInfo image, ImageView selectView, ArrayList<ImageInfo> selectedItems) {
        // Outside edit mode a tap is ignored. In edit mode, tapping an unselected image adds it
        // and shows select_on, and tapping it again removes it and shows select_off.
        if (!editMode) {
            return;
        }
        this.selectedItems = selectedItems;
        if (selectedItems.contains(image)) {
            selectedItems.remove(image);
            selectView.setImageResource(R.mipmap.select_off);
        }
        else {
            selectedItems.add(image);
            selectView.setImageResource(R.mipmap.select_on);
        }
    }

    @Override
    public void onItemLongClick(int position, ImageInfo image, ImageView selectView, ArrayList<ImageInfo> selectedItems) {
        // A long press only turns edit mode on; it never turns it off or selects the pressed item.
        if (!editMode) {
            toggleEditMode();
        }
    }

    private void toggleEditMode() {
        // An empty or missing bin blocks the toggle, so edit mode cannot start with nothing to
        // pick.
        if (recycleItems == null || recycleItems.size() == 0) {
            return;
        }
        // Flips the flag, shows or hides the recover/delete bar, and passes the new mode to the
        // adapter for its select marks.
        if (editMode) {
            editMode = false;
            bottomLayout.setVisibility(View.GONE);
        } else {
            editMode = true;
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if (recycleAdapter != null) {
            recycleAdapter.setSelectMode(editMode);
        }
    }

    private void recoverSelected() {
        // Edit mode ends before the work starts, so the bar is hidden while the dialog shows.
        editMode = false;
        bottomLayout.setVisibility(View.GONE);

        // Fetched again if missing, because the worker calls it for every selected item.
        if (recycleManager == null) {
            recycleManager = RecycleBinManager.getInstance(getApplicationContext());
        }
        showProgressDialog("", getString(R.string.recovering));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Nothing was selected, so only the select marks and the dialog need closing.
                if (selectedItems == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (recycleAdapter != null) {
                                recycleAdapter.setSelectMode(false);
                            }
                            cancelProgressDialog();
                        }
                    });
                    return;
                }

                // Runs off the main thread; the lists the adapter reads change only afterwards, on
                // the main thread.
                for (ImageInfo image : selectedItems) {
                    // recover the image
                    recycleManager.restoreItem(image);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // remove recover list, on the main thread where the adapter reads it
                        recycleItems.removeAll(selectedItems);
                        // The selection is emptied after removal so a later action starts with
                        // nothing picked.
                        if (selectedItems != null) {
                            selectedItems.clear();
                        }
                        if (recycleAdapter != null) {
                            recycleAdapter.setItemsWithSelectMode(false, recycleItems);
                        }
                        GalleryChangeNotifier.getInstance().notifyRecycleBinChange();
                        cancelProgressDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Same flow as recoverSelected but calls removeItem. A null selection skips only the loop, and
     * the main-thread step still refreshes the adapter, sends the change and closes the dialog.
     */
    private void deleteSelected() {
        editMode = false;
        bottomLayout.setVisibility(View.GONE);

        if (recycleManager == null) {
            recycleManager = RecycleBinManager.getInstance(getApplicationContext());
        }
        showProgressDialog("", getString(R.string.beingDelete));

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (selectedItems != null) {
                    for (ImageInfo image : selectedItems) {
                        // delete the image
                        recycleManager.removeItem(image);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedItems != null) {
                            // remove recover list, on the main thread where the adapter reads it
                            recycleItems.removeAll(selectedItems);
                            selectedItems.clear();
                        }
                        if (recycleAdapter != null) {
                            // Passes the shortened list with select mode false, so the grid leaves
                            // its selecting state together with the refresh.
                            recycleAdapter.setItemsWithSelectMode(false, recycleItems);
                        }
                        GalleryChangeNotifier.getInstance().notifyRecycleBinChange();
                        cancelProgressDialog();
                    }
                });
            }
        }).start();
    }
}
