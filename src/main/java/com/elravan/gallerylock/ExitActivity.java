/*
 * Shows an exit confirmation screen that logs its display and hides the ad container for paid
 * users. "Not now" closes only this screen, while "quit" calls App.exitApp, which finishes every
 * registered activity.
 */
package com.elravan.gallerylock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.Analytics;
import com.elravan.gallerylock.tool.PayHelper;

public class ExitActivity extends Activity {

    private TextView quitButton,notNowButton;
    private LinearLayout adContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView for the window feature to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exit);
        App.getInstance().registerActivity(this);
        Analytics.onCreate(this);
        initViews();
        Analytics.trackEvent("退出页面","页面展示","",1);
    }

    @Override
    protected void onDestroy() {
        App.getInstance().unregisterActivity(this);
        super.onDestroy();
    }

    /**
     * Back is swallowed, so the user has to choose one of the two buttons.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    protected void initViews() {

        quitButton = (TextView) findViewById(R.id.quit);
        notNowButton = (TextView) findViewById(R.id.notNow);
        adContainer = (LinearLayout) findViewById(R.id.adContainer);

        // Paid users get an empty ad container.
        if (PayHelper.isPaid(this)){
            adContainer.removeAllViews();
        }

        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Analytics.trackEvent("计算器页面", "暂不退出", "", 1);
                finish();

            }
        });

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Analytics.trackEvent("计算器页面", "退出", "", 1);
                App.getInstance().exitApp();

            }
        });
    }
}
