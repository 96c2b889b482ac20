/*
 * Android service that unpacks the bundled web.zip asset into a hidden folder under external
 * storage and builds an object configured with two numbers, resources named data and upload, a
 * SafeBoxPathMapper for that folder and a listener. Commands arrive through onStartCommand, where
 * the isShouldStop extra selects stopping or resuming. The listener's callbacks are forwarded as
 * ServerStatusReceiver broadcasts so a screen can reflect the state.
 */
package com.elravan.gallerylock.server;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.elravan.gallerylock.server.resource.PlainContextResource;
import com.elravan.gallerylock.server.resource.StreamContextResource;
import com.elravan.gallerylock.server.unzip.AssetUnzipper;
import com.d.a.g;

import java.io.File;
import java.io.IOException;

public class CoreService extends Service {

	private g server;

	/**
	 * Each of the three callbacks logs and forwards one broadcast: start, stop and error
	 * respectively.
	 */
	private g.a_2 serverListener = new g.a_2() {
		@Override
		public void a() {
			Log.e("TEST", "onStarted");
			ServerStatusReceiver.sendStartCommand(CoreService.this);
		}

		@Override
		public void b() {
			Log.e("TEST", "onStopped");
			ServerStatusReceiver.sendStopCommand(CoreService.this);
		}

		@Override
		public void a(Exception e) {
			Log.e("TEST", "onError e=" + e.getMessage());
			ServerStatusReceiver.sendErrorCommand(CoreService.this);
		}
	};

	@Override
	public void onCreate() {
		startServer();
	}

	private void startServer() {
		try {
			// An unzip failure is only logged, so the object below is still built even if the
			// folder was not populated.
			AssetUnzipper.unzipFromAssets(this, "web.zip", Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/picture/.safeBox/", true);
		} catch (IOException e) {
			Log.e("UnzipFromAssets", "error=" + e.getMessage());
		}

		// 8880 is the same number HttpServerActivity places in the address it displays.
		server = new com.d.a.a_2.a_3().a(8880).b(10000).a("data", new PlainContextResource(this)).a("upload",
				new StreamContextResource(this)).a(
				new SafeBoxPathMapper(new File(Environment.getExternalStorageDirectory(),
						"/picture/.safeBox/").getAbsolutePath())).a(serverListener).a().a();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Android passes a null intent when it recreates a START_STICKY service after its process
		// was killed. That case is answered with a stop broadcast instead of resuming.
		if (intent == null) {
			ServerStatusReceiver.sendStopCommand(this);
		} else {
			// A missing extra resumes, just as false does; only an explicit true stops.
			if (intent.hasExtra("isShouldStop")) {
				if (intent.getBooleanExtra("isShouldStop", false)) {
					stopServer();
				} else {
					resumeServer();
				}
			} else {
				resumeServer();
			}
		}

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopServer();
	}

	private void resumeServer() {
		if (server != null) {
			// When c() returns true, only a has-started broadcast is sent. Otherwise a fresh
			// SafeBoxPathMapper is set before a() is called.
			if (server.c()) {
				ServerStatusReceiver.sendHasStartedCommand(this);
			} else {
				server.a(
						new SafeBoxPathMapper(new File(Environment.getExternalStorageDirectory(), "/picture/.safeBox/")
								.getAbsolutePath()));
				server.a();
			}
		} else {
			// The unzip IOException is caught inside startServer, so server is assigned before a()
			// is called here.
			startServer();
			server.a();
		}
	}

	private void stopServer() {
		if (server != null) {
			server.b();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
