/*
 * Runs the launch screen: the icon and title slide up into place while the subtitle slides in more
 * slowly. When the subtitle animation ends, MainActivity opens one second later, carrying the
 * launch intent's extras. A cancel area skips the wait, and onDestroy drops any pending start and
 * stops the animations.
 */
package com.elravan.gallerylock;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.Analytics;
import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.view.LoadingProgress;

public class SplashActivity extends BaseActivity {

	private LinearLayout adContainer;
	private ImageView icon;
	private TextView titleText, subTitle;
	private FrameLayout cancelLayout;
	private LoadingProgress loadingView;
	/**
	 * Starts at 2000 but is set to 1000 just before scheduleEnter runs, so MainActivity opens
	 * about 1000 ms after the subtitle ends.
	 */
	private long delayMillis = 2000;
	private AnimatorSet enterAnimator = null;
	private AnimatorSet subTitleAnimator = null;
	private Handler handler = null;
	/**
	 * Posted by scheduleEnter and removed in onDestroy, so a destroyed splash does not open
	 * MainActivity later.
	 */
	private Runnable enterTask = new Runnable() {
		@Override
		public void run() {
			enterMain();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("-----1", "'Splash_onCreat");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		App.getInstance().registerActivity(this);
		adContainer = (LinearLayout) findViewById(R.id.adContainer);
		icon = (ImageView) findViewById(R.id.icon);
		titleText = (TextView) findViewById(R.id.title);
		subTitle = (TextView) findViewById(R.id.subTitle);
		cancelLayout = (FrameLayout) findViewById(R.id.layoutCancel);
		loadingView = (LoadingProgress) findViewById(R.id.loadingProgress);


		Analytics.logEvent("Loading页面", "页面展示", "", 1);
		// Skipping removes the subtitle listeners first, so its onAnimationEnd cannot schedule a
		// second start of MainActivity.
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingView != null) {
					loadingView.stopAni();
				}
				if (enterAnimator != null) {
					enterAnimator.cancel();
				}
				subTitleAnimator.removeAllListeners();
				enterMain();
			}
		});
		startAnimations();
	}

	private void startAnimations() {
		
		// Icon and title slide up from 1000 px below to rest in 1000 ms. The subtitle takes 1500
		// ms, so entry comes about 2500 ms after start.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(icon,
				View.TRANSLATION_Y, 1000, 0);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(titleText,
				View.TRANSLATION_Y, 1000, 0);
		enterAnimator = new AnimatorSet();
		enterAnimator.play(animator1).with(animator2);
		enterAnimator.setDuration(1000);
		enterAnimator.start();
		
		ObjectAnimator animator3 = ObjectAnimator.ofFloat(subTitle,
				View.TRANSLATION_Y, 1000, 0);
		subTitleAnimator = new AnimatorSet();
		subTitleAnimator.play(animator3);
		subTitleAnimator.setDuration(1500);
		subTitleAnimator.start();
		subTitleAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				delayMillis = 1000;
				// Once the subtitle is in place the cancel area is hidden, so the timed start can
				// no longer be skipped.
				cancelLayout.setVisibility(View.GONE);
				scheduleEnter();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	@Override
	protected void initViews() {
		
	}

	private void scheduleEnter() {
		handler = new Handler();
		handler.postDelayed(enterTask, delayMillis);
	}

	private void enterMain() {
		// Extras from the launch intent are copied to MainActivity, and finish removes the splash
		// from the back stack.
		startActivity(new Intent(this, MainActivity.class).putExtras(getIntent()));
		finish();
	}

	/**
	 * Back is ignored while the splash runs.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		Log.e("-----1", "'Splash_onDestroy");
		// Cleanup is wrapped so an exception here does not stop unregisterActivity and
		// super.onDestroy from running.
		try {
			if (handler != null) {
				handler.removeCallbacks(enterTask);
				handler = null;
			}
			if (enterAnimator != null) {
				enterAnimator.cancel();
			}
			subTitleAnimator.removeAllListeners();
			if (loadingView != null) {
				loadingView.stopAni();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		App.getInstance().unregisterActivity(this);
		super.onDestroy();
	}
}
