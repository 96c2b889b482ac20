/*
 * Copies, moves, restores and deletes files and keeps the Android MediaStore in step with the
 * disk. copyFile, moveFile and restoreFile all run copyWithProgress, which streams the source in 1
 * KB chunks and reports progress to a Crypto.PercentListener and to the ObserverDispatcher
 * singleton. It stops early once AppUtils.getEnabled() turns false. Only a copy that returns true
 * lets moveFile or restoreFile delete the source. moveFile then removes the source's MediaStore
 * rows, while restoreFile has MediaScanner index the newly written file. One lazily created
 * instance is shared by all callers.
 */
package com.elravan.gallerylock.tool.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.util.Log;

import com.elravan.gallerylock.tool.d.ObserverDispatcher;
import com.elravan.gallerylock.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileOperation {

    private static FileOperation instance;

    /**
     * Checks the field once without locking and again under the class lock before creating the
     * only instance.
     */
    public static FileOperation getInstance() {
        if (instance == null) {
            synchronized (FileOperation.class) {
                if (instance == null) {
                    instance = new FileOperation();
                }
            }
        }
        return instance;
    }

    private FileOperation() {
    }

    /**
     * Returns true only when every byte was written; a stop or any exception, which is printed and
     * never thrown, gives false. unitProgress is added to this file's fraction, so with
     * unitProgress 2 the reported values run from just above 2.0 up to 3.0. totalCount and
     * fileName are only passed on to the dispatcher.
     */
    public boolean copyWithProgress(String sourcePath, String destPath, boolean changeExt, Crypto.PercentListener listener, int unitProgress, int totalCount, String fileName) {


        InputStream inputStream = null;
        OutputStream outputStream = null;
        File dstFile = null;

        try {

            dstFile = new File(destPath);
            if (!changeExt) {
                String destSdCardPath = AppUtils.getStoragePath();
                // targets outside the storage root are redirected into its Restore folder
                if (!destPath.startsWith(destSdCardPath)) {
                    String newPath = destSdCardPath + "Restore/";
                    dstFile = new File(newPath + dstFile.getName());
                }
            }

            // A destination with no parent directory makes getParentFile() null; the exception is
            // caught and false is returned.
            if (!dstFile.getParentFile().exists()) {
                dstFile.getParentFile().mkdirs();
            }

            // When the file already exists, createNewFile leaves it alone and the FileOutputStream
            // below truncates it, so an existing destination is overwritten.
            dstFile.createNewFile();
            outputStream = new FileOutputStream(dstFile);
            inputStream = new FileInputStream(new File(sourcePath));

            byte[] buffer = new byte[1024];
            int length;

            // Whole chunks rounded up, so a 2500-byte file gives 3.0 and the last chunk reports 1.0.
            double totalSize = Math.ceil(inputStream.available() / (double) buffer.length);
            // Limits reports to about ten per file. A 51,200-byte file gives totalSize 50 and
            // notifyStep 5, so progress is sent after every fifth chunk. totalSize above 10
            // implies at least 10 whole chunks, so notifyStep is never 0.
            int notifyStep = totalSize > 10 ? (inputStream.available() / buffer.length) / 10 : 1;
            int step = 1;

            while ((length = inputStream.read(buffer)) > 0) {
                // Checked before each chunk, so clearing the flag stops the copy within 1 KB and
                // returns false; the bytes already written stay in the destination.
                if (!AppUtils.getEnabled()) {
                    return false;
                }
                outputStream.write(buffer, 0, length);

                if (step % notifyStep == 0) {
                    double progress = (step / totalSize) + unitProgress;
                    // A null listener also suppresses the ObserverDispatcher update, not only the
                    // listener call.
                    if (listener != null) {
                        // Rounds to two decimals through a Locale.US format so the decimal
                        // separator is always a dot that parseDouble accepts.
                        listener.onProgress(Double.parseDouble(String.format(Locale.US, "%.2f", progress)));
                        ObserverDispatcher.getInstance().notifyDataUpdate(totalCount, Double.parseDouble(String.format(Locale.US, "%.2f", progress)), fileName);
                    }
                }
                step++;
            }
            inputStream.close();
            outputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes both streams on a stop or an error too; closing again after success is harmless.
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean moveFile(Context context, String srcFile, String destFile, Crypto.PercentListener listener,
                            int unitProgress, int totalCount, String fileName) {

        // Passes changeExt true, so the destination is used as given and is never redirected into
        // Restore.
        boolean success = copyWithProgress(srcFile, destFile, true, listener, unitProgress, totalCount, fileName);
        if (success) {
            // The source and its MediaStore rows are removed only after the copy succeeded.
            deleteRecursively(new File(srcFile));
            removeImageFromMediaStore(context, srcFile);
            removeVideoFromMediaStore(context, srcFile);
            return true;
        } else {
            return false;
        }
    }

    public boolean copyFile(Context context, String srcFile, String destFile,
                            Crypto.PercentListener listener, int unitProgress, int totalCount, String fileName) {

        return copyWithProgress(srcFile, destFile, true, listener, unitProgress, totalCount, fileName);
    }

    /**
     * On success the source is deleted and the path actually written is scanned: destFile, or its
     * name in the Restore folder when destFile lies outside the storage root.
     */
    public boolean restoreFile(Context context, String srcFile, String destFile, int unitProgress, int totalCount, String fileName, Crypto.PercentListener listener) {

        boolean success = copyWithProgress(srcFile, destFile, false, listener, unitProgress, totalCount, fileName);
        if (success) {
            deleteRecursively(new File(srcFile));
            Log.e("FileOperation", "srcFile:" + srcFile);
            String written = destFile.startsWith(AppUtils.getStoragePath()) ? destFile : AppUtils.getStoragePath() + "Restore/" + new File(destFile).getName();
            scanFiles(context, new String[]{written}, null, null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The MediaStore rows are removed only when the file delete succeeds, so a file still on disk
     * stays indexed.
     */
    public void deleteFile(Context context, String filePath) {
        File file = new File(filePath);
        if (file.delete()) {
            removeImageFromMediaStore(context, filePath);
            removeVideoFromMediaStore(context, filePath);
        }
    }

    public void deleteRecursively(File file) {
        // Children are deleted first because a directory that still has entries cannot be deleted.
        // If listFiles() returns null, the directory itself is left untouched.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File child : files) {
                deleteRecursively(child);
            }
        } else {
            file.delete();
        }
        file.delete();
    }

    public void removeImageFromMediaStore(Context context, String path) {
        // Deletes the rows whose DATA column equals the path exactly, so a differently spelled
        // path to the same file matches nothing.
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{path});
    }

    public void removeVideoFromMediaStore(Context context, String path) {
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{path});
    }

    public void scanFiles(Context context, final String[] paths, final String[] mimeTypes,
                          final MediaScannerConnection.OnScanCompletedListener listener) {
        // Scanning runs asynchronously, so this returns before the MediaStore has been updated.
        MediaScanner.getInstance().scanFiles(context, paths, mimeTypes, listener);
    }
}
