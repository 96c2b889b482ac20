/*
 * Finds groups of similar photos and lets the user move chosen ones to the recycle bin. One second
 * after the views are set up, a thread runs SimilarImageFinder. Each group it finds is posted to
 * the UI thread as a header row plus image rows, added to both items (the adapter's list) and
 * selectableItems. The running removable size is also shown. Tapping an image toggles its
 * shouldDelete flag. The delete button first checks payment and trial state, then records the
 * marked images in SharedDataHolder and starts deleteTask on a new thread, which moves each image
 * out through RecycleBinManager and removes its row.
 */
package com.elravan.gallerylock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.client.Analytics;
import com.android.recycle.bin.ImageInfo;
import com.android.recycle.bin.RecycleBinManager;
import com.android.recycle.bin.SimilarImageFinder;
import com.elravan.gallerylock.adapter.SimilarAdapter;
import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.dialog.PayDialog;
import com.elravan.gallerylock.tool.PayHelper;
import com.elravan.gallerylock.tool.SharedDataHolder;
import com.elravan.gallerylock.tool.d.GalleryChangeNotifier;
import com.elravan.gallerylock.tool.layoutmanager.WrapContentGridLayoutManager;
import com.elravan.gallerylock.util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SimilarActivity extends BaseActivity implements View.OnClickListener, SimilarAdapter.SimilarItemListener {
    private LinearLayout tryTipLayout;
    private TextView tryTipText;
    private RecyclerView recyclerView;
    private SimilarAdapter adapter = null;
    private Handler handler = new Handler();
    private Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            loadSimilar();
        }
    };
    /**
     * The list given to SimilarAdapter; rows are appended to it only on the UI thread, and
     * deleteTask refreshes it from adapter.getItems().
     */
    private ArrayList<ImageInfo> items = new ArrayList<>();
    /**
     * Holds the same header and image objects as items and is walked by deleteSimilar and
     * deleteTask to find marked images.
     */
    private ArrayList<ImageInfo> selectableItems = new ArrayList<>();
    private TextView totalSizeText;
    private RelativeLayout loadingLayout;
    /**
     * The size shown in totalSizeText. It is set from each group report and lowered by each image
     * that is moved out.
     */
    private long totalBytes;
    /**
     * Set by deleteSimilar and cleared at the end of deleteTask, so a second delete tap during a
     * run is ignored.
     */
    private boolean deleting = false;
    private Runnable deleteTask = new Runnable() {
        @Override
        public void run() {
            // Runs on its own thread; each successful move is mirrored in the UI through
            // runOnUiThread. Example: removing a 2,097,152-byte file from a 5,242,880-byte total
            // leaves 3,145,728, shown as "3.0".
            RecycleBinManager recycleBinManager = RecycleBinManager.getInstance(getApplicationContext());
            final ArrayList<ImageInfo> removed = new ArrayList<>();
            // Only image rows (TYPE_IMAGE) can be deleted; header rows are skipped even if
            // shouldDelete is set.
            for (int i = 0; i < selectableItems.size(); i++) {
                final ImageInfo info = selectableItems.get(i);
                if (!info.shouldDelete || info.type != ImageInfo.TYPE_IMAGE) {
                    continue;
                }
                // A photo that could not be moved stays listed and ticked.
                if (!recycleBinManager.moveToBackup(info)) {
                    continue;
                }
                removed.add(info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // totalBytes is changed and read only on the UI thread.
                        totalBytes -= info.fileSize;
                        if (adapter != null) {
                            adapter.removeItem(info);
                        }
                        if (totalSizeText != null) {
                            totalSizeText.setText(formatSize(totalBytes));
                        }
                    }
                });
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removals happen after the loop, on the UI thread, so the index walk above is
                    // not disturbed.
                    for (ImageInfo info : removed) {
                        selectableItems.remove(info);
                    }
                    if (adapter != null) {
                        // Resyncs items with what the adapter holds after its removeItem calls.
                        items = adapter.getItems();
                    }
                    deleting = false;
                    // Listeners of GalleryChangeNotifier are told the recycle bin changed once per
                    // run, after all moves.
                    GalleryChangeNotifier.getInstance().notifyRecycleBinChange();
                }
            });
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similar);
        App.getInstance().registerActivity(this);
        initViews();


		Analytics.logEvent("相似图片", "页面展示", "", 1);
    }

	@Override
	public void onBackPressed() {
		// Leaving this screen with Back marks the trial as expired in PayHelper.
		PayHelper.trialExpired = true;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		App.getInstance().unregisterActivity(this);
		super.onDestroy();
	}

	@Override
    protected void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ashbin).setOnClickListener(this);
        findViewById(R.id.deleteBtn).setOnClickListener(this);
        loadingLayout = find(R.id.layoutLoading);
        totalSizeText = find(R.id.totalSize);
        recyclerView = find(R.id.recycleView);
        tryTipLayout = find(R.id.layoutTryTip);
        tryTipText = find(R.id.tryTipText);
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // Header rows (TYPE_TITLE) span all 3 columns; image rows take one cell.
                if (type == ImageInfo.TYPE_TITLE) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SimilarAdapter(this, items);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        // The scan runs on a plain thread, started 1000 ms after setup; its callbacks post all
        // view and list changes back to the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(scanTask).start();
            }
        }, 1000);
        //pay
        if (PayHelper.isPaid(this)){
        	if (tryTipLayout != null) {
				tryTipLayout.setVisibility(View.GONE);
			}
		} else {
			// A remaining-day count outside 0..7 is shown as 0. For example, -3 days remaining
			// gives getIsInTryTime true, so the tip reads 0.
			int remainDay = getTryOutDay(this);
			if (getIsInTryTime(remainDay)){
				remainDay = 0;
			}
			if (tryTipText != null) {
				tryTipText.setText(getString(R.string.tryTip, remainDay));
			}
		}
    }

	/**
	 * Returns 7 minus the days since the first use stored under "invaderTryTime"; if none is
	 * stored yet, the current time is saved there. For example, a first use 3 days ago gives 4.
	 */
	public int getTryOutDay(Context context) {
		long firstUseTime = (Long) AppUtils.getSharedValue(context,
				"invaderTryTime", (long) -1);
		if (firstUseTime == -1) {
			AppUtils.saveSharedValue(context, "invaderTryTime",
					System.currentTimeMillis());
		}

		long daysFromFirstUseTime = AppUtils.daysSince(firstUseTime);
		int remainDay = (int) (7 - daysFromFirstUseTime);

		return remainDay;
	}

	/**
	 * Opens AdvancedActivity with a "TAG" extra. The pay dialog calls it with a null view, which
	 * is not used.
	 */
	public void onTip(View view) {
		Intent intent = new Intent(this, AdvancedActivity.class);
		intent.putExtra("TAG", "tag");
		startActivity(intent);
	}

    @Override
    protected void onResume() {
        super.onResume();
		//pay
		 if (PayHelper.isPaid(this)) {
			if (tryTipLayout != null) {
				tryTipLayout.setVisibility(View.GONE);
			}
		}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back :
                finish();
                break;
            case R.id.ashbin :
        		Analytics.logEvent("相似图片", "进入回收站", "", 1);
                startActivity(new Intent(this, RecycleActivity.class));
                break;
            case R.id.deleteBtn :
            	Analytics.logEvent("相似图片", "删除相似图片", "", 1);
				// Unpaid users are shown an ad before the delete check, whether or not the delete
				// then goes ahead.
				if (!PayHelper.isPaid(this)) {
					Analytics.showAd("custom");
				}
				confirmDelete();
                break;
        }
    }

    /**
     * Runs on the scan thread. A SecurityException from the finder is printed and the scan ends
     * with whatever rows were already added.
     */
    private void loadSimilar() {
        try {
            SimilarImageFinder finder = new SimilarImageFinder();
            finder.groupSimilarImages(this, new SimilarImageFinder.SimilarImageListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onItemVisited(int index, ArrayList<ImageInfo> infos) {
                }

                @Override
                public void onItemProcessed(int current, ArrayList<ImageInfo> infos) {
                }

                @Override
                public void onFinished(ArrayList<ImageInfo> allImages, ArrayList<ArrayList<ImageInfo>> groups,
                        long totalSize, long fileCount) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loading view is hidden here and again in addResults, so it goes
                            // away whether or not any group is found.
                            if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onGroupFound(int index, ArrayList<ImageInfo> group,
                        ArrayList<ArrayList<ImageInfo>> groups, final long totalRemovableBytes) {
                    addResults(groups, group, totalRemovableBytes);
                }
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the scan thread. Each list change is posted separately, so rows appear in the
     * order they are posted. Example: a group of 3 images with one marked isNormal adds a header
     * and 3 rows, with 2 of them ticked.
     */
    private void addResults(ArrayList<ArrayList<ImageInfo>> groups, ArrayList<ImageInfo> results,
            final long totalRemovableBytes) throws SecurityException {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
        if (results == null) {
            // A run that grew: its newest image joins the group listed last, under its header.
            ArrayList<ImageInfo> run = groups.get(0);
            // Wraps just the last element of that group, so only the one new image is added.
            results = new ArrayList<>(run.subList(run.size() - 1, run.size()));
        } else {
            final ImageInfo countHeader = new ImageInfo();
            // Every group gets a header row before its images. Images are selected except the
            // group's normal (brightest) one.
            countHeader.setType(ImageInfo.TYPE_TITLE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    items.add(countHeader);
                    selectableItems.add(countHeader);
                    if (adapter != null) {
                        adapter.notifyItemInserted(items.size() - 1);
                    }
                }
            });
        }
        for (final ImageInfo image : results) {
            image.setType(ImageInfo.TYPE_IMAGE);
            image.setShouldDelete(!image.isNormal);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The adapter's list changes only here, on the UI thread, and each row is
                        // announced at its own position.
                        items.add(image);
                        selectableItems.add(image);
                        if (adapter != null) {
                            adapter.notifyItemInserted(items.size() - 1);
                        }
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(items.size() - 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reported total replaces the running value instead of adding to it.
                totalBytes = totalRemovableBytes;
                if (totalSizeText != null) {
                    totalSizeText.setText(formatSize(totalRemovableBytes));
                }
            }
        });
    }

    /**
     * Converts bytes to megabytes with one decimal and no unit. For example, 1,572,864 bytes
     * becomes "1.5".
     */
    private String formatSize(long bytes) {
        DecimalFormat df = new DecimalFormat("0.0");
        float sizeMB = 1f * bytes / 1024 / 1024;
        return df.format(sizeMB);
    }

    @Override
    public void onItemClick(int position, ImageInfo info, ImageView selectView) {
        try {
            if (info.shouldDelete) {
                selectView.setImageResource(R.mipmap.select_off);
                // info is the bound row's own item, the same object in items and selectableItems.
                info.shouldDelete = false;
            } else {
                selectView.setImageResource(R.mipmap.select_on);
                info.shouldDelete = true;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpaid users whose remaining trial days fall outside 0..7 get the pay dialog instead of a
     * delete; its pay action opens AdvancedActivity through onTip. Everyone else deletes at once.
     */
    private void confirmDelete() {
		final boolean isPaid = PayHelper.isPaid(this);
		if (!isPaid && getIsInTryTime(getTryOutDay(this))) {
			Analytics.logEvent("相似图片", "付费弹窗", "展示", 1);
			PayDialog dialog = new PayDialog(this).show();
			dialog.setListener(new PayDialog.Listener() {
				@Override
				public void onPay() {
					onTip(null);
				}
			});
			return;
		}
        deleteSimilar();
    }

    /**
     * Runs on the UI thread before deleteTask starts, so the shared recycle list already holds the
     * marked images when the moves begin.
     */
    private void deleteSimilar() {
        if (deleting) {
            return;
        }
        deleting = true;
        // Only the images marked for deletion are appended to the shared recycle list, each once.
        ArrayList<ImageInfo> recycleItems = SharedDataHolder.getInstance().getRecycleItems();
        for (ImageInfo image : selectableItems) {
            if (image.shouldDelete && image.type == ImageInfo.TYPE_IMAGE && !recycleItems.contains(image)) {
                recycleItems.add(image);
            }
        }
        SharedDataHolder.getInstance().setRecycleItems(recycleItems);
        new Thread(deleteTask).start();
    }

	/**
	 * True only when remainDay is outside the range 0..7 inclusive. For example, 7 and 0 give
	 * false, and 8 and -1 give true.
	 */
	public boolean getIsInTryTime(int remainDay) {
		if (remainDay > 7 || remainDay < 0) {
			return true;
		} else {
			return false;
		}
	}
}
