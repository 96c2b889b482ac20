/*
 * Lists every album (stored "keys" plus the folders found in table_vault, without the recycle bin)
 * through DriveAdapter, each row offering an upload to Google Drive. An upload passes the payment
 * check, waits for a Drive connection when there is none, then chains callbacks: list the Drive
 * root, find or create the album's folder, list that folder, and upload the items one by one,
 * skipping those whose path is already a file description there. driveFiles collects each uploaded
 * folder's listing per album. The restore button passes the same payment check, then tells
 * VaultTaskNotifier to start Drive and returns to MainActivity.
 */
package com.elravan.gallerylock.googleDrive;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elravan.gallerylock.AdvancedActivity;
import com.elravan.gallerylock.App;
import com.elravan.gallerylock.MainActivity;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.adapter.DriveAdapter;
import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.database.VaultDatabaseHelper;
import com.elravan.gallerylock.dialog.PayDialog;
import com.elravan.gallerylock.googleDrive.drive.GoogleDriveUtils;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.PayHelper;
import com.elravan.gallerylock.tool.d.VaultTaskNotifier;
import com.elravan.gallerylock.tool.layoutmanager.WrapContentLinearLayoutManager;
import com.elravan.gallerylock.tool.store.PreferenceStore;
import com.elravan.gallerylock.util.AppUtils;
import com.elravan.gallerylock.view.CircleProgress;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Drive backup screen: one row per album, whose upload copies the album's vault files into a
 * Drive folder named after it; restore hands on to the vault home (MainActivity).
 */
