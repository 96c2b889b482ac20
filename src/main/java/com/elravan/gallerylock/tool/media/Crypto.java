/*
 * Moves or copies gallery media into a hidden safe-box folder under the storage path and records
 * each item as a row in the "table_vault" database table, and takes vault items back out to their
 * original path or into a recycle bin. The import methods build a hash-based target name, call
 * FileOperation to move or copy the file, then add a VaultItem row; the progress variants also
 * prepend the item to a list cached in PreferenceStore under the type key. The long-running
 * variants share global state through AppUtils: they set a task-running flag at the start and poll
 * an enabled flag after each item so a stop can end the loop. They report completion or stop
 * through ObserverDispatcher. On IllegalStateException the item in flight is put back through
 * restoreOriginal or moveBackToVault.
 */
package com.elravan.gallerylock.tool.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.recycle.bin.ImageInfo;
import com.android.recycle.bin.RecycleBinManager;
import com.elravan.gallerylock.App;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.ShareActivity;
import com.elravan.gallerylock.database.VaultDatabaseHelper;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.d.GalleryChangeNotifier;
import com.elravan.gallerylock.tool.d.ObserverDispatcher;
import com.elravan.gallerylock.tool.store.PreferenceStore;
import com.elravan.gallerylock.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The service holds no state and all work is in static methods that take a Context, so callers use
 * it as a utility without starting or binding it.
 */
