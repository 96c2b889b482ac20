/*
 * Screen that starts and stops CoreService and shows its state. Commands go out as startService
 * intents carrying an isShouldStop extra. A ServerStatusReceiver constructed with this activity is
 * registered for the service's broadcasts, and the public serverStart, serverHasStarted,
 * serverStop and serverError methods update the ConnectView, the address text, the switch and
 * serverRunning. Starting requires Wi-Fi and, for unpaid users whose trial check fails, goes
 * through a pay dialog instead. Destroying the screen sends a stop command, and upload progress
 * reaching 100 restarts the service.
 */
package com.elravan.gallerylock.server;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravan.gallerylock.AdvancedActivity;
import com.elravan.gallerylock.App;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.dialog.PayDialog;
import com.elravan.gallerylock.server.view.ConnectView;
import com.elravan.gallerylock.tool.d.ChangeListenerRegistry;
import com.elravan.gallerylock.tool.PayHelper;
import com.elravan.gallerylock.util.AppUtils;

public class HttpServerActivity extends BaseActivity implements View.OnClickListener,
		ChangeListenerRegistry.ChangeListener {

	private ConnectView connectView;
	private TextView operateSwitch;
	private TextView wifiNameText;
	private TextView pathText;
	private LinearLayout tryTipLayout;
	private TextView tryTipText;
	private LinearLayout progressLayout;
	private ProgressBar progressBar;
	/**
	 * Set only by the status methods below, not when a command is sent, so the switch toggles on
	 * reported state.
	 */
	private boolean serverRunning = false;
	private ServerStatusReceiver statusReceiver;
	/**
	 * True for unpaid users when AppUtils.isOutOfRange accepts the remaining day count. While
	 * true, setUpConnect shows the pay dialog instead of starting.
	 */
	private boolean tipNeeded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server);
		App.getInstance().registerActivity(this);
		ChangeListenerRegistry.getInstance().addListener(this);
		statusReceiver = new ServerStatusReceiver(this);
		statusReceiver.register();
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume, so a paid state that appears while the screen was away hides
		// the tip on return.
		if (PayHelper.isPaid(this)) {
			tipNeeded = false;
			tryTipLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Sets the shared trialExpired flag on every back press, whether paid or not.
		PayHelper.trialExpired = true;
		super.onBackPressed();
	}

	@Override
	protected void initViews() {
		connectView = (ConnectView) find(R.id.connectView);
		// Starts in the error look because no status has arrived yet.
		connectView.setError();
		wifiNameText = (TextView) find(R.id.wifiName);
		pathText = (TextView) find(R.id.path);
		tryTipText = (TextView) find(R.id.tryTipText);
		tryTipLayout = (LinearLayout) find(R.id.layoutTryTip);
		progressLayout = (LinearLayout) find(R.id.layoutProgress);
		progressBar = (ProgressBar) find(R.id.my_progress);
		operateSwitch = (TextView) find(R.id.operateSwitch);
		updateTryTip();
	}

	private void sendServiceCommand(boolean isShouldStop) {
		Intent intent = new Intent(this, CoreService.class);
		intent.putExtra("isShouldStop", isShouldStop);
		startService(intent);
	}

	private void updateTryTip() {
		if (PayHelper.isPaid(this)) {
			tipNeeded = false;
			tryTipLayout.setVisibility(View.GONE);
		} else {
			int remainingDays = AppUtils.getRemainingDays(this);
			tipNeeded = AppUtils.isOutOfRange(remainingDays);
			// When out of range, the tip shows 0 days instead of the raw count.
			int days = tipNeeded ? 0 : remainingDays;
			tryTipText.setText(getString(R.string.tryTip, days));
		}
	}

	public void onBack(View v) {
		this.finish();
	}

	private void bindListeners() {
		operateSwitch.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		App.getInstance().unregisterActivity(this);
		ChangeListenerRegistry.getInstance().removeListener(this);
		super.onDestroy();
		// The stop command is sent on every destroy, so leaving the screen asks CoreService to
		// stop regardless of serverRunning.
		statusReceiver.unregister();
		sendServiceCommand(true);
		connectView.stopConnectAni();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.operateSwitch:
				// The switch is hidden after each command and shown again only by a status method,
				// which blocks repeated taps while a command is pending.
				if (serverRunning) {
					stopConnect();
				} else {
					if (isWifiConnected()) {
						setUpConnect();
					} else {
						new AlertDialog.Builder(this).setMessage(R.string.noWifiConnected).setPositiveButton(
								R.string.sure, null).create().show();
					}
				}
				break;
		}
	}

	private boolean isWifiConnected() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A null NetworkInfo counts as not connected, as does any exception.
			if (networkInfo != null) {
				return networkInfo.isConnected();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setUpConnect() {
		if (tipNeeded) {
			new PayDialog(this).show().setListener(new PayDialog.Listener() {
				@Override
				public void onPay() {
					HttpServerActivity.this.onTip(null);
				}
			});
		} else {
			connectView.playConnectAni();
			// Stop then start: CoreService stops on true and resumes on false, so this pair
			// restarts a running instance rather than only checking it.
			sendServiceCommand(true);
			sendServiceCommand(false);
			operateSwitch.setVisibility(View.GONE);
		}

	}

	public void stopConnect() {
		connectView.setError();
		sendServiceCommand(true);
		operateSwitch.setVisibility(View.GONE);
	}

	public void serverStart() {
		Log.e("TEST", "serverStart");
		connectView.setSuccess();
		showServerAddress();
		serverRunning = true;
		operateSwitch.setVisibility(View.VISIBLE);
	}

	/**
	 * Produces the same result as serverStart.
	 */
	public void serverHasStarted() {
		Log.e("TEST", "serverHasStarted");
		connectView.setSuccess();
		showServerAddress();
		serverRunning = true;
		operateSwitch.setVisibility(View.VISIBLE);
	}

	private void showServerAddress() {
		String ipAddress = com.d.b.a.a_2.a();

		String address = "";

		if (!TextUtils.isEmpty(ipAddress)) {
			address = "http://" + ipAddress + ":8880/";
		}

		pathText.setText(address);
		wifiNameText.setText(getWifiName());
		// The switch is hidden here, but serverStart and serverHasStarted make it visible again
		// right after this call.
		operateSwitch.setVisibility(View.GONE);
	}

	public void serverStop() {
		Log.e("TEST", "serverStop");
		pathText.setText("");
		connectView.setError();
		serverRunning = false;
		operateSwitch.setVisibility(View.VISIBLE);
	}

	public void serverError() {
		Log.e("TEST", "serverError");
		pathText.setText("");
		connectView.setError();
		serverRunning = false;
		operateSwitch.setVisibility(View.VISIBLE);
	}

	@SuppressLint("WifiManagerLeak")
	private String getWifiName() {
		try {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// Android usually returns the SSID wrapped in double quotes, and the text view shows
			// it as returned.
			return wifiInfo.getSSID();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void onProgressChange(final int progress) {
		// Posted to the UI thread so callers on a background thread can report progress.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressLayout != null) {
					if (progressLayout.getVisibility() == View.GONE) {
						progressLayout.setVisibility(View.VISIBLE);
					}

					if (progressBar != null) {
						progressBar.setProgress(progress);
					}

					// At 100 or more, it restarts the service with the same stop-then-start pair
					// as setUpConnect and shows a toast. Every further call at 100 repeats this.
					if (progress >= 100) {
						sendServiceCommand(true);
						sendServiceCommand(false);
						makeToast(getString(R.string.uploadResult));
					}
				}
			}
		});
	}

	public void onTip(View v) {
		// Opens AdvancedActivity with a TAG extra. The pay dialog's onPay routes here with a null
		// view.
		startActivity(new Intent(this, AdvancedActivity.class).putExtra("TAG", "tag"));
	}
}
