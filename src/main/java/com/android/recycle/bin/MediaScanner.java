/*
 * Asks the system media scanner to index one file: scanFile stores the path and MIME type and
 * connects, the connected callback scans and clears that pending pair, and the completion callback
 * disconnects.
 */
package com.android.recycle.bin;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner {
	private MediaScannerConnection scanner = null;
	private ScanClient client = null;
	private String pendingPath = null;
	private String pendingMimeType = null;
	private static MediaScanner instance;

	public MediaScanner(Context context) {
		if (client == null) {
			client = new ScanClient();
		}

		scanner = new MediaScannerConnection(context, client);
	}

	public void scanFile(String path, String mimeType) {
		// Only one pending pair is held, so a second call before the connection callback replaces
		// the first.
		pendingPath = path;
		pendingMimeType = mimeType;
		// 会回调onMediaScannerConnected方法
		scanner.connect();
	}

	private class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

		@Override
		public void onMediaScannerConnected() {
			if (pendingPath != null) {
				scanner.scanFile(pendingPath, pendingMimeType);
			}
			pendingPath = null;
			pendingMimeType = null;
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			scanner.disconnect();
		}
	}
}
