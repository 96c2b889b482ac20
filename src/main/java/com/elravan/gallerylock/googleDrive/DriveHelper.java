/*
 * Restores a file from Google Drive into the vault in two steps: openFilePicker starts Drive's
 * file picker with request code 1500, and the caller passes the picked DriveId to downloadFile.
 * downloadFile reads the file's metadata to work out its original path, stops with onDuplicate
 * when table_vault already holds that path, opens the contents read-only and copies them on a
 * worker thread through save. save picks the vault type from the extension, writes a new vault
 * file, adds its table_vault row and puts the item at the head of the album's list. The listener
 * hears success or failure back on the UI thread.
 */
package com.elravan.gallerylock.googleDrive;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.recycle.bin.MediaFile;
import com.elravan.gallerylock.App;
import com.elravan.gallerylock.database.VaultDatabaseHelper;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.store.PreferenceStore;
import com.elravan.gallerylock.util.AppUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Restores a file from Google Drive into the vault: the picker (request 1500) chooses it, then
 * downloadFile copies it into .safeBox with a table_vault row in the album.
 */
public class DriveHelper {

    /**
     * The caller's onActivityResult must match this code to recognise the picker's answer.
     */
    public static final int REQUEST_CODE_OPENER = 1500;

    /**
     * The picker answers the activity's onActivityResult with the DriveId in "response_drive_id".
     */
    public static void openFilePicker(Activity activity, GoogleApiClient client) {
        activity.startActivityForResult(Drive.DriveApi.newOpenFileActivityBuilder().build(client), REQUEST_CODE_OPENER);
    }

    /**
     * The item's original path is the Drive file's description, as GoogleDriveUtils.uploadFile
     * writes it, else a path in Restore/ after its title; a path already in the vault is a
     * duplicate. The listener hears the outcome on the main thread.
     */
    public static void downloadFile(final Activity activity, final GoogleApiClient client, final DriveId driveId,
                                    final String albumKey, final DownloadListener listener) {
        final DriveFile driveFile = driveId.asDriveFile();
        driveFile.getMetadata(client).setResultCallback(new ResultCallback<DriveResource.MetadataResult>() {
            @Override
            public void onResult(DriveResource.MetadataResult result) {
                if (!result.getStatus().isSuccess()) {
                    listener.onFailed();
                    return;
                }
                Metadata metadata = result.getMetadata();
                // A description holds the original path; without one, a title such as "a.jpg"
                // gives the storage path plus "Restore/a.jpg".
                final String path = TextUtils.isEmpty(metadata.getDescription())
                        ? AppUtils.getStoragePath() + "Restore/" + metadata.getTitle() : metadata.getDescription();
                VaultDatabaseHelper dbHelper = App.getDbHelper(activity);
                SQLiteDatabase database = App.getDatabase(activity);
                // The table is created on first use, so the duplicate check below always has a
                // table to query.
                if (!dbHelper.tableExists(database, "table_vault")) {
                    dbHelper.createMediaTable(database, "table_vault");
                }
                // Duplicates are found by original path alone, before any bytes are downloaded.
                if (dbHelper.containsPath(database, "table_vault", path)) {
                    listener.onDuplicate();
                    return;
                }
                driveFile.open(client, DriveFile.MODE_READ_ONLY).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(final DriveApi.DriveContentsResult result) {
                        if (!result.getStatus().isSuccess()) {
                            listener.onFailed();
                            return;
                        }
                        // The copy runs off the main thread, and the result goes back through
                        // runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final boolean saved = save(activity, result, path, albumKey);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (saved) {
                                            listener.onDownloaded();
                                        } else {
                                            listener.onFailed();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }
        });
    }

    /**
     * Writes the contents to a new vault file named as an import names it, and records it.
     */
    private static boolean save(Activity activity, DriveApi.DriveContentsResult result, String path, String albumKey) {
        // Each download gets a new name in .safeBox, built from the md5 of a fresh random
        // 16-character string.
        String encryptPath = AppUtils.getStoragePath() + "picture/.safeBox/!!!Calculator_file!!!_"
                + AppUtils.md5Hash(AppUtils.generateRandomString(16));
        MediaFile.MediaFileType fileType = MediaFile.getFileType(path);
        String type = "picture";
        // Video is recognised by the MediaFile extension table and gif by suffix; every other
        // file, including unknown extensions and audio, is stored as "picture". The video and gif
        // types also append their type word to the file name.
        if (fileType != null && MediaFile.isVideoFileType(fileType.fileType)) {
            type = "video";
            encryptPath = encryptPath + "video";
        } else if (path.toLowerCase().endsWith(".gif")) {
            type = "gif";
            encryptPath = encryptPath + "gif";
        }
        File file = new File(encryptPath);
        // Creates .safeBox and its parents when they are missing, so the output stream can open.
        file.getParentFile().mkdirs();
        try (InputStream in = result.getDriveContents().getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[2048];
            int count;
            // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy deletes the partial file and returns before any row or list entry is
            // made.
            file.delete();
            return false;
        }
        // Width and height are stored as 0 because the file is not measured, and the parent of the
        // original path is recorded with it.
        VaultItem item = new VaultItem(path, new File(path).getParent(), 0, 0, encryptPath, type,
                System.currentTimeMillis(), "0", albumKey);
        App.getDbHelper(activity).addMediaItem(App.getDatabase(activity), "table_vault", item);
        ArrayList<VaultItem> items = (ArrayList<VaultItem>) PreferenceStore.getInstance(activity).get(albumKey);
        // Null when the album has no stored list yet; the item then starts a new list.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(0, item);
        PreferenceStore.getInstance(activity).put(albumKey, items);
        return true;
    }

    public interface DownloadListener {
        void onDownloaded();

        void onFailed();

        void onDuplicate();
    }
}
