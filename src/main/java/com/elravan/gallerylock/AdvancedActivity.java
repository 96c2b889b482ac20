/*
 * Shows the upgrade screen, which lists extra features, offers a one-time purchase and opens each
 * feature screen. On create it registers with the App activity list and hooks a billing listener
 * into Analytics. It then sets up the views from PayHelper's paid flag and asks for storage read
 * and write permission. When it is launched with a "TAG" extra, each feature button also closes
 * this screen after starting the feature. An unpaid user who already has a "Vcalculator" folder
 * under the storage path is offered a restore button that marks the app as paid locally.
 */
package com.elravan.gallerylock;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.client.Analytics;
import com.android.client.BillingListener;
import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.googleDrive.GoogleDriveDataListActivity;
import com.elravan.gallerylock.server.HttpServerActivity;
import com.elravan.gallerylock.tool.PayHelper;
import com.elravan.gallerylock.tool.c.JsonUtils;
import com.elravan.gallerylock.tool.d.VaultTaskNotifier;
import com.elravan.gallerylock.util.AppUtils;

import java.io.File;

public class AdvancedActivity extends BaseActivity {
    /**
     * Set to true when the launching intent carries a "TAG" extra, as InvaderActivity.onTip sends.
     * The feature buttons then finish this screen, so going back from the feature skips it.
     */
    private boolean fromTip=false;
    private TextView payBtn,price,title,recoverVip;
    /**
     * Holds only the folder name at first; hasVaultDir overwrites it with the full path under the
     * storage root.
     */
    private String vaultPath = "Vcalculator";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced);
        App.getInstance().registerActivity(this);
        // The billing listener is handed to Analytics at creation so that a completed purchase can
        // reach onPurchased while this screen is alive.
        Analytics.onCreate(this,new Analytics.Builder().setBillingListener(billingListener));
        initViews();
        Intent intent=getIntent();
        // Only the presence of the extra matters; its value is never read.
        if(intent!=null&&intent.hasExtra("TAG")){
            fromTip=true;
        }else {
            fromTip=false;
        }
        checkStoragePermission();
    }

    @Override
    protected void onDestroy() {
        App.getInstance().unregisterActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onBack(View view) {
        finish();
    }

    public void onPrivacy(View v){
        startActivity(new Intent(this,InvaderActivity.class));
        if(fromTip){
            finish();
        }
    }

    public void onSimilar(View v){
        startActivity(new Intent(this,SimilarActivity.class));
        if(fromTip){
            finish();
        }
    }

    public void onTransfer(View v){
        startActivity(new Intent(this, HttpServerActivity.class));
        if(fromTip){
            finish();
        }
    }

    public void onGoogleDrive(View v){
        startActivity(new Intent(this,GoogleDriveDataListActivity.class));
        if(fromTip){
            finish();
        }
    }

    void checkStoragePermission() {
        // The anonymous Runnable is built and run at once on the calling thread, so the check is
        // not deferred.
        new Runnable() {
            @Override
            public void run() {
                //读写权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        (ActivityCompat.checkSelfPermission(AdvancedActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                ActivityCompat.checkSelfPermission(AdvancedActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED)) {
                            Log.e("=========","no permission");
                            ActivityCompat.requestPermissions(AdvancedActivity.this, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                }
            }
        }.run();
    }

    public void onNoAdTip(View v){
    }

    private BillingListener billingListener = new BillingListener() {
        @Override
        public void onPurchased(int billId) {
            // The billId is ignored, so any completed purchase triggers the payment notification.
            VaultTaskNotifier.getInstance().notifyPayment();
        }
    };

    @Override
    protected void initViews() {
        title = find(R.id.title);
        payBtn=find(R.id.payBtn);
        price=find(R.id.price);
        recoverVip = find(R.id.recoverVip);
        // In the paid branch the pay and price views are hidden and no click listeners are
        // attached, so the buttons stay inert.
        if (PayHelper.isPaid(this)){
            payBtn.setVisibility(View.INVISIBLE);
            price.setVisibility(View.INVISIBLE);
            title.setText(R.string.boughtTitle);
        }else {
            if(hasVaultDir()){
                recoverVip.setVisibility(View.VISIBLE);
            }
            try {
                // The price comes from the remote config key "price_forever" and is formatted into
                // the payForever string. Any failure while reading or formatting leaves the
                // layout's default price text.
                double priceDouble = JsonUtils.getJsonDouble(Analytics.getRemoteConfig(),"price_forever");
                if (price != null){
                    String result = String.format(getString(R.string.payForever),priceDouble);
                    price.setText(result);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a purchase with billing id 10. The outcome arrives through
                    // billingListener.onPurchased, not here.
                    Analytics.pay(10);
                }
            });

            recoverVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets both the in-memory flag and the stored flag, then applies the same view
                    // changes as the paid branch of initViews without reloading the screen.
                    PayHelper.paid = true;
                    PayHelper.setPaid(AdvancedActivity.this,true);
                    payBtn.setVisibility(View.INVISIBLE);
                    price.setVisibility(View.INVISIBLE);
                    title.setText(R.string.boughtTitle);
                    recoverVip.setVisibility(View.GONE);
                    AdvancedActivity.this.makeToast(getString(R.string.success));
                }
            });
        }
    }

    /**
     * Returns true only when the storage path is non-empty and storage + "Vcalculator" exists. The
     * path is joined by plain concatenation, so a root of "/sdcard/" gives "/sdcard/Vcalculator".
     * Any exception thrown by the existence check counts as false.
     */
    boolean hasVaultDir(){
        String storage = AppUtils.getStoragePath();
        if (TextUtils.isEmpty(storage)){
            return false;
        }
        vaultPath = storage+"Vcalculator";
        boolean has = false;
        try {
            has = new File(vaultPath).exists();
        }catch (Exception e){
            return false;
        }

        if (has == false){
            return false;
        }

        return true;
    }
}
