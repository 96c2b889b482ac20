/*
 * Shows one album's media as a three-column grid and, when an item is tapped, as a full-screen
 * pager, so the user can build a selection to lock. The media list comes from SharedDataHolder,
 * which the caller fills before launch. The selection lives in selectedList and selectCount, which
 * the grid adapter callback (onSelect), the pager's select icon and the header and footer counters
 * all share. Back first closes the pager and restores the grid with its selection header, and only
 * from the grid does it finish. Lock hands the key, the full list and the selection back as result
 * 3001.
 */
package com.elravan.gallerylock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.client.Analytics;
import com.elravan.gallerylock.adapter.MediaDetailPagerAdapter;
import com.elravan.gallerylock.adapter.MediaGridAdapter;
import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.tool.d.GalleryChangeNotifier;
import com.elravan.gallerylock.tool.SharedDataHolder;
import com.elravan.gallerylock.tool.layoutmanager.WrapContentGridLayoutManager;
import com.elravan.gallerylock.util.AppUtils;
import com.elravan.gallerylock.util.DisplayUtils;
import com.elravan.gallerylock.view.decoration.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the pager listener, which refreshes the title, size and select icon on each swipe,
 * and the grid adapter's selection callbacks.
 */
public class MediaGridActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, MediaGridAdapter.MediaSelectListener {
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private MediaGridAdapter gridAdapter;
    private MediaDetailPagerAdapter pagerAdapter;

    // Header
    private ImageView backButton;
    private TextView albumNameView;
    private ImageView selectStateView;

    // Footer
    private LinearLayout msgLayout;
    private TextView sizeView;
    private TextView spaceView;

    // Select head
    private FrameLayout selectHeadLayout;
    private TextView headSpaceView;
    private ImageView headCancelView;
    private TextView lockButton;

