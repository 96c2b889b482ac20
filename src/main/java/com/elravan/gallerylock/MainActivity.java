/*
 * Runs the vault's main screen: it hosts the VaultFragment album list, a side drawer of settings
 * and account actions, and a floating OperateView for adding albums and media. onCreate registers
 * with the notifiers, then either imports leftover files from the storage folder once
 * (checkRecovery) or ensures that folder exists and loads vault rows from SQLite on a worker
 * thread. The loader groups rows into albumKeys, stores them in PreferenceStore and posts message
 * 1000 so the handler refreshes the fragment. Imports start in onActivityResult and encrypt on
 * copyThread while ImportDialog shows percentages; ObserverDispatcher callbacks then drive the top
 * progress bar and its finish animation. albumKeys is shared by the loader thread, album creation
 * and the change callbacks, and its order gives the fragment's positions.
 */
package com.elravan.gallerylock;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.android.client.Analytics;
import com.android.client.AnalyticsListener;
import com.android.schedule.TaskScheduler;
import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.camera.CameraActivity;
import com.elravan.gallerylock.database.VaultDatabaseHelper;
import com.elravan.gallerylock.dialog.AlertDialogs;
import com.elravan.gallerylock.dialog.AllowDeleteDialog;
import com.elravan.gallerylock.dialog.CreateAlbumDialog;
import com.elravan.gallerylock.dialog.ImportDialog;
import com.elravan.gallerylock.dialog.PraiseDialog;
import com.elravan.gallerylock.dialog.ProgressDialog;
import com.elravan.gallerylock.dialog.RedemptionDialog;
import com.elravan.gallerylock.googleDrive.DriveHelper;
import com.elravan.gallerylock.googleDrive.GoogleDriveDataListActivity;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.server.HttpServerActivity;
import com.elravan.gallerylock.tool.GuideCardHelper;
import com.elravan.gallerylock.tool.PayHelper;
import com.elravan.gallerylock.tool.e.AccountUtils;
import com.elravan.gallerylock.tool.store.PreferenceStore;
import com.elravan.gallerylock.tool.google.GoogleLoginUtil;
import com.elravan.gallerylock.tool.google.GuideDialog;
import com.elravan.gallerylock.tool.c.JsonUtils;
import com.elravan.gallerylock.tool.media.Crypto;
import com.elravan.gallerylock.tool.d.GalleryChangeNotifier;
import com.elravan.gallerylock.tool.d.ObserverDispatcher;
import com.elravan.gallerylock.tool.d.UploadObserver;
import com.elravan.gallerylock.tool.d.VaultTaskNotifier;
import com.elravan.gallerylock.util.AppUtils;
import com.elravan.gallerylock.util.PreferenceUtils;
import com.elravan.gallerylock.view.OperateView;
import com.elravan.gallerylock.vault.VaultFragment;
import com.squareup.picasso.Picasso;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.drive.DriveId;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面的Activity
 */
