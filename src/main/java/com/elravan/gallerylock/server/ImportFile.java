/*
 * Looks for photos or videos added since the previous scan and, if any, posts a notification that
 * opens Calculator with them. onCreate runs the whole scan: it reads the stored timestamp, stores
 * the current time in its place, collects every MediaItem from MediaScanUtil.getAllMedia, and
 * keeps those dated strictly between the two times. A non-empty result starts a one-shot Timer
 * whose task builds the notification and stops the service; otherwise the service stops at once.
 * allImages and newImages are filled on the main thread and read later on the Timer thread.
 */
package com.elravan.gallerylock.server;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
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

public class ImportFile extends Service {

	private Map<String, ArrayList<MediaItem>> photoFolders;

	private ArrayList<MediaItem> allImages = new ArrayList<>();
	private ArrayList<MediaItem> newImages = new ArrayList<>();

	/**
	 * Passed to Timer.schedule, which counts milliseconds: 2 * 60 * 60 = 7200, so the notification
	 * appears 7.2 seconds after the scan.
	 */
	private long notificationDelayMillis = 2 * 60 * 60;
	private NotificationManager notificationManager;

	@Override
	public void onCreate() {

		Log.e("-------", "FindNewPhotoService_onCreate");
		findNewImages();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("-------", "FindNewPhotoService_onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	private void findNewImages() {
		Log.e("-------", "FindNewPhotoService_findNewImages");
		// The preference holds the last scan time as a decimal string. This class only rewrites it
		// once one already exists, so with none stored the service stops without scanning.
		String lastScanTimeString = (String) PreferenceUtils.getPreference(this, "find_new_images_last_time_date", "");
		if (TextUtils.isEmpty(lastScanTimeString)) {
			Log.e("--------", "FindNewPhotoServices_findNewImages_无上次扫描时间戳");
			stopSelf();
			return;
		} else {
			Log.e("--------", "FindNewPhotoServices_findNewImages_本地有上次扫描时间戳：" + lastScanTimeString);
			if (lastScanTimeString.matches("[0-9]+")) {
				long lastScanTime = Long.parseLong(lastScanTimeString);
				long nowTime = System.currentTimeMillis();
				// Written before the scan, so the next run measures from this moment even when
				// nothing new turns up now.
				PreferenceUtils.putPreference(this, "find_new_images_last_time_date", "" + nowTime);
				Log.e("--------", "FindNewPhotoServices_findNewImages_记录本次扫描时间戳：" + nowTime);

				photoFolders = MediaScanUtil.getAllMedia(this);
				Object[] objectArrays = photoFolders.keySet().toArray();
				allImages.clear();
				for (Object object : objectArrays) {
					ArrayList<MediaItem> childList = photoFolders.get(object);
					if (childList != null && childList.size() > 0) {
						for (MediaItem media : childList) {
							allImages.add(media);
						}
					}
				}
				Log.e("-------", "FindNewPhotoService_findNewImage_allDatalist.size:" + allImages.size());

				newImages.clear();
				if (allImages != null && allImages.size() > 0) {
					for (MediaItem media : allImages) {
						// Both bounds are exclusive: an item dated exactly at the last scan time
						// or exactly at now is not counted.
						if (lastScanTime < media.date && media.date < nowTime) {
							newImages.add(media);
						}
					}
				}
				Log.e("-------", "FindNewPhotoService_findNewImage_newDatalist.size:" + newImages.size());

				if (newImages == null || newImages.size() <= 0) {
					stopSelf();
				} else {
					scheduleNotification(notificationDelayMillis);
				}
			} else {
				stopSelf();
			}

		}

	}

	@SuppressLint("NewApi")
	private void showNewImageNotification() {
		Log.e("-------", "FindNewPhotoService_startNotification");
		// Runs on the Timer's thread, not the main thread.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setTicker(getString(R.string.app_name));
		// The count of new items fills the format argument of the Scannewphoto string.
		builder.setContentTitle(String.format(getString(R.string.Scannewphoto), newImages.size()));
		builder.setContentText(getString(R.string.Clicktoimportnewphoto));
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setAutoCancel(true);
		Intent intent = new Intent(this, Calculator.class);
		Log.e("-------", "FindNewPhotoService_startNotification_newDataList:" + newImages.size());
		intent.putExtra("new_image_list", newImages);
		// A matching pending intent is reused with this list as its extras.
		PendingIntent sender = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(sender);
		Notification n = builder.build();
		// Notification id 1 is reused, so a new scan replaces any earlier notice instead of
		// stacking a second one.
		notificationManager.cancel(1);
		notificationManager.notify(1, n);

		this.stopSelf();

	}

	private void scheduleNotification(long delayMillis) {
		Log.e("-------", "FindNewPhotoService_sleeptimes");
		final Timer timer = new Timer();
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				showNewImageNotification();
				timer.cancel();
			}
		};

		// The Timer's thread ends after the task runs.
		timer.schedule(task, delayMillis);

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

	/**
	 * Returning null means clients cannot bind; the service is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