    /**
     * Album items in display order; both the grid adapter and the pager adapter are built from it,
     * so pager positions index straight into it.
     */
    private ArrayList<MediaItem> mediaList;
    /**
     * Null until the first pick; after that, onSelect replaces it with the list the grid adapter
     * passes in.
     */
    private ArrayList<MediaItem> selectedList;
    /**
     * Moved by one on each add or remove rather than read from the list size; shown as the select
     * label followed by this number.
     */
    private int selectCount = 0;
    private RelativeLayout lockingLayout;
    private LottieAnimationView lockingAnimation;
    /**
     * Key of the calling screen, taken from the "key" extra with "main" as the default, and
     * returned in the lock result.
     */
    private String pagerKey;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_grid);
        // simple activity register
        App.getInstance().registerActivity(this);
        Analytics.logEvent("相册详情页", "页面展示", "", 1);
        initViews();
        setTranslucentStatus();
    }

    private void setTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KITKAT), so older versions keep the default
        // status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onDestroy() {
        App.getInstance().unregisterActivity(this);
        // Stops a locking animation that is still playing when the screen closes.
        if (lockingAnimation != null && lockingAnimation.isAnimating()) {
            lockingAnimation.cancelAnimation();
        }
        super.onDestroy();
    }

    private void readPagerKey() {
        Intent intent = getIntent();
        // A missing intent and a missing "key" extra both fall back to "main"; a present extra is
        // used as it is.
        if (intent == null || !intent.hasExtra("key")) {
            pagerKey = "main";
        }
        else {
            pagerKey = intent.getStringExtra("key");
        }
    }

    @Override
    protected void initViews() {
        // Read first so pagerKey is set before any click that returns it can happen.
        readPagerKey();
        toolbar = find(R.id.toolbar);
        recyclerView = find(R.id.recycleView);
        viewPager = find(R.id.viewPager);
        backButton = find(R.id.back);
        albumNameView = find(R.id.albumName);
        selectStateView = find(R.id.selectState);
        msgLayout = find(R.id.LayoutMsg);
        sizeView = find(R.id.size);
        spaceView = find(R.id.space);
        selectHeadLayout = find(R.id.layoutSelectHead);
        headSpaceView = find(R.id.textHeadSpace);
        headCancelView = find(R.id.headCancel);
        lockButton = find(R.id.lockBtn);
        lockingLayout = find(R.id.layoutLocking);
        lockingAnimation = find(R.id.lottieLocking);

        // Three columns with 4dp gaps; the decoration gets the same column count so its spacing
        // matches the grid.
        WrapContentGridLayoutManager gridLayoutManager = new WrapContentGridLayoutManager(this, 3);
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(3,
                DisplayUtils.dpToPx(this, 4.0F),
                true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(decoration);

        SharedDataHolder dataHolder = SharedDataHolder.getInstance();
        // The caller places the album's items here before starting this screen instead of sending
        // them in the intent.
        mediaList = dataHolder.getPictureList();
        if (mediaList != null) {
            // The title is the name of the first item's parent folder, e.g.
            // /storage/DCIM/Camera/a.jpg gives "Camera"; an empty list or a path with no parent
            // throws, is caught, and leaves the title unchanged.
            try {
                MediaItem firstMedia = mediaList.get(0);
                albumNameView.setText(new File(firstMedia.path).getParentFile().getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        gridAdapter = new MediaGridAdapter(this, mediaList);
        recyclerView.setAdapter(gridAdapter);
        gridAdapter.setListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Toggles the item on the pager's current page in or out of the selection, swapping the
        // head icon and updating the footer count.
        selectStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaItem media = mediaList.get(viewPager.getCurrentItem());
                // Created here when no grid selection has happened yet.
                if (selectedList == null) {
                    selectedList = new ArrayList<>();
                }
                if (selectedList.contains(media)) {
                    selectedList.remove(media);
                    selectStateView.setImageResource(R.mipmap.head_unselect);
                    selectCount--;
                }
                else {
                    selectCount++;
                    selectedList.add(media);
                    selectStateView.setImageResource(R.mipmap.head_select);
                }
                // After two picks the footer reads the select string followed by 2.
                spaceView.setText(getString(R.string.select) + selectCount);
            }
        });
        // Empties the selection, resets the count, pushes the empty list to the grid adapter so
        // its marks clear, and hides the selection header and lock button.
        headCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedList.clear();
                selectCount = 0;
                if (gridAdapter != null) {
                    gridAdapter.setData(mediaList, selectedList);
                }
                lockButton.setVisibility(View.GONE);
                selectHeadLayout.setVisibility(View.GONE);
            }
        });
        lockButton.setOnClickListener(lockClickListener);
    }

    /**
     * Sends the selection back to the caller, then sets the two AppUtils flags; finish() only
     * schedules the close, so the flag calls still run.
     */
    private View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            returnToList();
            AppUtils.setTaskRunning(true);
            AppUtils.setFinishAnimationPending(true);
        }
    };

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1002) {
                toolbar.setVisibility(View.VISIBLE);
                lockingAnimation.cancelAnimation();
                lockingLayout.setVisibility(View.GONE);
                selectedList.clear();
                GalleryChangeNotifier.getInstance().notifyGalleryChange(pagerKey);

                if (gridAdapter != null) {
                    gridAdapter.setData(mediaList, selectedList);
                }

                lockButton.setVisibility(View.GONE);
                if (!adShowState) {
                    setFinish(true);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back does nothing while the locking overlay is visible.
        if (lockingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // With the pager open, back returns to the grid and gives the grid adapter the current
        // selection, so picks made in the pager show there. It also shows the selection header,
        // the count and the lock button only when something is selected.
        if (viewPager.getVisibility() == View.VISIBLE) {
            msgLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            if (gridAdapter != null) {
                gridAdapter.setSelectedItems(selectedList);
            }
            selectStateView.setVisibility(View.GONE);
            if (selectedList != null && selectedList.size() > 0) {
                selectHeadLayout.setVisibility(View.VISIBLE);
                headSpaceView.setText(getString(R.string.select) + selectCount);
                lockButton.setVisibility(View.VISIBLE);
            }
            else {
                lockButton.setVisibility(View.GONE);
            }
        }
        else {
            // From the grid, back finishes without the 1002 result.
            setFinish(false);
        }
    }

    /**
     * Packs the key, the full list and the selection under result code 3001, which
     * MediaListActivity repackages for its own caller as 3003; the selection extra is null if
     * nothing was ever chosen.
     */
    void returnToList() {
        Log.e("back progress", "media grid dialog");
        Intent intent = new Intent();
        intent.putExtra("imPagerKey", pagerKey);
        intent.putExtra("imList", mediaList);
        intent.putExtra("imSelectList", selectedList);
        setResult(3001, intent);
        finish();
    }

    /**
     * Grid adapter callback: the adapter's list becomes selectedList and the selection header is
     * shown on every call. Each add or remove moves the count by one, e.g. tapping a third item
     * takes it from 2 to 3 and the header reads the select label followed by 3. Afterwards the
     * lock button shows only if the list still holds an item.
     */
    @Override
    public void onSelect(MediaItem item, int position, ArrayList<MediaItem> list, boolean select, ImageView imageView) {
        selectedList = list;
        selectHeadLayout.setVisibility(View.VISIBLE);

        // select true means toggle by membership; false means always deselect.
        if (select) {
            if (selectedList.contains(item)) {
                imageView.setVisibility(View.GONE);
                selectedList.remove(item);
                selectCount--;
                headSpaceView.setText(getString(R.string.select) + selectCount);
            }
            else {
                imageView.setVisibility(View.VISIBLE);
                selectedList.add(item);
                selectCount++;
                headSpaceView.setText(getString(R.string.select) + selectCount);
            }
        }

        else {
            selectCount--;
            headSpaceView.setText(getString(R.string.select) + selectCount);
            selectedList.remove(item);
            imageView.setVisibility(View.GONE);

        }
        if (selectedList.size() == 0) {
            lockButton.setVisibility(View.GONE);
        }
        else {
            lockButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the pager on the tapped item with a new pager adapter over mediaList. The title
     * switches from the folder name to the file name, and the select icon follows the current
     * selection. The footer shows the count and size, while the grid's selection header and lock
     * button are hidden.
     */
    @Override
    public void onBigPicture(MediaItem item, int position) {
        Analytics.logEvent("相册详情页", "展示大图", "", 1);
        lockButton.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        pagerAdapter = new MediaDetailPagerAdapter(this, mediaList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(this);
        albumNameView.setText(new File(item.path).getName());
        selectStateView.setVisibility(View.VISIBLE);
        updateSelectIcon(item);
        msgLayout.setVisibility(View.VISIBLE);
        spaceView.setText(getString(R.string.select) + selectCount);
        // Shown as width*height, for example "1080*1920".
        sizeView.setText(item.width + "*" + item.height);
        selectHeadLayout.setVisibility(View.GONE);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Refreshes the title, select icon, count and size for the page swiped to, indexing mediaList
     * by position; any exception, such as a missing item, is caught and printed rather than
     * thrown.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            MediaItem media = mediaList.get(position);
            albumNameView.setText(new File(media.path).getName());
            updateSelectIcon(mediaList.get(position));
            spaceView.setText(getString(R.string.select) + selectCount);
            sizeView.setText(media.width + "*" + media.height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void onNothingDone(View v) {
    }

    /**
     * A null selection counts as empty; otherwise membership is checked with contains, which
     * compares items by equals.
     */
    private void updateSelectIcon(MediaItem media) {
        if (selectedList != null) {
            if (selectedList.contains(media)) {
                selectStateView.setImageResource(R.mipmap.head_select);
            }
            else {
                selectStateView.setImageResource(R.mipmap.head_unselect);
            }
        }
        else {
            selectStateView.setImageResource(R.mipmap.head_unselect);
        }
    }

    /**
     * 结束当前页面
     *
     * @param shouldFinishPrePage 是否应该结束上一个页面
     */
    @Override
    protected void setFinish(boolean shouldFinishPrePage) {
        super.setFinish(shouldFinishPrePage);
        // Only true sends result 1002 with "isShouldFinishPrePage", which MediaListActivity reads
        // to close itself too; false finishes with whatever result was already set, if any.
        if (shouldFinishPrePage) {
            Intent intent = new Intent();
            intent.putExtra("isShouldFinishPrePage", shouldFinishPrePage);
            setResult(1002, intent);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Analytics sees every result before the normal handling.
        Analytics.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
