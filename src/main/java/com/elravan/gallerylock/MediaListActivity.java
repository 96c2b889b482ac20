/*
 * Lists the device's albums. It scans media on a worker thread while a looping Lottie loader
 * plays, then gives the album map to the adapter or shows an empty state. Tapping an album stores
 * its items in SharedDataHolder and opens MediaGridActivity for result with the same key. Replies
 * are passed upward: 1002 with the finish flag becomes 1200 and closes this screen, and the lock
 * result 3001 becomes 3003 with its key, list and selection copied over.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.client.Analytics;
import com.elravan.gallerylock.adapter.AlbumAdapter2;
import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.tool.SharedDataHolder;
import com.elravan.gallerylock.tool.layoutmanager.WrapContentLinearLayoutManager;
import com.elravan.gallerylock.tool.media.MediaScanUtil;

import java.util.ArrayList;
import java.util.Map;

public class MediaListActivity extends BaseActivity implements AlbumAdapter2.AlbumClickListener {
    private RecyclerView recyclerView;
    private ImageView backButton;
    private RelativeLayout loadingLayout;
    private LottieAnimationView loadingAnimation;
    private LinearLayout noMediaLayout;

    private AlbumAdapter2 albumAdapter;
    /**
     * Written once by the scan thread and read on the main thread only after that thread's 1001
     * message is handled.
     */
    private Map<String, ArrayList<MediaItem>> albumMap;
    private String pagerKey;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_resource_list);
        // simple activity register
        App.getInstance().registerActivity(this);
        Analytics.logEvent("相册列表", "页面展示", "", 1);
        initViews();
        setTranslucentStatus();
        // Runs after initViews because it uses the loader views found there.
        loadMedia();
    }

    private void setTranslucentStatus() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void initViews() {
        readPagerKey();
        recyclerView = find(R.id.recycleView);
        backButton = find(R.id.back);
        loadingLayout = find(R.id.layoutLoading);
        loadingAnimation = find(R.id.lottieLoading);
        noMediaLayout = find(R.id.layoutNoMedia);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        albumAdapter = new AlbumAdapter2(this);
        recyclerView.setAdapter(albumAdapter);
        albumAdapter.setListener(this);
    }

    private void readPagerKey() {
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra("key")) {
            pagerKey = "main";
        }
        else {
            pagerKey = intent.getStringExtra("key");
        }
    }

    @Override
    protected void onDestroy() {
        App.getInstance().unregisterActivity(this);
        // Stops a loader that is still playing, e.g. when the screen closes mid-scan.
        if (loadingAnimation.isAnimating()) {
            loadingAnimation.cancelAnimation();
        }
        super.onDestroy();
    }

    private void loadMedia() {
        // The loader's images come from the images/loading assets folder, and it loops until the
        // scan message stops it.
        loadingAnimation.setImageAssetsFolder("images/loading");
        loadingAnimation.setAnimation("loading.json");
        loadingAnimation.loop(true);
        loadingAnimation.playAnimation();
        loadingLayout.setVisibility(View.VISIBLE);

        // The scan runs off the main thread; its only link back is message 1001 on loadHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 获取手机内的所有的媒体
                albumMap = MediaScanUtil.getAllMedia(MediaListActivity.this);
                loadHandler.sendEmptyMessage(1001);
            }
        }).start();
    }

    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // A scan that ends after the screen was closed touches no views.
            if (message.what == 1001 && !isDestroyed()) {
                if (loadingAnimation.isAnimating()) {
                    loadingAnimation.cancelAnimation();
                }
                loadingLayout.setVisibility(View.GONE);

                // A null map and a map with no albums both show the toast and the no-media layout.
                if (albumMap == null || albumMap.size() == 0) {
                    makeToast("media is null");
                    noMediaLayout.setVisibility(View.VISIBLE);
                }
                else {
                    showAlbums();
                }
            }
        }
    };

    /**
     * Repeats the non-empty check, so a call before the scan finishes sets nothing.
     */
    private void showAlbums() {
        if (albumMap != null && albumMap.size() > 0) {
            albumAdapter.setAlbums(albumMap);
        }
    }

    @Override
    public void onItemClick(MediaItem media, String key, ArrayList<MediaItem> list) {
        // A null list opens nothing. Otherwise the items go through SharedDataHolder, not the
        // intent, and request code 1001 lets onActivityResult recognise the reply.
        if (list == null) {
            return;
        }
        Analytics.logEvent("相册列表", "进入相册详情页", "", 1);
        SharedDataHolder.getInstance().setPictureList(list);
        Intent intent = new Intent(this, MediaGridActivity.class);
        intent.putExtra("key", pagerKey);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1002 for request 1001 with the flag set passes the same data upward as 1200
        // and closes this screen.
        if (requestCode == 1001 && resultCode == 1002) {
            if (data == null) {
                return;
            }

            boolean isShouldFinishPrePage = data.getBooleanExtra("isShouldFinishPrePage", false);

            if (isShouldFinishPrePage) {
                setResult(1200, data);
                finish();
            }
        }
        // Result 3001 is checked for any request code; its three extras are copied into a new
        // intent and returned as 3003.
        if (resultCode == 3001) {
            Log.e("back progress", "media list dialog");
            Intent resultIntent = new Intent();
            String pagerKey = (String) data.getExtras().get("imPagerKey");
            ArrayList<MediaItem> mediaList = (ArrayList<MediaItem>) data.getExtras().get("imList");
            ArrayList<MediaItem> selectedList = (ArrayList<MediaItem>) data.getExtras().get("imSelectList");

            resultIntent.putExtra("imPagerKey", pagerKey);
            resultIntent.putExtra("imList", mediaList);
            resultIntent.putExtra("imSelectList", selectedList);
            setResult(3003, resultIntent);
            finish();
        }
    }

}