public class GoogleDriveDataListActivity extends BaseActivity implements View.OnClickListener,
        DriveAdapter.UploadListener {
    private DriveAdapter adapter;
    /**
     * Row order: stored keys first, then folders first seen in table_vault, in row order.
     */
    private ArrayList<String> keys = new ArrayList<>();
    /**
     * Handed to the adapter once in loadAlbums; uploadTo later adds to driveFiles without calling
     * setData again.
     */
    private Map<String, ArrayList<VaultItem>> albums = new HashMap<>();
    private Map<String, ArrayList<Metadata>> driveFiles = new HashMap<>();
    /** The upload asked for before the Drive client was connected. */
    private Runnable pendingUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_list);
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
        find(R.id.back).setOnClickListener(this);
        find(R.id.restore).setOnClickListener(this);
        RecyclerView recyclerView = find(R.id.recycleView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        adapter = new DriveAdapter(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        loadAlbums();
    }

    /**
     * Every album the user has (the stored "keys" and the folders of table_vault), except the
     * recycle bin, with its vault items.
     */
    private void loadAlbums() {
        ArrayList<String> storedKeys = (ArrayList<String>) PreferenceStore.getInstance(this).get("keys");
        if (storedKeys != null) {
            keys.addAll(storedKeys);
        }
        VaultDatabaseHelper dbHelper = App.getDbHelper(this);
        SQLiteDatabase database = App.getDatabase(this);
        if (!dbHelper.tableExists(database, "table_vault")) {
            dbHelper.createMediaTable(database, "table_vault");
        }
        for (VaultItem item : dbHelper.getMediaItems(database, "table_vault")) {
            // Groups rows by folder; a stored key with no rows gets no entry in albums.
            if (!albums.containsKey(item.folder)) {
                albums.put(item.folder, new ArrayList<VaultItem>());
                if (!keys.contains(item.folder)) {
                    keys.add(item.folder);
                }
            }
            albums.get(item.folder).add(item);
        }
        // Removed after both sources are merged, so the recycle bin is dropped whichever source
        // listed it.
        keys.remove("recycleBin");
        adapter.setData(keys, albums, driveFiles);
    }

    /**
     * Days left of the 7-day trial that starts at "driveTryTime".
     */
    public int getTryOutDay(Context context) {
        long time = (long) AppUtils.getSharedValue(context, "driveTryTime", -1L);
        // The first call stores the current time, so the trial starts the first time it is
        // checked.
        if (time == -1) {
            time = System.currentTimeMillis();
            AppUtils.saveSharedValue(context, "driveTryTime", time);
        }
        // Seven minus AppUtils.daysSince: 3 days since the start gives 4, and 9 days gives -2.
        return (int) (7 - AppUtils.daysSince(time));
    }

    /**
     * With the trial over and unpaid, shows PayDialog and answers true.
     */
    private boolean askPayment() {
        // Lets the action go on when paid or when AppUtils.isOutOfRange rejects the days left;
        // because of the short circuit, the trial start is never recorded for a paid user.
        if (PayHelper.isPaid(this) || !AppUtils.isOutOfRange(getTryOutDay(this))) {
            return false;
        }
        // show() returns the dialog, so the listener is set after it appears; paying opens
        // AdvancedActivity with the "TAG" extra.
        new PayDialog(this).show().setListener(new PayDialog.Listener() {
            @Override
            public void onPay() {
                startActivity(new Intent(GoogleDriveDataListActivity.this, AdvancedActivity.class).putExtra("TAG", "tag"));
            }
        });
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.restore:
                if (!askPayment()) {
                    VaultTaskNotifier.getInstance().notifyStartGoogleDrive();
                    // With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task is brought
                    // forward and the activities above it are finished, rather than a second one
                    // being started.
                    startActivity(new Intent(this, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
                break;
        }
    }

    @Override
    public void onUpLoad(final ArrayList<VaultItem> items, final String key, int position, final CircleProgress progress,
                         final ImageView icon, TextView textView) {
        // An empty or null album does nothing, and only then is payment checked.
        if (items == null || items.isEmpty() || askPayment()) {
            return;
        }
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            upload(mGoogleApiClient, items, key, progress, icon);
            return;
        }
        // Only one pending upload is kept, so a later request replaces an earlier one; the
        // Runnable reads mGoogleApiClient when it runs, after connection.
        pendingUpload = new Runnable() {
            @Override
            public void run() {
                upload(mGoogleApiClient, items, key, progress, icon);
            }
        };
        showAccountChooseDialog();
    }

    @Override
    protected void onDriveConnected(Bundle bundle) {
        super.onDriveConnected(bundle);
        cancelProgressDialog();
        if (pendingUpload != null) {
            // Runs once and is then cleared, so a later reconnect does not repeat the upload.
            pendingUpload.run();
            pendingUpload = null;
        }
    }

    /**
     * Finds or creates the album's folder in the Drive's root, then uploads the items not there yet.
     */
    private void upload(final GoogleApiClient client, final ArrayList<VaultItem> items, final String key,
                        final CircleProgress progress, ImageView icon) {
        icon.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // The maximum is the item count, and progress counts the items handled so far.
        progress.setMaxProgress(items.size());
        progress.setProgress(0);
        GoogleDriveUtils.listFilesAsMap(client, Drive.DriveApi.getRootFolder(client).getDriveId(),
                new GoogleDriveUtils.MetadataMapCallback() {
                    @Override
                    public void onFilesMapped(Map<String, Metadata> files) {
                        // An entry under the album key that is a folder is reused; otherwise a
                        // folder named after the key is created.
                        Metadata folder = files.get(key);
                        GoogleDriveUtils.FolderCallback callback = new GoogleDriveUtils.FolderCallback() {
                            @Override
                            public void onFolderReady(DriveId folderId) {
                                // A null folder id ends the upload with no further work.
                                if (folderId != null) {
                                    uploadTo(client, folderId, items, key, progress);
                                }
                            }
                        };
                        if (folder != null && folder.isFolder()) {
                            callback.onFolderReady(folder.getDriveId());
                        } else {
                            GoogleDriveUtils.createDriveFolder(client, key, callback);
                        }
                    }
                });
    }

    private void uploadTo(final GoogleApiClient client, final DriveId folderId, final ArrayList<VaultItem> items,
                          String key, final CircleProgress progress) {
        GoogleDriveUtils.listFilesAsList(client, folderId, new GoogleDriveUtils.MetadataListCallback() {
            @Override
            public void onFilesListed(ArrayList<Metadata> files) {
                // Stores the folder's listing for this album before the uploads begin.
                driveFiles.put(key, files);
                // A file is already there when one carries its original path as description.
                Set<String> uploaded = new HashSet<>();
                for (Metadata file : files) {
                    uploaded.add(file.getDescription());
                }
                // The uploads begin at the first item.
                uploadNext(client, folderId, items, 0, uploaded, progress);
            }
        });
    }

    /**
     * Uploads the items one after another from index; the progress reaches its maximum at the end.
     * A failed file is left for the next upload.
     */
    private void uploadNext(final GoogleApiClient client, final DriveId folderId, final ArrayList<VaultItem> items,
                            final int index, final Set<String> uploaded, final CircleProgress progress) {
        // Set before the bounds check, so the last call sets progress to the item count, e.g. 5 of
        // 5.
        progress.setProgress(index);
        if (index >= items.size()) {
            return;
        }
        // An item whose original path already appears as a description is skipped.
        if (uploaded.contains(items.get(index).path)) {
            uploadNext(client, folderId, items, index + 1, uploaded, progress);
            return;
        }
        GoogleDriveUtils.uploadFile(client, folderId, items.get(index), new GoogleDriveUtils.BooleanCallback() {
            @Override
            public void onComplete(boolean result) {
                // The next item follows whatever the result, so one failure does not stop the
                // rest.
                uploadNext(client, folderId, items, index + 1, uploaded, progress);
            }
        });
    }
}