public class MainActivity extends BaseActivity implements UploadObserver, VaultTaskNotifier.TaskListener, GalleryChangeNotifier.GalleryChangeListener, OperateView.OnOperateClickListener {
    /**
     * Album key of the current import, taken from the "imPagerKey" result extra; importRunnable
     * passes it to Crypto and the dialog's hide button passes it to notifyVisible.
     */
    private String pagerKey;
    /**
     * True from onResume until onPause, onStop or onDestroy. The finish callbacks use it to decide
     * whether to show the dialog and animation or just leave the top bar in its done state. It
     * starts true, so a callback before the first onResume is treated as in front.
     */
    private boolean isResumed = true;
    /**
     * Set true by observerUpFinishInput and false by observerUpFinishOutput; the import dialog's
     * end button (id 3) offers deletion of originals only while it is true.
     */
    private boolean isImporting = true;
    private String shortcutUrl;
    /**
     * Number of recovery files reported done, kept as index + 1 from the item callback.
     */
    private int processedCount = 0;
    private OperateView operateView = null;
    /**
     * Items chosen for the current import. onActivityResult replaces the list, and
     * observerUpFinishInput refills it with the imported items so the delete prompt covers what
     * was actually imported.
     */
    private ArrayList<MediaItem> selectedImages = new ArrayList<>();
    /**
     * Full media list of the import; importRunnable reassigns it to the list returned by
     * Crypto.encryptFilesWithDelay.
     */
    private ArrayList<MediaItem> imageList = new ArrayList<>();
    /**
     * Size of selectedImages when the import starts; it is the divisor for dialog percentages and
     * the max passed to notifyDataUpdate.
     */
    private int totalCount = 0;
    /**
     * Mirrors the "video_mute" preference; restoreMuteState rewrites it on each onResume and
     * onMute toggles it.
     */
    private boolean isMuted = true;
    /**
     * Mirrors the "delete_origin" preference; restoreDeleteState overwrites this initial false on
     * each onResume.
     */
    private boolean deleteOriginal = false;
    /**
     * Posted by postLoadVault and removed in onDestroy, so a queued folder check cannot run after
     * the screen is gone.
     */
    private Runnable prepareVaultRunnable = new Runnable() {
        @Override
        public void run() {
            ensureSafeBoxFolder();
        }
    };
    /**
     * Worker that runs importRunnable; a new thread is created for each import result.
     */
    private Thread copyThread;
    private ImportDialog importDialog;
    private ProgressDialog progressDialog = null;
    private AllowDeleteDialog operationDialog;
    private FrameLayout floatButtonContainer;
    private RelativeLayout loadingLayout;
    private LottieAnimationView loadingAnimation;
    /**
     * Ordered album keys; a key's index in this list is the position passed to the fragment's
     * onItemChanged and onItemInserted. The loader thread replaces it, and album creation inserts
     * into it.
     */
    private ArrayList<String> albumKeys = new ArrayList<>();
    private ImageView tagOne;
    private ImageView tagTwo;
    private LinearLayout gdprLayout;
    /**
     * Guards loadVaultData; set by the loader thread and cleared by messages 1000 and 1001 or when
     * the database is unavailable.
     */
    private boolean isLoadingVault = false;
    /**
     * Created during construction on the main thread, so the no-argument Handler delivers on the
     * main looper. Codes: 1000 ends a vault load (stops and hides the loading animation, then
     * refreshes), 1001 refreshes only, 2001 does nothing, 4001 closes the progress dialog after
     * deleting originals.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1000) {

                isLoadingVault = false;
                if (loadingAnimation != null && loadingAnimation.isAnimating()) {
                    loadingAnimation.cancelAnimation();
                }
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (mVaultFragment != null && mVaultFragment.isAdded()) {
                    mVaultFragment.refreshList(albumKeys);
                }
            } else if (message.what == 1001) {
                isLoadingVault = false;
                if (mVaultFragment != null && mVaultFragment.isAdded()) {
                    mVaultFragment.refreshList(albumKeys);
                }
            } else if (message.what == 2001) {

            } else if (message.what == 4001) {
                cancelProgressDialog();
            }
        }
    };

    /**
     * Listener with default behaviour, passed to Analytics.init in onCreate.
     */
    private AnalyticsListener analyticsListener= new AnalyticsListener(){};

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, ExitActivity.class);
        startActivity(i);
    }

    private DrawerLayout drawerLayout;

    private NavigationView navigationView;
    private ImageView headImage;
    private TextView destroyText;
    private FrameLayout sideIconContainer;
    private LottieAnimationView topLottie;
    private LinearLayout guideCardContainer;
    private ImageView deleteSwitch, muteSwitch;
    private TextView statusText, accountText;
    private TextView fileNameText;
    private ProgressBar progressBar;
    private LinearLayout paymentBanner;
    private ImageView photoTagImage, pictureTagImage;
    private LinearLayout topBar;

    /**
     * Runs on copyThread. The progress value is divided by totalCount: with totalCount 4, a
     * callback of 3.0 gives (3.0 / 4) * 100 = 75%; results above 100 are clamped, and dialog
     * updates go through runOnUiThread.
     */
    private Runnable importRunnable = new Runnable() {
        @Override
        public void run() {
            // Both lists are passed as fresh copies, so later changes to the fields, such as
            // observerUpFinishInput refilling selectedImages, do not alter the lists being
            // encrypted.
            imageList = Crypto.encryptFilesWithDelay(getApplicationContext(), new ArrayList<>(imageList), new ArrayList<>(selectedImages), pagerKey, new Crypto.PercentListener() {
                @Override
                public void onProgress(double percent) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int value = (int) ((percent / totalCount) * 100);
                            if (value > 100) {
                                value = 100;
                            }
                            importDialog.setProgress(value);
                            importDialog.setCenterText(value + "%");
                        }
                    });
                }
            }, totalCount);
            // Runs once encryptFilesWithDelay has returned, so the dialog reads 100% even if the
            // last progress value rounded lower.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    importDialog.setCenterText("100%");
                }
            });
        }
    };

    /**
     * Paired with removeObserver in onDestroy; until then ObserverDispatcher delivers upload
     * progress, visibility and finish events to this activity.
     */
    private void registerObservers() {
        ObserverDispatcher.getInstance().addObserver(this);
    }

    @Override
    public void observerUpData(int max, double progress, String fileName) {

        // Returns before initViews has bound the top bar views; the event is then only logged.
        if (fileNameText == null || statusText == null || progressBar == null) {
            Log.e("Main_observerUpData", "组件为空，return");
            return;
        }
        if (progress > max) {
            progress = max;
        }
        final int pro = (int) ((progress / max) * 100);
        // Progress can arrive from worker threads, so all view changes are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fileName != null && fileName.length() > 0) {
                    if (fileName.length() < 35) {
                        fileNameText.setText(fileName);
                    } else {
                        fileNameText.setText(fileName.substring(fileName.length() - 35));
                    }
                }
                statusText.setText(pro + "%");
                progressBar.setProgress(pro);
            }
        });
    }

    @Override
    public void observerUpVisible(int state, String key) {
        if (topBar == null || topLottie == null || destroyText == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    hideTopBar();
                } else if (state == 1) {
                    showTopBar(false);
                    destroyText.setVisibility(View.VISIBLE);
                    topLottie.setVisibility(View.GONE);
                } else if (state == 2) {
                    showTopBar(true);
                    destroyText.setVisibility(View.GONE);
                    topLottie.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows AllowDeleteDialog for the first selected item only; confirming deletes every item in
     * selectedImages and uses message 4001 to close the progress dialog.
     */
    private void confirmDeleteOriginals(MediaItem media) {

        operationDialog = new AllowDeleteDialog(this);
        operationDialog.show(media, new AllowDeleteDialog.DeleteResultListener() {
            @Override
            public void onResult(Boolean isOk) {
                if (isOk) {
                    deleteSelectedImages(4001);
                }
            }
        });

    }

    /**
     * Removes the selected items from the media store on a new thread, then sends the given
     * message code 2000 ms later. With a null or empty selection it returns before the progress
     * dialog is shown.
     */
    private void deleteSelectedImages(final int what) {

        if (selectedImages == null || selectedImages.size() == 0) {
            return;
        }
        showProgressDialog("", getString(R.string.beingDelete));
        Thread deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A copy of the list is passed so the removal is not affected by later changes
                    // to selectedImages; an IndexOutOfBoundsException is caught so the closing
                    // message is still sent.
                    Crypto.removeFromMediaStore(MainActivity.this, new ArrayList<>(selectedImages), null);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                if (MainActivity.this.handler != null) {
                    MainActivity.this.handler.sendEmptyMessageDelayed(what, 2000);
                }
            }
        });
        deleteThread.start();
    }

    @Override
    public void observerUpFinishInput(ArrayList<MediaItem> importedImages) {
        Log.e("MainActivity_observe11", "observerUpFinishInput");
        isImporting = true;
        if (importedImages != null && importedImages.size() > 0) {
            selectedImages.clear();
            selectedImages.addAll(importedImages);
        }
        // Without the top bar views there is nothing to update, so the event only sets the flag
        // and the list.
        if (topBar == null || fileNameText == null || statusText == null || progressBar == null || destroyText == null || topLottie == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the screen is not in front, only the top bar state is set and no dialog or
                // animation starts. onResume replays the finish animation when the finish-pending
                // flag is still set.
                if (isResumed) {
                    Log.e("MainActivity_Input", "在在当前Activity");
                    // An existing dialog is switched in place to its finish state: progress,
                    // percent text and the cancel controls are hidden and only the end control is
                    // shown.
                    if (importDialog != null) {
                        Log.e("MainActivity_Input", "importimages != null");
                        importDialog.redisplay();
                        importDialog.setTitle(getString(R.string.shareImported));
                        importDialog.setImportImageVisible(false);
                        importDialog.setProgressVisible(false);
                        importDialog.showAnimation();
                        importDialog.setCenterTextVisible(false);
                        importDialog.setCancelBackgroundVisible(false);
                        importDialog.setCancelDestroyVisible(false);
                        importDialog.setCancelEndVisible(true);
                    } else {
                        Log.e("MainActivity_Input", "importimages == null new impi=ort");
                        // showImportProgress assigns a new dialog to importDialog, so the
                        // following setTitle acts on that new dialog.
                        showImportProgress(false, true, "finish_native");
                        importDialog.setTitle(getString(R.string.shareImported));
                    }
                    // The top bar is shown in its done phase at 100% before the one-shot animation
                    // starts.
                    showTopBar(true);
                    progressBar.setProgress(100);
                    statusText.setText("100%");
                    destroyText.setVisibility(View.GONE);

                    topLottie.setVisibility(View.VISIBLE);
                    topLottie.setSpeed(0.4f);
                    topLottie.playAnimation();
                    // When the animation ends the bar is hidden; without that callback the bar
                    // would stay at 100% on screen.
                    topLottie.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Clearing the finish-pending flag stops onResume from replaying this
                            // finish animation.
                            hideTopBar();
                            AppUtils.setFinishAnimationPending(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    // Refreshing from albumKeys lets the album list show the newly imported items.
                    if (mVaultFragment != null && mVaultFragment.isAdded()) {
                        mVaultFragment.refreshList(albumKeys);
                    }
                } else {
                    Log.e("MainActivity_observe11", "不不不在当前Activity");

                    // Leaves the bar at 100% in its done phase with the animation view shown but
                    // not playing.
                    progressBar.setProgress(100);
                    showTopBar(true);
                    destroyText.setVisibility(View.GONE);

                    topLottie.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    @Override
    public void observerUpFinishOutput() {
        isImporting = false;
        if (topBar == null || fileNameText == null || statusText == null || progressBar == null || destroyText == null || topLottie == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isResumed) {
                    // When the dialog already exists it is redisplayed with the export title and
                    // the bar set to 100%; the lines after this branch repeat those settings for
                    // both branches.
                    if (importDialog != null) {
                        importDialog.redisplay();
                        importDialog.setTitle(getString(R.string.ExportSuccess));
                        showTopBar(true);
                        progressBar.setProgress(100);
                        statusText.setText("100%");
                        destroyText.setVisibility(View.GONE);

                    } else {
                        showImportProgress(false, true, "finish_native");
                        importDialog.setTitle(getString(R.string.ExportSuccess));
                    }
                    progressBar.setProgress(100);
                    statusText.setText("100%");
                    destroyText.setVisibility(View.GONE);

                    topLottie.setVisibility(View.VISIBLE);
                    topLottie.setSpeed(0.4f);
                    topLottie.playAnimation();
                    topLottie.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hideTopBar();
                            AppUtils.setFinishAnimationPending(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    if (mVaultFragment != null && mVaultFragment.isAdded()) {
                        mVaultFragment.refreshList(albumKeys);
                    }
                } else {
                    progressBar.setProgress(100);
                    showTopBar(true);
                    destroyText.setVisibility(View.GONE);

                    topLottie.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void observerUpDestroy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideTopBar();
                AppUtils.setFinishAnimationPending(false);
                makeToast(getString(R.string.AlreadCancelOperation));
            }
        });
    }

    /**
     * Uses the stored "evaluation" counter, 1 when absent: on the first run it becomes 2 and
     * unpaid users get the "custom" ad; on the next run it becomes 3 and the rating dialog opens;
     * from 3 on nothing happens.
     */
    private void checkEvaluation() {
        int evaluation = (int) AppUtils.getSharedValue(MainActivity.this, "evaluation", 1);
        if (evaluation == 1) {
            AppUtils.saveSharedValue(MainActivity.this, "evaluation", 2);
            if (!PayHelper.isPaid(this)) {
                Analytics.showAd("custom");
            }
        } else if (evaluation == 2) {
            AppUtils.saveSharedValue(MainActivity.this, "evaluation", 3);
            showRatingDialog(false);
        }
    }

    /**
     * onDismissed stores whether the user praised under "praise", which onPraise reads to choose
     * between this dialog and the store page. isPreFilled only controls whether a cancel is stored
     * under "cancel"; both calls here pass false.
     */
    private void showRatingDialog(final boolean isPreFilled) {
        PraiseDialog praiseDialog = new PraiseDialog(MainActivity.this);
        praiseDialog.show().setListener(new PraiseDialog.Callback() {
            @Override
            public void onUnlike() {
            }

            @Override
            public void onPraise() {
                Analytics.rate();
            }

            @Override
            public void onDismissed(boolean praised) {
                AppUtils.saveSharedValue(MainActivity.this, "praise", praised);
            }

            @Override
            public void onCancel() {
                if (isPreFilled) {
                    AppUtils.saveSharedValue(MainActivity.this, "cancel", true);
                }
            }
        });
    }

    /**
     * Looks up the authority of a provider guarded by the launcher READ_SETTINGS permission,
     * builds its favorites URI and queries for rows with the fixed title. Returns true when the
     * cursor has at least one row; the cursor is closed either way.
     */
    public boolean hasShortcut(Context context) {
        this.shortcutUrl = getAuthorityFromPermission(this,
                "com.android.launcher.permission.READ_SETTINGS");
        this.shortcutUrl = "content://" + this.shortcutUrl + "/favorites?notify=true";
        Uri contentUri = Uri.parse(this.shortcutUrl);
        ContentResolver resolver = context.getContentResolver();
        String title = "Camera+";
        Cursor cursor = resolver.query(contentUri, null, "title=?",new String[] { title }, null);
        boolean found = ( cursor != null && cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }
        return found;
    }

    /**
     * Walks every installed package's providers and returns the authority of the first whose read
     * or write permission equals the given string. Returns null for a null permission, when no
     * provider matches, or when the package query throws SecurityException.
     */
    public String getAuthorityFromPermission(Context context, String permission) {
        if (permission == null) {
            return null;
        }
        try {
            List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packInfos != null) {
                for (PackageInfo info : packInfos) {
                    ProviderInfo[] providers = info.providers;
                    if (providers != null) {
                        for (ProviderInfo provider : providers) {
                            if (permission.equals(provider.readPermission)) {
                                return provider.authority;
                            }
                            if (permission.equals(provider.writePermission)) {
                                return provider.authority;
                            }
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_content);

        List<String> toasts = new ArrayList<>();
        for (String t:toasts) {
            makeToast(t);
        }

        // register to activity and vault task
        App.getInstance().registerActivity(this);
        VaultTaskNotifier.getInstance().addListener(this);

        GalleryChangeNotifier.getInstance().addListener(this);

        initViews();

        setStatusBarTranslucent();

        Analytics.init(this, new Analytics.Config().setListener(analyticsListener));
        // Analytics.init runs before the calls below that log events or show ads through
        // Analytics.
        Analytics.logEvent("主界面", "页面展示", "", 1);
        checkEvaluation();
        checkRecovery();
        setupDrawer();

        refreshPremiumState();

        registerObservers();
        scheduleBanner();

        // The new-photo notification's photos are imported into "main" as a media choice is.
        ArrayList<MediaItem> newImages = (ArrayList<MediaItem>) getIntent().getSerializableExtra("new_image_list");
        // The same list is passed as both the full and the selected list, so every photo counts
        // toward totalCount.
        if (newImages != null) {
            onActivityResult(1001, 3003, new Intent().putExtra("imPagerKey", "main")
                    .putExtra("imList", newImages).putExtra("imSelectList", newImages));
        }
    }

    /**
     * Shows the banner ad through Analytics 3000 ms after creation, through TaskScheduler, off the
     * onCreate path.
     */
    private void scheduleBanner() {
        TaskScheduler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Analytics.showAd("banner", 4);
            }
        }, 3000);
    }

    /**
     * FLAG_TRANSLUCENT_STATUS exists from API 19 (KITKAT), so older versions skip it.
     */
    private void setStatusBarTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The guide dialog's content is set before show, so it opens with the Google guide layout.
     */
    private void showGuideDialog() {
        Dialog dialog = new GuideDialog(this);
        dialog.setContentView(R.layout.layout_google_guide);
        dialog.show();
    }

    /**
     * Unpaid users get the type 2 ad. For paid users both the stored flag and the static
     * PayHelper.paid are set, the tags are hidden and the payment banner is cleared if it exists.
     */
    private void refreshPremiumState() {
        if(!PayHelper.isPaid(this)){
            Analytics.showAdByType(2);
        }else {
            PayHelper.setPaid(this, true);
            PayHelper.paid = true;
            hideTags();
            if (paymentBanner != null) {
                paymentBanner.removeAllViews();
            }
        }
    }

    /**
     * Inflates the side layout into the NavigationView, binds the drawer switches and tags, and
     * wires the guide, sign-in and privacy actions. drawerLayout and navigationView must already
     * be bound by initViews.
     */
    private void setupDrawer() {
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.empty, R.string.empty);
        drawerLayout.setDrawerListener(drawerToggle);

        final LayoutInflater inflater = LayoutInflater.from(this);
        View sideView = inflater.inflate(R.layout.layout_side, null);
        tagOne = (ImageView) sideView.findViewById(R.id.tag_one);
        tagTwo = (ImageView) sideView.findViewById(R.id.tag_two);
        muteSwitch = (ImageView) sideView.findViewById(R.id.setting_mute);
        deleteSwitch = (ImageView) sideView.findViewById(R.id.setting_delete);
        photoTagImage = (ImageView) sideView.findViewById(R.id.photoTag);
        TextView subTitle = (TextView) sideView.findViewById(R.id.subTitle);
        headImage = (ImageView) sideView.findViewById(R.id.head);
        gdprLayout = sideView.findViewById(R.id.gdpr);
        accountText = sideView.findViewById(R.id.account);
        // Adds the underline flag while keeping anti-aliasing, so the subtitle reads as a link.
        subTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        navigationView.addView(sideView);
        subTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuideDialog();
            }
        });

        // Account email and photo URL saved by a previous sign-in are restored here; the photo is
        // only loaded when an email is also stored.
        String email = (String) AppUtils.getSharedValue(this, "accountEmail", null);
        String imagePath = (String) AppUtils.getSharedValue(this, "accountPhotoUrl", null);
        if (!TextUtils.isEmpty(email)) {
            if (accountText != null && email != null) {
                accountText.setText(email);
            }
            if (headImage != null && imagePath != null) {
                Picasso.with(this)
                        .load(imagePath)
                        .placeholder(R.mipmap.head_default)
                        .into(headImage);
            }
        }
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in result comes back to onActivityResult, which handles request code
                // 9001 as a Google sign-in result.
                GoogleLoginUtil.getInstance().signIn(MainActivity.this);
            }
        });

        gdprLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.showPrivacyPolicy();
            }
        });
    }

    /**
     * Tries a mailto SENDTO intent first; if starting it throws, falls back to an ACTION_SEND
     * chooser with the address as EXTRA_EMAIL. A failure of the fallback is only logged.
     */
    public void onContactUs(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + "support@vault-app.example"));
            startActivity(intent);
        } catch (Exception ex) {
            try {
                Intent openLink = new Intent(Intent.ACTION_SEND);
                String body = "";
                openLink.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vault-app.example"});
                openLink.putExtra(Intent.EXTRA_SUBJECT, "");
                openLink.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(openLink, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the redemption dialog and logs its display; an empty code shows the error toast before
     * any match is attempted.
     */
    public void onExchange(View view) {
        Analytics.logEvent("主界面", "兑换码", "弹窗展示", 1);
        RedemptionDialog redemptionDialog = new RedemptionDialog(this, new RedemptionDialog.RedeemListener() {
            @Override
            public void onRedeem(String code) {
                if (TextUtils.isEmpty(code)) {
                    makeToast(getString(R.string.errorRedemptionCode));
                    return;
                }
                // A non-empty code unlocks premium only if AccountUtils matches it; "pay" is stored,
                // and refreshPremiumState then hides the marks.
                if (AccountUtils.hasMatchingAccount(MainActivity.this, code)) {
                    Analytics.logEvent("主界面", "兑换码", "兑换成功", 1);
                    PayHelper.setPaid(MainActivity.this, true);
                    refreshPremiumState();
                } else {
                    Analytics.logEvent("主界面", "兑换码", "兑换失败", 1);
                    makeToast(getString(R.string.errorRedemptionCode));
                }
            }
        });
        redemptionDialog.show();
        redemptionDialog.setContentView(R.layout.layout_redemption_dialog);
    }

    /**
     * The drawer handlers below each open their own screen or action from a view click.
     */
    public void onPremium(View view) {
        Intent intent = new Intent(this, AdvancedActivity.class);
        startActivity(intent);
    }

    public void onGoogleDrive(View view) {
        Intent intent = new Intent(this, GoogleDriveDataListActivity.class);
        startActivity(intent);
    }

    public void onTransfer(View view) {
        Intent intent = new Intent(this, HttpServerActivity.class);
        startActivity(intent);
    }

    /**
     * Clears skipGuide before opening the screen; onResume later hides both tag images while it
     * stays false.
     */
    public void onInvaders(View view) {
        PayHelper.skipGuide = false;
        Intent intent = new Intent(this, InvaderActivity.class);
        startActivity(intent);
    }

    public void onSimpler(View view) {
        Analytics.logEvent("主界面", "侧边栏-相似图片", "", 1);
        Intent intent = new Intent(this, SimilarActivity.class);
        startActivity(intent);
    }

    public void onSetting(View view) {
        Analytics.logEvent("主界面", "侧边栏-重置密码", "", 1);
        resetPassword();
    }

    /**
     * Once "praise" is stored as true, this opens the store page for this package instead of
     * showing the rating dialog again.
     */
    public void onPraise(View view) {
        Analytics.logEvent("主界面", "侧边栏-好评", "", 1);
        boolean isPraised = (boolean) 
                AppUtils.getSharedValue(MainActivity.this, "praise", false);
        if (!isPraised) {
            showRatingDialog(false);
        } else {
            AppUtils.openStoreLink(MainActivity.this, MainActivity.this.getPackageName());
        }
    }

    /**
     * Shares a text made of the share tip plus the store URL built from this package name, through
     * a chooser.
     */
    public void onShare(View view) {
        Analytics.logEvent("主界面", "侧边栏-分享", "", 1);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareTip) + AppUtils.toPlayStoreUrl(MainActivity.this.getPackageName()));
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, "share"));
    }

    /**
     * Toggles "video_mute"; the open switch image means muted, matching restoreMuteState.
     */
    public void onMute(View view) {
        Analytics.logEvent("设置界面", "视频是否静音", "点击", 1);
        if (isMuted) {
            PreferenceUtils.putPreference(this, "video_mute", false);
            muteSwitch.setImageResource(R.mipmap.switch_close);
            isMuted = false;
        } else {
            PreferenceUtils.putPreference(this, "video_mute", true);
            muteSwitch.setImageResource(R.mipmap.switch_open);
            isMuted = true;
        }
    }

    /**
     * Toggles "delete_origin", which the import dialog's end button reads to decide whether to
     * offer deleting the originals.
     */
    public void onDelete(View view) {
        Analytics.logEvent("设置界面", "导入时删除原图", "点击", 1);
        if (deleteOriginal) {
            PreferenceUtils.putPreference(this, "delete_origin", false);
            deleteSwitch.setImageResource(R.mipmap.switch_close);
            deleteOriginal = false;
        } else {
            PreferenceUtils.putPreference(this, "delete_origin", true);
            deleteSwitch.setImageResource(R.mipmap.switch_open);
            deleteOriginal = true;
        }
    }

    /**
     * Opens the Calculator screen with the "reset" extra set to true.
     */
    public void resetPassword() {
        Intent intent = new Intent(this, Calculator.class);
        intent.putExtra("reset", true);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (PayHelper.trialExpired) {
            PayHelper.trialExpired = false;
            promoteFullVersion();
        }

        // The picture and photo tags follow PayHelper.skipGuide on every resume.
        if (PayHelper.skipGuide) {
            setViewVisible(pictureTagImage, true);
            setViewVisible(photoTagImage, true);
        } else {
            setViewVisible(pictureTagImage, false);
            setViewVisible(photoTagImage, false);
        }

        // Collapses the operate view on return; exceptions from it are only logged so the rest of
        // onResume still runs.
        if(operateView != null) {
            try{
                operateView.cancelOperateView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The switches are reread from preferences, so changes saved while away show correctly.
        isResumed = true;
        restoreMuteState();
        restoreDeleteState();

        // Replays the finish animation when a task completed while this screen was in the
        // background, which is signalled by the finish-pending flag while no task runs.
        if (!AppUtils.isTaskRunning() && AppUtils.isFinishAnimationPending() &&
                (topBar != null || destroyText != null || topLottie != null || progressBar != null)) {
            showTopBar(true);
            statusText.setText("100%");
            progressBar.setProgress(100);
            destroyText.setVisibility(View.GONE);
            topLottie.setVisibility(View.VISIBLE);
            topLottie.playAnimation();
            topLottie.setSpeed(0.4f);
            topLottie.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hideTopBar();
                    AppUtils.setFinishAnimationPending(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }

    private void restoreMuteState() {
        // A missing "video_mute" preference counts as muted.
        boolean needMute = (boolean) PreferenceUtils.getPreference(this, "video_mute", true);
        if (needMute) {
            isMuted = true;
            muteSwitch.setImageResource(R.mipmap.switch_open);
        } else {
            isMuted = false;
            muteSwitch.setImageResource(R.mipmap.switch_close);
        }
    }

    private void restoreDeleteState() {
        // A missing "delete_origin" preference counts as on, the same default the import dialog's
        // end button uses.
        boolean needDelete = (boolean) PreferenceUtils.getPreference(this, "delete_origin", true);
        if (needDelete) {
            deleteOriginal = true;
            deleteSwitch.setImageResource(R.mipmap.switch_open);
        } else {
            deleteOriginal = false;
            deleteSwitch.setImageResource(R.mipmap.switch_close);
        }
    }

    /**
     * Hides with GONE, so a hidden tag takes no layout space; a null view is ignored.
     */
    private void setViewVisible(View view, boolean isVisible) {
        if (view != null) {
            if (isVisible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        App.getInstance().unregisterActivity(this);
        GalleryChangeNotifier.getInstance().removeListener(this);
        ObserverDispatcher.getInstance().removeObserver(this);
        if (loadingAnimation != null && loadingAnimation.isAnimating()) {
            loadingAnimation.cancelAnimation();
        }
        handler.removeCallbacks(prepareVaultRunnable);
        super.onDestroy();
        isResumed = false;
    }

    /**
     * The "recovery" value, 1 when absent, is set to 2 the first time, so the folder scan runs at
     * most once and later starts go straight to postLoadVault. When files are found, the vault
     * load is started by importFilesWithProgress instead of here.
     */
    private void checkRecovery() {
        int recovery = (int) AppUtils.getSharedValue(MainActivity.this, "recovery", 1);
        if (recovery == 1) {
            AppUtils.saveSharedValue(MainActivity.this, "recovery", 2);
            ArrayList<String> filePathList = new ArrayList<>();
            String storagePath = AppUtils.getStoragePath();
            if (TextUtils.isEmpty(storagePath)) {
                postLoadVault();
            } else {
                // Every file directly in this folder except "index.html" is collected; subfolders
                // are skipped. For a folder holding a.jpg, b.mp4, index.html and a subfolder, two
                // paths are imported.
                String absolutePicturePath = storagePath + "picture/.safeBox/";
                File picturesFolder = new File(absolutePicturePath);
                if (picturesFolder.exists()) {
                    File[] files = picturesFolder.listFiles();
                    // listFiles returns null when the folder cannot be read, which is treated as
                    // nothing to recover.
                    if (files == null) {
                        postLoadVault();
                        return;
                    }
                    for (File file : files) {
                        if (!file.isDirectory()&&!TextUtils.equals(file.getName(),"index.html")) {
                            String path = file.getAbsolutePath();
                            filePathList.add(path);
                        }
                    }
                    if (filePathList.size() > 0) {
                        importFilesWithProgress(filePathList);
                    } else {
                        postLoadVault();
                    }
                } else {
                    postLoadVault();
                }
            }
        } else {
            postLoadVault();
        }
    }

    /**
     * Removing before posting keeps at most one queued folder check, even if this is called more
     * than once.
     */
    private void postLoadVault() {
        handler.removeCallbacks(prepareVaultRunnable);
        handler.post(prepareVaultRunnable);
    }

    /**
     * Shows a progress dialog sized to the file count, then runs the import through the handler on
     * the main thread. With 3 files, item indexes 0 and 1 show "1/3" and "2/3"; index 2 makes
     * processedCount 3, which dismisses the dialog, loads vault data and shows the recovery
     * dialog.
     */
    private void importFilesWithProgress(final ArrayList<String> fileList) {
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setMaxProgress(fileList.size());
        progressDialog.setProgress(0);
        progressDialog.setProgressText("0/" + fileList.size());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Crypto.importHistoryFiles(getApplicationContext(), fileList, new Crypto.ItemProgressListener() {
                    @Override
                    public void onItemDone(int index) {
                        processedCount = index + 1;
                        if (progressDialog != null) {
                            if (processedCount >= fileList.size()) {
                                progressDialog.dismiss();
                                loadVaultData();
                                AlertDialogs.showRecoveryDialog(MainActivity.this, null);
                            } else {
                                progressDialog.setProgress(processedCount);
                                progressDialog.setProgressText(processedCount + "/" + fileList.size());
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initViews() {
        topBar = find(R.id.main_top_lin);
        fileNameText = find(R.id.main_top_filename);
        statusText = find(R.id.main_top_statue);
        progressBar = find(R.id.main_top_pro);
        destroyText = find(R.id.main_top_destory);
        // The cancel text disables the running task, hides the bar and clears the task-running flag.
        destroyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppUtils.setEnabled(false) disables the running task before the bar is hidden,
                // as the dialog's cancel button also does.
                AppUtils.setEnabled(false);
                if (topBar != null) {
                    hideTopBar();
                }
                AppUtils.setTaskRunning(false);
            }
        });
        topLottie = find(R.id.main_top_lottie);
        topLottie.loop(false);
        topLottie.setSpeed(0.4f);
        topLottie.setImageAssetsFolder("images/animation-w80-h80");
        topLottie.setAnimation("animation-w80-h80.json");
        pictureTagImage = find(R.id.PictureTag);
        drawerLayout = find(R.id.drawerLayout);
        navigationView = find(R.id.navigationViewContainer);
        sideIconContainer = find(R.id.mSideIcon);
        floatButtonContainer = find(R.id.floatBtnContainer);
        guideCardContainer = find(R.id.guideCardContainer);
        // GuideCardHelper decides what guide card, if any, goes into the container.
        GuideCardHelper.showGuide(this, guideCardContainer);
        sideIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        // The fragment is added before any load finishes; the handler checks isAdded before
        // calling refreshList on it.
        mVaultFragment = new VaultFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frameLayout, mVaultFragment)
                .commit();
        loadingLayout = find(R.id.layoutLoading);
        loadingAnimation = find(R.id.lottieLoading);
        loadingAnimation.loop(true);
        loadingAnimation.setImageAssetsFolder("images/loading");
        loadingAnimation.setAnimation("loading.json");
        loadingAnimation.playAnimation();

        operateView = (OperateView) LayoutInflater.from(this).inflate(R.layout.layout_operate, null);
        operateView.setIsShouldShowAddAlbum(true);
        operateView.setOnButtonClickEventListener(this);
        floatButtonContainer.addView(operateView);
    }

    /**
     * Runs from the handler posted by postLoadVault. Without a storage path it only shows a toast
     * and does not load the vault; otherwise it creates the folder when needed and starts the
     * load. Exceptions are logged.
     */
    private void ensureSafeBoxFolder() {
        try {
            String storagePath = AppUtils.getStoragePath();
            if (TextUtils.isEmpty(storagePath)) {
                makeToast(getString(R.string.noSDCard));
                return;
            }
            String absolutePicturePath = storagePath + "picture/.safeBox/";
            File dir = new File(absolutePicturePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            loadVaultData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every vault row on a new thread, groups rows by folder, writes each group under its
     * folder key and the ordered keys under "keys" in PreferenceStore, then sends message 1000
     * after 1000 ms. Returns at once while isLoadingVault is set.
     */
    private void loadVaultData() {
        if (isLoadingVault) {
            return;
        }
        Thread loadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                isLoadingVault = true;
                VaultDatabaseHelper dbHelper = App.getDbHelper(MainActivity.this);
                SQLiteDatabase sqLiteDatabase = App.getDatabase(MainActivity.this);
                // Without a database helper or database the flag is cleared and the loading
                // animation stopped on the UI thread, and no refresh message is sent.
                if (dbHelper == null || sqLiteDatabase == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoadingVault = false;
                            if (loadingAnimation != null && loadingAnimation.isAnimating()) {
                                loadingAnimation.cancelAnimation();
                            }
                        }
                    });
                    return;
                }
                // Creates the table on a first run so the read below has a table to query.
                if(!dbHelper.tableExists(sqLiteDatabase,"table_vault")){
                    dbHelper.createMediaTable(sqLiteDatabase, "table_vault");
                }
                List<VaultItem> vaultItems = dbHelper.getMediaItems(sqLiteDatabase, "table_vault");

                Map<String, ArrayList<VaultItem>> pathMap = new HashMap<>();
                PreferenceStore preferenceStore = PreferenceStore.getInstance(MainActivity.this);
                // Stored keys keep their order; new folders are appended in the order their first
                // row appears. With no stored keys and rows in folders main, trips, main, the list
                // becomes main, trips, then video and important on the first run, then recycleBin.
                MainActivity.this.albumKeys = (ArrayList<String>) preferenceStore.get("keys");
                if (MainActivity.this.albumKeys == null) {
                    MainActivity.this.albumKeys = new ArrayList<>();
                }

                for (VaultItem item : vaultItems) {
                    if (pathMap.containsKey(item.folder)) {
                        ArrayList<VaultItem> valueList = pathMap.get(item.folder);
                        valueList.add(item);
                        // The group list is written again after each added row, so PreferenceStore
                        // holds the full group once the loop ends.
                        preferenceStore.put(item.folder, valueList);
                    } else {
                        ArrayList<VaultItem> valueList = new ArrayList<>();
                        valueList.add(item);
                        pathMap.put(item.folder, valueList);
                        preferenceStore.put(item.folder, valueList);
                        if (!MainActivity.this.albumKeys.contains(item.folder)) {
                            MainActivity.this.albumKeys.add(item.folder);
                        }
                    }
                }
                if (!MainActivity.this.albumKeys.contains("main")) {
                    MainActivity.this.albumKeys.add("main");
                }
                // The "bill" flag, 1 when absent, adds the video and important albums once; after
                // it becomes 2 a removed default album is not added back.
                int defaultAlbums = (int) AppUtils.getSharedValue(MainActivity.this, "bill", 1);
                if (defaultAlbums == 1) {
                    AppUtils.saveSharedValue(MainActivity.this, "bill", 2);
                    if (!MainActivity.this.albumKeys.contains("video")) {
                        MainActivity.this.albumKeys.add("video");
                    }
                    if (!MainActivity.this.albumKeys.contains("important")) {
                        MainActivity.this.albumKeys.add("important");
                    }
                }
                // recycleBin is appended only when missing, so once present it keeps its stored
                // position.
                if (!MainActivity.this.albumKeys.contains("recycleBin")) {
                    MainActivity.this.albumKeys.add("recycleBin");
                }
                PreferenceStore.getInstance(MainActivity.this).put("keys", MainActivity.this.albumKeys);
                // The 1000 ms delay keeps the loading animation on screen for at least that long
                // before the handler hides it.
                if (MainActivity.this.handler != null) {
                    MainActivity.this.handler.sendEmptyMessageDelayed(1000, 1000);
                }
            }
        });
        loadingThread.start();
    }

    @Override
    public void onGalleryChange(String pagerKey) {
        if (TextUtils.isEmpty(pagerKey)) {
            return;
        }
        if (this.albumKeys.contains(pagerKey)) {
            final int index = this.albumKeys.indexOf(pagerKey);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVaultFragment != null && index >= 0) {
                        mVaultFragment.onItemChanged(index);
                    }
                }
            });
        }
    }

    @Override
    public void outputChange(String pagerKey) {
        Log.e("MianActivity_outputC", "导出每次刷新");
        Log.e("MianActivity_outputC", "pagerKey:" + pagerKey);
        if (TextUtils.isEmpty(pagerKey)) {
            return;
        }
        if (this.albumKeys.contains(pagerKey)) {
            final int index = this.albumKeys.indexOf(pagerKey);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVaultFragment != null && index >= 0) {
                        mVaultFragment.onItemChanged(index);
                    }
                }
            });
        }
    }

    @Override
    public void onRecycleBinChange() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVaultFragment != null) {
                    int recyclePosition = MainActivity.this.albumKeys.indexOf("recycleBin");
                    if (recyclePosition <= -1) {
                        return;
                    }
                    mVaultFragment.onItemChanged(recyclePosition);
                }
            }
        });
    }

    /**
     * Sets both the static and stored paid flags and clears the payment banner; onPayment also
     * hides the drawer tags.
     */
    private void onPaymentSuccess() {
        PayHelper.paid = true;
        Analytics.logEvent("主界面", "月/年支付付款成功", "", 1);
        PayHelper.setPaid(this, true);
        if (paymentBanner != null) {
            paymentBanner.removeAllViews();
        }
    }

    private void hideTags() {
        if (tagOne != null) {
            tagOne.setVisibility(View.INVISIBLE);
        }
        if (tagTwo != null) {
            tagTwo.setVisibility(View.INVISIBLE);
        }
    }

    public void onPayment() {
        onPaymentSuccess();
        hideTags();
    }

    @Override
    public void onAddAlbum() {
        Dialog dialog = new CreateAlbumDialog(this, new CreateAlbumDialog.AlbumNameListener() {
            @Override
            public void onNameEntered(String name) {
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                if (MainActivity.this.albumKeys == null) {
                    MainActivity.this.albumKeys = new ArrayList<>();
                }
                if (MainActivity.this.albumKeys.contains(name)) {
                    makeToast(getString(R.string.alumExist));
                    return;
                }
                int index = MainActivity.this.albumKeys.size() - 1;
                if (index < 0) {
                    index = 0;
                }
                MainActivity.this.albumKeys.add(index, name);
                // The updated order is saved at once under "keys", so the next load starts from
                // it.
                PreferenceStore.getInstance(MainActivity.this).put("keys", MainActivity.this.albumKeys);
                if (MainActivity.this.mVaultFragment != null) {
                    MainActivity.this.mVaultFragment.onItemInserted(index);
                }
            }
        });
        dialog.setContentView(R.layout.layout_create_album);
        dialog.show();
    }

    @Override
    public void onAddSystemPicture() {
        Intent intent = new Intent(MainActivity.this, MediaListActivity.class);
        intent.putExtra("key", "main");
        MainActivity.this.startActivityForResult(intent, 1001);
    }

    @Override
    public void onTakeNewPhoto() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("key", "main");
        startActivity(intent);
    }

    public void onStartGoogleDrive() {
        showAccountChooseDialog();
    }

    @Override
    protected void onDriveConnected(Bundle bundle) {
        super.onDriveConnected(bundle);
        DriveHelper.openFilePicker(this, mGoogleApiClient);
        cancelProgressDialog();
    }

    @Override
    protected void onDriveConnectionSuspended(int i) {
        super.onDriveConnectionSuspended(i);
        cancelProgressDialog();
    }

    @Override
    protected void onDriveConnectionFailed(ConnectionResult connectionResult) {
        super.onDriveConnectionFailed(connectionResult);
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 0);
            } catch (IntentSender.SendIntentException e) {
            }
        } else {
            GooglePlayServicesUtil.getErrorDialog(
                    connectionResult.getErrorCode(), this, 0).show();
            cancelProgressDialog();
        }
    }

    /**
     * Shows the "custom" ad only to unpaid users, and only when the remote config's "main_full"
     * value is 1.
     */
    private void promoteFullVersion() {
        if (PayHelper.isPaid(this)) {
            return;
        }
        if (JsonUtils.getJsonInt(Analytics.getConfig(), "main_full") == 1) {
            Analytics.showAd("custom");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Analytics.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            // On sign-in the email and photo URL are saved and shown, then the account is signed
            // out right away; the saved values keep the drawer showing it.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            GoogleLoginUtil.getInstance().handleSignInResult(result, new GoogleLoginUtil.LoginCallback() {
                @Override
                public void onSuccess(String email, Uri photoUrl) {
                    makeToast(getString(R.string.loginSuccess));
                    if (accountText != null && email != null) {
                        AppUtils.saveSharedValue(MainActivity.this, "accountEmail", email);
                        accountText.setText(email);
                    }
                    if (headImage != null && photoUrl != null) {
                        AppUtils.saveSharedValue(MainActivity.this, "accountPhotoUrl", photoUrl.toString());
                        Picasso.with(MainActivity.this)
                                .load(photoUrl)
                                .placeholder(R.mipmap.head_default)
                                .into(headImage);
                    }
                    GoogleLoginUtil.getInstance().signOut(MainActivity.this);
                }

                @Override
                public void onFailure() {
                    makeToast(getString(R.string.loginFailed));
                }
            });
        } else if (requestCode == DriveHelper.REQUEST_CODE_OPENER && data != null) {
            try {
                showProgressDialog("", getString(R.string.downloading));
                DriveId driveId = data.getParcelableExtra("response_drive_id");
                DriveHelper.downloadFile(MainActivity.this, mGoogleApiClient, driveId, "main", new DriveHelper.DownloadListener() {
                    @Override
                    public void onDownloaded() {
                        GalleryChangeNotifier.getInstance().notifyGalleryChange("main");
                        cancelProgressDialog();
                        disConnect();
                        AlertDialogs.showMessage(MainActivity.this,getString(R.string.loadSuccess));
                    }

                    @Override
                    public void onFailed() {
                        cancelProgressDialog();
                        disConnect();
                        AlertDialogs.showMessage(MainActivity.this,getString(R.string.loadFailed));
                    }

                    @Override
                    public void onDuplicate() {
                        cancelProgressDialog();
                        disConnect();
                        AlertDialogs.showMessage(MainActivity.this,getString(R.string.loadExist));
                    }
                });
            } catch (Exception e) {
                cancelProgressDialog();
                AlertDialogs.showMessage(MainActivity.this,getString(R.string.loadFailed));
                e.printStackTrace();
            }
        }
        // The import result must carry "imPagerKey", "imList" and "imSelectList" in its extras.
        // totalCount is taken from the selection before the dialog opens in its start state, then
        // encryption runs on a new copyThread.
        if (requestCode == 1001 && resultCode == 3003) {
            if (!PayHelper.isPaid(MainActivity.this)) {
                Analytics.showAd("custom");
            }
            pagerKey = (String) data.getExtras().get("imPagerKey");
            imageList = (ArrayList<MediaItem>) data.getExtras().get("imList");
            selectedImages = (ArrayList<MediaItem>) data.getExtras().get("imSelectList");
            totalCount = selectedImages.size();
            showImportProgress(true, true, "finish_native");
            copyThread = new Thread(importRunnable);
            copyThread.start();
        }
    }

    /**
     * Builds a new ImportDialog each call and stores it in importDialog. Button 1 hides the dialog
     * and moves progress to the top bar in its running phase; button 2 cancels the task, hides the
     * bar and clears the running flag; button 3 closes, shows the "custom" ad and, for imports
     * with "delete_origin" on (default true) and a non-empty selection, asks about deleting the
     * originals.
     */
    private void showImportProgress(boolean isStart, boolean dismiss, final String finish) {
        importDialog = new ImportDialog(this, 
                this.getWindowManager());
        importDialog.show(isStart, dismiss, finish, new ImportDialog.ButtonListener() {
            @Override
            public void onButtonClick(int id) {
                if (id == 1) {
                    importDialog.hide();
                    ObserverDispatcher.getInstance().notifyDataUpdate(totalCount, 0.0, "");
                    ObserverDispatcher.getInstance().notifyVisible(1, pagerKey);
                } else if (id == 2) {
                    importDialog.hide();
                    AppUtils.setEnabled(false);
                    makeToast(getString(R.string.AlreadCancelOperation));
                    ObserverDispatcher.getInstance().notifyVisible(0, "main");
                    AppUtils.setTaskRunning(false);
                } else if (id == 3) {
                    importDialog.hide();
                    ObserverDispatcher.getInstance().notifyVisible(0, "main");
                    if (isImporting) {
                        Analytics.showAd("custom");
                        boolean isRemove = (boolean) PreferenceUtils.getPreference(MainActivity.this, "delete_origin", true);
                        if (isRemove && selectedImages != null && selectedImages.size() > 0) {
                            confirmDeleteOriginals(selectedImages.get(0));
                        }
                    } else {
                        Analytics.showAd("custom");
                    }
                }
            }
        });
        importDialog.setCenterText("0%");
        importDialog.setImportImageVisible(true);
    }

    /**
     * Does nothing when the bar is missing or already GONE. Otherwise it animates translationY
     * from minus the bar's height to 0 over 300 ms and sets the bar to GONE when the animation
     * ends.
     */
    private void hideTopBar() {
        if (topBar == null || topBar.getVisibility() == View.GONE) {
            return;
        }
        ObjectAnimator transA = ObjectAnimator.ofFloat(topBar, "translationY",
                -topBar.getHeight(), 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(transA);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (topBar != null) {
                    topBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Does nothing when the bar is missing or already VISIBLE. The bar becomes visible when the
     * 300 ms animator starts, and isDonePhase chooses between the finish animation (true) and the
     * cancel text (false).
     */
    private void showTopBar(final boolean isDonePhase) {
        if (topBar == null || topBar.getVisibility() == View.VISIBLE) {
            return;
        }
        ObjectAnimator transA2 = ObjectAnimator.ofFloat(Integer.valueOf(R.id.video_container), "translationY",
                0, topBar.getHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(transA2);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (topBar != null) {
                    topBar.setVisibility(View.VISIBLE);
                }
                // Without these two views only the bar's visibility is changed.
                if (destroyText == null || topLottie == null) {
                    return;
                }
                if (isDonePhase) {
                    destroyText.setVisibility(View.GONE);
                    topLottie.setVisibility(View.VISIBLE);
                } else {
                    destroyText.setVisibility(View.VISIBLE);
                    topLottie.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }
}