public class Crypto extends Service {
    /**
     * Moves each item into the vault with no pause and no byte progress, and reports each finished
     * item's position to itemProgressListener. indexOf returns the first equal element, so a
     * duplicate entry reports the earlier position. Nothing is returned and no ObserverDispatcher
     * call is made, so the caller learns of the end only when the call returns.
     */
    public static void encryptFiles(Context context, ArrayList<MediaItem> mediaItems, String type, ShareActivity.ImportTask importTask, ShareActivity.ImportListener itemProgressListener) {
        // A null context or list, or an empty type, returns at once without a toast; only a
        // missing storage path shows one.
        if (context != null && mediaItems != null) {
            if (!TextUtils.isEmpty(type)) {
                String storagePath = AppUtils.getStoragePath();
                if (TextUtils.isEmpty(storagePath)) {
                    Toast.makeText(context, R.string.noSDCard, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The storage path is joined directly to the relative folder, so it has to end
                // with a separator for the vault to land inside it.
                String safeBoxPath = storagePath + "picture/.safeBox/";
                File file = new File(safeBoxPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                FileOperation instance = FileOperation.getInstance();
                VaultDatabaseHelper dbHelper = App.getDbHelper(context);
                SQLiteDatabase database = App.getDatabase(context);
                if (dbHelper != null && database != null) {
                    // The table is created lazily, so the first import on a fresh database works
                    // without a separate setup step.
                    if (!dbHelper.tableExists(database, "table_vault")) {
                        dbHelper.createMediaTable(database, "table_vault");
                    }
                    String vaultPath = "";
                    VaultItem vaultItem = null;
                    try {
                        Iterator<MediaItem> it = mediaItems.iterator();
                        while (it.hasNext()) {
                            MediaItem next = it.next();
                            // Cancellation is checked before each item. Items moved before the
                            // cancel stay in the vault with their rows, and the listener gets no
                            // further call.
                            if (importTask != null) {
                                if (importTask.isCancelled()) {
                                    return;
                                }
                            }
                            vaultPath = "";
                            // A random 16-character string is hashed to give each vault file an
                            // unrelated name. If the hash comes back empty, the original file name
                            // is used instead, so two sources with the same name would target the
                            // same vault path.
                            String md5Hash = AppUtils.md5Hash(AppUtils.generateRandomString(16));
                            if (TextUtils.isEmpty(md5Hash)) {
                                vaultPath = safeBoxPath + "!!!Calculator_file!!!_" + new File(next.path).getName();
                            } else {
                                vaultPath = safeBoxPath + "!!!Calculator_file!!!_" + md5Hash;
                            }
                            String mediaType;
                            // The type is kept as a suffix glued to the name with no dot: a video
                            // becomes ".../!!!Calculator_file!!!_<hash>video", a gif ends in
                            // "gif", and a picture gets no suffix. importHistoryFiles reads the
                            // type back from these substrings.
                            if (next.isVideo) {
                                vaultPath = vaultPath + "video";
                                mediaType = "video";
                            } else if (next.isGif) {
                                vaultPath = vaultPath + "gif";
                                mediaType = "gif";
                            } else {
                                mediaType = "picture";
                            }
                            // The row is inserted only when the move reports success. A failed
                            // move leaves the source in place and unrecorded, yet the item is
                            // still reported as done below.
                            if (instance.moveFile(context, next.path, vaultPath, null, 0, 0, "")) {
                                // Restores later read the vault location from encryptPath and the
                                // destination from path, which hold the fifth and first arguments
                                // here. This variant keeps the item's own date, while the progress
                                // variants stamp the current time.
                                vaultItem = new VaultItem(next.path, new File(next.path).getParentFile().getAbsolutePath(), next.width, next.height, vaultPath, mediaType, next.date, "0", type);
                                dbHelper.addMediaItem(database, "table_vault", vaultItem);
                            }
                            if (itemProgressListener != null) {
                                itemProgressListener.onItemDone(mediaItems.indexOf(next));
                            }
                        }
                    } catch (IllegalStateException e) {
                        // vaultItem and vaultPath hold the last item that was inserted and the
                        // target path of the item being processed. They can belong to different
                        // items when the failing item never reached the insert. On the first item
                        // vaultItem is still null, and restoreOriginal only logs the exception it
                        // gets.
                        restoreOriginal(context, vaultItem, vaultPath);
                    } catch (NullPointerException e2) {
                        // A NullPointerException ends the loop without any rollback. Items already
                        // moved stay in the vault with their rows.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Moves each item of inputList into the vault. Each success is removed from mediaItems, and
     * that same list is returned so the caller can drop hidden items from its view. FileOperation
     * gets the item index, totalCount and name so percentListener can show overall progress. After
     * every item the stored list is saved and a gallery change is announced, so observers stay
     * current while the loop runs.
     */
    public static ArrayList<MediaItem> encryptFilesWithProgress(Context context, ArrayList<MediaItem> mediaItems, ArrayList<MediaItem> inputList, String type, PercentListener percentListener, int totalCount) {
        // The task-running flag is cleared on every exit path except a user stop, where the method
        // returns early after notifyDestroy.
        AppUtils.setTaskRunning(true);
        // An empty or null input ends the task at once and reports 0 visible items for this type
        // instead of a finish event.
        if (inputList == null || inputList.isEmpty()) {
            AppUtils.setTaskRunning(false);
            ObserverDispatcher.getInstance().notifyVisible(0, type);
            return mediaItems;
        }
        String storagePath = AppUtils.getStoragePath();
        if (TextUtils.isEmpty(storagePath)) {
            Toast.makeText(context, R.string.noSDCard, Toast.LENGTH_SHORT).show();
            AppUtils.setTaskRunning(false);
            ObserverDispatcher.getInstance().notifyVisible(0, type);
            return mediaItems;
        }
        String safeBoxPath = storagePath + "picture/.safeBox/";
        File file = new File(safeBoxPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        FileOperation instance = FileOperation.getInstance();
        VaultDatabaseHelper dbHelper = App.getDbHelper(context);
        SQLiteDatabase database = App.getDatabase(context);
        if (dbHelper == null || database == null) {
            AppUtils.setTaskRunning(false);
            ObserverDispatcher.getInstance().notifyVisible(0, type);
            return mediaItems;
        }
        if (!dbHelper.tableExists(database, "table_vault")) {
            dbHelper.createMediaTable(database, "table_vault");
        }
        String vaultPath = "";
        VaultItem vaultItem = null;
        // The cached list for this type is loaded once and grown in memory. A missing entry starts
        // an empty list, so the first import creates the entry.
        ArrayList storedItems = (ArrayList) PreferenceStore.getInstance(context).get(type);
        if (storedItems == null) {
            storedItems = new ArrayList();
        }
        try {
            // Spread a total delay of about three seconds across all items
            int delay = 3000 / inputList.size();
            for (int i = 0; i < inputList.size(); i++) {
                try {
                    // With 4 items the delay is 750 ms each, 3 s in total. Above 3000 items the
                    // integer division gives 0, so there is no pause.
                    Thread.sleep(delay);
                } catch (InterruptedException e2) {
                    // An interrupt only cuts this pause short; the item is still processed.
                    e2.printStackTrace();
                }
                vaultPath = "";
                String md5Hash = AppUtils.md5Hash(AppUtils.generateRandomString(16));
                MediaItem mediaItem = inputList.get(i);
                if (TextUtils.isEmpty(md5Hash)) {
                    vaultPath = safeBoxPath + "!!!Calculator_file!!!_" + new File(mediaItem.path).getName();
                } else {
                    vaultPath = safeBoxPath + "!!!Calculator_file!!!_" + md5Hash;
                }
                String mediaType;
                if (mediaItem.isVideo) {
                    vaultPath = vaultPath + "video";
                    mediaType = "video";
                } else if (mediaItem.isGif) {
                    vaultPath = vaultPath + "gif";
                    mediaType = "gif";
                } else {
                    mediaType = "picture";
                }
                if (instance.moveFile(context, mediaItem.path, vaultPath, percentListener, i, totalCount, mediaItem.name)) {
                    // remove(Object) drops the first element equal to this item, so the returned
                    // list shrinks only for successful moves.
                    mediaItems.remove(mediaItem);
                    vaultItem = new VaultItem(mediaItem.path, new File(mediaItem.path).getParentFile().getAbsolutePath(), mediaItem.width, mediaItem.height, vaultPath, mediaType, System.currentTimeMillis(), "0", type);
                    dbHelper.addMediaItem(database, "table_vault", vaultItem);
                    // New entries go to index 0, so the stored list runs newest first.
                    storedItems.add(0, vaultItem);
                }
                // The list is saved after every item, even a failed one, so an early stop or
                // exception leaves the store matching what was actually moved.
                PreferenceStore.getInstance(context).put(type, storedItems);
                GalleryChangeNotifier.getInstance().notifyGalleryChange(type);
                // The flag is read after every move, so stopping takes effect between items. It is
                // set back to true before returning, so the next run starts enabled. The
                // preference list already holds every item finished before the stop, this one too.
                if (!AppUtils.getEnabled()) {
                    ObserverDispatcher.getInstance().notifyDestroy();
                    AppUtils.setEnabled(true);
                    return mediaItems;
                }
            }
        } catch (IllegalStateException e) {
            // After the rollback, control falls through to the normal end, so the task flag is
            // cleared and a finish event is still sent.
            restoreOriginal(context, vaultItem, vaultPath);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        AppUtils.setTaskRunning(false);
        // The whole inputList is passed, including items whose move failed.
        ObserverDispatcher.getInstance().notifyFinishInput(inputList);
        return mediaItems;
    }

    /**
     * Same flow as encryptFilesWithProgress, but each file is copied, so the originals stay where
     * they are until a later step deletes them. Successful items are still removed from the
     * returned mediaItems.
     */
    public static ArrayList<MediaItem> encryptFilesWithDelay(Context context, ArrayList<MediaItem> mediaItems, ArrayList<MediaItem> inputList, String type, PercentListener percentListener, int totalCount) {
        AppUtils.setTaskRunning(true);
        if (inputList == null || inputList.isEmpty()) {
            AppUtils.setTaskRunning(false);
            ObserverDispatcher.getInstance().notifyVisible(0, type);
            return mediaItems;
        }
        String storagePath = AppUtils.getStoragePath();
        if (TextUtils.isEmpty(storagePath)) {
            Toast.makeText(context, R.string.noSDCard, Toast.LENGTH_SHORT).show();
            AppUtils.setTaskRunning(false);
            ObserverDispatcher.getInstance().notifyVisible(0, type);
            return mediaItems;
        }
        String safeBoxPath = storagePath + "picture/.safeBox/";
        File file = new File(safeBoxPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        FileOperation instance = FileOperation.getInstance();
        VaultDatabaseHelper dbHelper = App.getDbHelper(context);
        SQLiteDatabase database = App.getDatabase(context);
        if (dbHelper == null || database == null) {
            AppUtils.setTaskRunning(false);
            ObserverDispatcher.getInstance().notifyVisible(0, type);
            return mediaItems;
        }
        if (!dbHelper.tableExists(database, "table_vault")) {
            dbHelper.createMediaTable(database, "table_vault");
        }
        String vaultPath = "";
        VaultItem vaultItem = null;
        ArrayList storedItems = (ArrayList) PreferenceStore.getInstance(context).get(type);
        if (storedItems == null) {
            storedItems = new ArrayList();
        }
        // Collects only the items whose copy succeeded. It is the list handed to
        // notifyFinishInput, on the normal path and after a caught exception alike.
        ArrayList<MediaItem> copied = new ArrayList<>();
        try {
            // Spread a total delay of about three seconds across all items
            int delay = 3000 / inputList.size();
            for (int i = 0; i < inputList.size(); i++) {
                try {
                    // The pause is the same 3000 ms split across items, so 6 items wait 500 ms
                    // each.
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                }
                vaultPath = "";
                String md5Hash = AppUtils.md5Hash(AppUtils.generateRandomString(16));
                MediaItem mediaItem = inputList.get(i);
                if (TextUtils.isEmpty(md5Hash)) {
                    vaultPath = safeBoxPath + "!!!Calculator_file!!!_" + new File(mediaItem.path).getName();
                } else {
                    vaultPath = safeBoxPath + "!!!Calculator_file!!!_" + md5Hash;
                }
                String mediaType;
                if (mediaItem.isVideo) {
                    vaultPath = vaultPath + "video";
                    mediaType = "video";
                } else if (mediaItem.isGif) {
                    vaultPath = vaultPath + "gif";
                    mediaType = "gif";
                } else {
                    mediaType = "picture";
                }
                // Unlike encryptFilesWithProgress, this copies instead of moving and hands on only the copied items.
                if (instance.copyFile(context, mediaItem.path, vaultPath, percentListener, i, totalCount, mediaItem.name)) {
                    mediaItems.remove(mediaItem);
                    copied.add(mediaItem);
                    vaultItem = new VaultItem(mediaItem.path, new File(mediaItem.path).getParentFile().getAbsolutePath(), mediaItem.width, mediaItem.height, vaultPath, mediaType, System.currentTimeMillis(), "0", type);
                    dbHelper.addMediaItem(database, "table_vault", vaultItem);
                    storedItems.add(0, vaultItem);
                }
                PreferenceStore.getInstance(context).put(type, storedItems);
                GalleryChangeNotifier.getInstance().notifyGalleryChange(type);
                // Stopping is checked after each copy is recorded. The flag is reset before the
                // destroy notification and the return, so a later run is not stopped at once.
                if (!AppUtils.getEnabled()) {
                    AppUtils.setEnabled(true);
                    ObserverDispatcher.getInstance().notifyDestroy();
                    return mediaItems;
                }
            }
        } catch (IllegalStateException e6) {
            // restoreOriginal copies the vault file back over the original path. Since the
            // original was not moved here, this writes it in place and then deletes the vault
            // copy.
            restoreOriginal(context, vaultItem, vaultPath);
        } catch (NullPointerException e7) {
            e7.printStackTrace();
        }
        AppUtils.setTaskRunning(false);
        // Only the items that reached the vault are handed on, so "delete originals" spares the rest.
        ObserverDispatcher.getInstance().notifyFinishInput(copied);
        return mediaItems;
    }

    // Copies the encrypted file back to the item's original path, deletes it and rescans the original
    private static void restoreOriginal(Context context, VaultItem vaultItem, String vaultPath) {
        // Every failure is caught and only printed, so a failed rollback never reaches the caller.
        try {
            FileOperation instance = FileOperation.getInstance();
            instance.copyWithProgress(vaultPath, vaultItem.path, true, null, 0, 1, "");
            instance.deleteRecursively(new File(vaultPath));
            // The original path is handed to scanFiles so the restored file is indexed again.
            instance.scanFiles(context, new String[]{vaultItem.path}, null, null);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Deletes the file at each item's original path in list order. An IllegalStateException or
     * NullPointerException stops the loop at that item and the rest are left alone. listener is
     * not passed on, so no progress is reported.
     */
    public static void removeFromMediaStore(Context context, ArrayList<MediaItem> inputList, PercentListener listener) {
        if (inputList != null) {
            FileOperation instance = FileOperation.getInstance();
            try {
                int i = 0;
                while (i < inputList.size()) {
                    instance.deleteFile(context, inputList.get(i).path);
                    i++;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Sends each vault item in outputList to the recycle bin and returns inputList with the
     * handled items removed. For each item with a file present, a recycle-bin entry is added
     * first, and its row id names the backup file. The vault file is then moved there through
     * restoreFile. A missing vault file counts as success, so only its stale row is dropped.
     */
    public static ArrayList<VaultItem> moveToRecycleBin(Context context, ArrayList<VaultItem> inputList, ArrayList<VaultItem> outputList) {
        // A null selection returns inputList unchanged. An empty one just loops zero times.
        if (outputList == null) {
            return inputList;
        }
        if (TextUtils.isEmpty(AppUtils.getStoragePath())) {
            Toast.makeText(context, R.string.noSDCard, Toast.LENGTH_SHORT).show();
            return inputList;
        }
        FileOperation instance = FileOperation.getInstance();
        VaultDatabaseHelper dbHelper = App.getDbHelper(context);
        SQLiteDatabase database = App.getDatabase(context);
        if (dbHelper == null || database == null) {
            return inputList;
        }
        VaultItem vaultItem = null;
        try {
            Iterator<VaultItem> it = outputList.iterator();
            while (it.hasNext()) {
                vaultItem = it.next();
                // ImageInfo carries the vault path, its file name and the item type. It is needed
                // below to undo the bin entry if the move fails.
                ImageInfo imageInfo = new ImageInfo(vaultItem.encryptPath, 0L, new File(vaultItem.encryptPath).getName(), 0L, vaultItem.type);
                boolean restoreFile;
                if (new File(vaultItem.encryptPath).exists()) {
                    String dateString = RecycleBinManager.getInstance(context).getDateString();
                    Log.e("Crypto_recyclerTime", "recyclerTime:" + dateString);
                    long addItem = RecycleBinManager.getInstance(context).addItem(vaultItem.path, dateString, imageInfo.fileType);
                    Log.e("Crypto_rowId", "rowId:" + addItem);
                    // A negative row id means the bin entry was not stored. The whole call then
                    // returns, keeping changes already made to earlier items and leaving the rest
                    // untouched.
                    if (addItem < 0L) {
                        Log.e("Crypto_rowId", "rowId < 0");
                        return inputList;
                    }
                    imageInfo.rowId = addItem;
                    // With row id 12 the target is "<backup dir for dateString>/img_12". The row
                    // id keeps targets distinct for items binned under the same date string.
                    String destDic = RecycleBinManager.getInstance(context).getBackupDir(dateString) + "/img_" + addItem;
                    Log.e("Crypto_destDic", "destDic:" + destDic);
                    restoreFile = instance.restoreFile(context, vaultItem.encryptPath, destDic, 1, 1, "", null);
                    Log.e("Crypto", "vault.encryptPath:" + vaultItem.encryptPath);
                    Log.e("Crypto", "vault.path:" + vaultItem.path);
                } else {
                    restoreFile = true;
                }
                // Only a successful move drops the vault row and the in-memory entry, so a failed
                // item stays visible in the vault.
                if (restoreFile) {
                    dbHelper.deleteMediaItem(database, "table_vault", vaultItem);
                    inputList.remove(vaultItem);
                } else {
                    // On failure the bin entry added above is deleted again, so the bin lists no
                    // file it does not hold.
                    RecycleBinManager.getInstance(context).deleteItem(imageInfo);
                }
            }
        } catch (IllegalStateException e) {
            // This runs for the item being processed when the exception was thrown.
            // moveBackToVault moves the file from vault.path to encryptPath.
            moveBackToVault(context, vaultItem);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return inputList;
    }

    /**
     * Restores each selected vault item to its original path with progress, removing its row and
     * its entry in inputList on success. The updated list is saved under type and an output change
     * is announced after every item. A stop or the end of the loop clears the task flag and
     * notifies listeners. On a stop, only notifyDestroy is sent and the flag is left set.
     */
    public static ArrayList<VaultItem> restoreVaultItems(Context context, ArrayList<VaultItem> inputList, ArrayList<VaultItem> outputList, PercentListener listener, String type) {
        AppUtils.setTaskRunning(true);
        // An empty selection ends the task and reports 0 visible items before any storage check.
        if (outputList == null || outputList.isEmpty()) {
            AppUtils.setTaskRunning(false);
            ObserverDispatcher.getInstance().notifyVisible(0, type);
            return inputList;
        } else if (TextUtils.isEmpty(AppUtils.getStoragePath())) {
            AppUtils.setTaskRunning(false);
            ObserverDispatcher.getInstance().notifyVisible(0, type);
            Toast.makeText(context, R.string.noSDCard, Toast.LENGTH_SHORT).show();
            return inputList;
        } else {
            FileOperation instance = FileOperation.getInstance();
            VaultDatabaseHelper dbHelper = App.getDbHelper(context);
            SQLiteDatabase database = App.getDatabase(context);
            if (dbHelper == null || database == null) {
                AppUtils.setTaskRunning(false);
                ObserverDispatcher.getInstance().notifyVisible(0, type);
                return inputList;
            }
            VaultItem vaultItem = null;
            try {
                // Spread a total delay of about three seconds across all items
                int delay = 3000 / outputList.size();
                for (int i = 0; i < outputList.size(); i++) {
                    try {
                        // For 5 items the pause is 600 ms each. Beyond 3000 items it is 0.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                    }
                    vaultItem = outputList.get(i);
                    boolean restored;
                    if (new File(vaultItem.encryptPath).exists()) {
                        // Progress is reported as i of outputList.size(), and the original path is
                        // passed as the item name for the listener.
                        restored = instance.restoreFile(context, vaultItem.encryptPath, vaultItem.path, i, outputList.size(), vaultItem.path, listener);
                    } else {
                        // A vault file that no longer exists counts as restored, so its dangling
                        // row and list entry are cleared.
                        restored = true;
                    }
                    if (restored) {
                        dbHelper.deleteMediaItem(database, "table_vault", vaultItem);
                        inputList.remove(vaultItem);
                    }
                    // inputList is saved after every item, even when the restore failed, so the
                    // store reflects the current in-memory list.
                    PreferenceStore.getInstance(context).put(type, inputList);
                    GalleryChangeNotifier.getInstance().notifyOutputChange(type);
                    // A stop takes effect once the item just restored is out of the database and
                    // the stored list.
                    if (!AppUtils.getEnabled()) {
                        AppUtils.setEnabled(true);
                        ObserverDispatcher.getInstance().notifyDestroy();
                        return inputList;
                    }
                }
                AppUtils.setTaskRunning(false);
                ObserverDispatcher.getInstance().notifyFinishOutput();
                return inputList;
            } catch (IllegalStateException e4) {
                // The failed item's file is moved from its original path back to the vault. The
                // task is then finished normally with the items restored so far already removed.
                moveBackToVault(context, vaultItem);
                AppUtils.setTaskRunning(false);
                ObserverDispatcher.getInstance().notifyFinishOutput();
                return inputList;
            } catch (NullPointerException e5) {
                e5.printStackTrace();
                AppUtils.setTaskRunning(false);
                ObserverDispatcher.getInstance().notifyFinishOutput();
                return inputList;
            }
        }
    }

    /**
     * Restores each item's file to its original path and deletes its row on success. No progress,
     * stored list or observer notification is touched, so callers refresh their own views. A
     * missing vault file counts as restored and only its row goes.
     */
    public static void removeVaultRecords(Context context, ArrayList<VaultItem> items) {
        if (items != null) {
            if (TextUtils.isEmpty(AppUtils.getStoragePath())) {
                Toast.makeText(context, R.string.noSDCard, Toast.LENGTH_SHORT).show();
                return;
            }
            FileOperation instance = FileOperation.getInstance();
            VaultDatabaseHelper dbHelper = App.getDbHelper(context);
            SQLiteDatabase database = App.getDatabase(context);
            if (dbHelper != null && database != null) {
                VaultItem vaultItem = null;
                try {
                    Iterator<VaultItem> it = items.iterator();
                    while (it.hasNext()) {
                        vaultItem = it.next();
                        boolean restored = new File(vaultItem.encryptPath).exists()
                                ? instance.restoreFile(context, vaultItem.encryptPath, vaultItem.path, 1, 1, "", null)
                                : true;
                        if (restored) {
                            dbHelper.deleteMediaItem(database, "table_vault", vaultItem);
                        }
                    }
                } catch (IllegalStateException e) {
                    // The loop stops at the failing item. Later items keep both their files and
                    // their rows.
                    moveBackToVault(context, vaultItem);
                } catch (NullPointerException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves the file from the item's original path back to its vault path with no progress
     * listener. Every exception is caught and printed.
     */
    private static void moveBackToVault(Context context, VaultItem vaultItem) {
        try {
            FileOperation.getInstance().moveFile(context, vaultItem.path, vaultItem.encryptPath, null, 0, 0, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers files that already sit in a history location as vault rows without moving them.
     * Each file keeps its own path as the vault location and gets a made-up original path under
     * "<storage>/History/". The listener gets each index in order after its row is added.
     */
    public static void importHistoryFiles(Context context, ArrayList<String> filePaths, ItemProgressListener itemProgressListener) {
        if (filePaths != null) {
            String storagePath = AppUtils.getStoragePath();
            if (TextUtils.isEmpty(storagePath)) {
                Toast.makeText(context, R.string.noSDCard, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                String historyPath = storagePath + "History/";
                VaultDatabaseHelper dbHelper = App.getDbHelper(context);
                SQLiteDatabase database = App.getDatabase(context);
                // A null dbHelper or database throws NullPointerException here. The catch below
                // absorbs it, and nothing is imported.
                if (!dbHelper.tableExists(database, "table_vault")) {
                    dbHelper.createMediaTable(database, "table_vault");
                }
                for (int i = 0; i < filePaths.size(); i++) {
                    String filePath = filePaths.get(i);
                    String name = new File(filePath).getName();
                    String path;
                    String mediaType;
                    // The type is inferred from the name: "...video" gives "History/<name>.mp4"
                    // and type video, "...gif" gives ".gif", and anything else ".jpg" as a
                    // picture. "video" is tested first, so a name containing both words counts as
                    // a video.
                    if (name.contains("video")) {
                        path = historyPath + name + ".mp4";
                        mediaType = "video";
                    } else if (name.contains("gif")) {
                        path = historyPath + name + ".gif";
                        mediaType = "gif";
                    } else {
                        path = historyPath + name + ".jpg";
                        mediaType = "picture";
                    }
                    // Rows get a fixed 480×800 size, the current time and the category "main"
                    // whatever the real file is. The real file path goes in the vault-location
                    // slot.
                    dbHelper.addMediaItem(database, "table_vault", new VaultItem(path, historyPath, 480, 800, filePath, mediaType, System.currentTimeMillis(), "0", "main"));
                    if (itemProgressListener != null) {
                        itemProgressListener.onItemDone(i);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    /**
     * Callback for per-item completion with the item's index. importHistoryFiles uses it;
     * encryptFiles takes ShareActivity's listener type instead.
     */
    public interface ItemProgressListener {
        void onItemDone(int i);
    }

    /**
     * Passed through to FileOperation's move, copy and restore calls along with index and total
     * counts, which drive onProgress.
     */
    public interface PercentListener {
        void onProgress(double d);
    }
}
