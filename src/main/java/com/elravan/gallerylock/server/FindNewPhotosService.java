/*
 * Runs a one-shot scan when the service is created. It reads the last-scan timestamp from
 * preferences, stores the current time in its place, flattens every album from MediaScanUtil and
 * keeps the items dated strictly between the two times. If any are found, a timer shows a
 * notification whose intent carries the list to Calculator, and the service then stops itself;
 * otherwise it stops at once. A scan happens only when that preference already holds digits, and a
 * missing or non-numeric value stops the service without saving a new timestamp.
 */
package com.elravan.gallerylock.server;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.elravan.gallerylock.Calculator;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.tool.media.MediaScanUtil;
import com.elravan.gallerylock.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Using a service to find whether or not it's a new picture
 */

public class FindNewPhotosService extends Service {

	/**
	 * Both lists are cleared at each scan. newPhotos is read later by showNotification on the
	 * Timer's background thread.
	 */
	private ArrayList<MediaItem> allPhotos = new ArrayList<MediaItem>();
	private ArrayList<MediaItem> newPhotos = new ArrayList<MediaItem>();
	private Map<String, ArrayList<MediaItem>> albums;
	private NotificationManager notificationManager;
	/**
	 * 2 * 60 * 60 is 7200, which scheduleNotification passes to Timer.schedule as milliseconds, so
	 * the notification follows the scan by 7.2 seconds.
	 */
	private long notificationDelayMillis = 2 * 60 * 60;

	@Override
	public void onCreate() {
		Log.e("-------", "FindNewPhotoService_onCreate");
		// The scan runs on the main thread in onCreate, not per start command. Repeated
		// startService calls while the service is alive do not rescan.
		findNewImages();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("-------", "FindNewPhotoService_onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public ComponentName startService(Intent service) {
		return super.startService(service);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("-------", "FindNewPhotoService_onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void findNewImages() {
		Log.e("-------", "FindNewPhotoService_findNewImages");
		String lastTimeStamps = (String) PreferenceUtils
				.getPreference(FindNewPhotosService.this, "find_new_images_last_time_date", "");

		if (TextUtils.isEmpty(lastTimeStamps)) {
			Log.e("--------", "FindNewPhotoServices_findNewImages_无上次扫描时间戳");
			stopSelf();
			return;
		} else {
			Log.e("--------", "FindNewPhotoServices_findNewImages_本地有上次扫描时间戳：" + lastTimeStamps);
			// Only all-digit strings pass: "123456" continues, while "-5" or "12a" stops the
			// service.
			if (!lastTimeStamps.matches("[0-9]+")) {
				stopSelf();
				return;
			}
		}

		long lastCheckTimeStamp = Long.parseLong(lastTimeStamps);
		long nowTimeStamp = System.currentTimeMillis();

		// The new timestamp is saved before scanning, so the next run's window starts from now
		// even if this scan finds nothing.
		PreferenceUtils.putPreference(FindNewPhotosService.this, "find_new_images_last_time_date", "" + nowTimeStamp);

		Log.e("--------", "FindNewPhotoServices_findNewImages_记录本次扫描时间戳：" + nowTimeStamp);

		albums = MediaScanUtil.getAllMedia(this);

		Object[] albumKeys = albums.keySet().toArray();

		allPhotos.clear();
		for (Object albumKey : albumKeys) {
			//看每个文件夹的ArrayList
			ArrayList<MediaItem> albumItems = albums.get(albumKey);

			if (albumItems != null && albumItems.size() > 0) {

				for (MediaItem item : albumItems) {
					allPhotos.add(item);
				}
			}
		}

		Log.e("-------", "FindNewPhotoService_findNewImage_allDatalist.size:" + allPhotos.size());

		newPhotos.clear();
		if (allPhotos != null && allPhotos.size() > 0) {
			for (MediaItem item : allPhotos) {
				// Both bounds are strict. With last=1000 and now=5000, dates 1001 through 4999 are
				// kept, while 1000 and 5000 are left out.
				if (lastCheckTimeStamp < item.date
						&& item.date < nowTimeStamp) {
					newPhotos.add(item);
				}
			}
		}

		Log.e("-------", "FindNewPhotoService_findNewImage_newDatalist.size:" + newPhotos.size());
		// When items are found, the service stays alive until the timer fires; with none, it stops
		// right away.
		if (newPhotos != null && newPhotos.size() > 0) {
			scheduleNotification(notificationDelayMillis);
		} else {
			FindNewPhotosService.this.stopSelf();
		}
	}

	@SuppressLint("NewApi")
	private void showNotification() {
		Log.e("-------", "FindNewPhotoService_startNotification");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder notificationBuilder = new Notification.Builder(this);
		notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
		notificationBuilder.setTicker(getString(R.string.app_name));
		notificationBuilder.setContentTitle(String.format(getString(R.string.Scannewphoto), newPhotos.size()));
		notificationBuilder.setContentText(getString(R.string.Clicktoimportnewphoto));
		notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
		notificationBuilder.setAutoCancel(true);
		Intent intent = new Intent(FindNewPhotosService.this, Calculator.class);
		Log.e("-------", "FindNewPhotoService_startNotification_newDataList:" + newPhotos.size());
		// Calculator receives the whole list under the key new_image_list.
		intent.putExtra("new_image_list", newPhotos);
		// With request code 0 and FLAG_UPDATE_CURRENT, a later notification's pending intent
		// replaces the extras of an earlier one instead of keeping the old list.
		PendingIntent pendingIntent = PendingIntent.getActivity(FindNewPhotosService.this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notificationBuilder.setContentIntent(pendingIntent);
		Notification notification = notificationBuilder.build();
		// Id 1 is reused, so each scan's notification replaces the previous one.
		notificationManager.cancel(1);
		notificationManager.notify(1, notification);
		FindNewPhotosService.this.stopSelf();
	}

	/**
	 * Shows the new-photo notification after the given delay in milliseconds.
	 */
	private void scheduleNotification(long delayMillis) {
		Log.e("-------", "FindNewPhotoService_sleeptimes");
		// A new Timer is created per call. The task cancels it after running so its thread ends.
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				showNotification();
				timer.cancel();
			}
		};
		timer.schedule(timerTask, delayMillis);
	}

}
