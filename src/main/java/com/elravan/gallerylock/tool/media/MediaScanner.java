/*
 * Feeds a batch of paths to the system media scanner over one MediaScannerConnection and scans
 * them one at a time. Each completed scan triggers the next, and the connection is closed after
 * the last path.
 */
package com.elravan.gallerylock.tool.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner {

    private static MediaScanner instance;

    public static synchronized MediaScanner getInstance() {
        if (instance == null) {
            instance = new MediaScanner();
        }
        return instance;
    }

    private MediaScanner() {
    }

    /**
     * Drives the batch through the connection callbacks. onMediaScannerConnected starts the first
     * scan, and each onScanCompleted forwards the result and starts the next one.
     */
    class ScanConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {

        int index;
        MediaScannerConnection connection;
        final String[] paths;
        final String[] mimeTypes;
        final MediaScannerConnection.OnScanCompletedListener listener;

        ScanConnectionClient(final String[] paths, final String[] mimeTypes, final MediaScannerConnection.OnScanCompletedListener listener) {
            this.paths = paths;
            this.mimeTypes = mimeTypes;
            this.listener = listener;
        }

        @Override
        public void onMediaScannerConnected() {
            scanNext();
        }

        @Override
        public void onScanCompleted(final String path, final Uri uri) {
            if (listener != null) {
                listener.onScanCompleted(path, uri);
            }
            scanNext();
        }

        /**
         * With an empty paths array the first call disconnects at once. When mimeTypes is non-null
         * it is read in parallel with paths and must be at least as long.
         */
        void scanNext() {
            if (index >= paths.length) {
                connection.disconnect();
                return;
            }
            String type = mimeTypes != null ? mimeTypes[index] : null;
            connection.scanFile(paths[index], type);
            index++;
        }

    }

    public void scanFiles(Context context, final String[] paths, final String[] mimeTypes,
                          final MediaScannerConnection.OnScanCompletedListener listener) {
        ScanConnectionClient client = new ScanConnectionClient(paths, mimeTypes, listener);
        try {
            // The connection must be assigned before connect(), because the callbacks call
            // scanNext, which uses it. The application context keeps the connection from holding
            // on to an Activity.
            client.connection = new MediaScannerConnection(context.getApplicationContext(), client);
            client.connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
