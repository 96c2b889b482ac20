// Stands in for the maker's ad, analytics and billing SDK: shows no ads, logs nothing, billing
// answers unpaid (only test code may replace its billing hook), and remote config is read from a
// local JSON settings file.
package com.android.client;

import android.app.Activity;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Analytics {

    /** Answers whether a purchase went through. */
    public interface Billing {
        boolean pay(int billId);
    }

    /** Answers unpaid; only test code replaces it. */
    public static Billing billing = billId -> false;

    private static BillingListener billingListener;

    /**
     * The settings file is named by the system property "gallerylock.config" (default
     * "config.json" in the working directory); "{}" when it cannot be read.
     */
    public static String getConfig() {
        File file = new File(System.getProperty("gallerylock.config", "config.json"));
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return "{}";
        }
    }

    public static String getRemoteConfig() {
        return getConfig();
    }

    public static void init(Activity activity, Config config) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onCreate(Activity activity, Builder builder) {
        billingListener = builder.billingListener;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }

    public static void logEvent(String category, String action, String label, int value) {
    }

    public static void logEvent(String event) {
    }

    public static void trackEvent(String category, String action, String label, int value) {
    }

    public static void showAd(String placement) {
    }

    public static void showAd(String placement, int type) {
    }

    public static void showAdByType(int type) {
    }

    public static void rate() {
    }

    public static void showPrivacyPolicy() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Asks the billing hook; a purchase that went through is told to the listener of the latest
     * onCreate(Activity, Builder).
     */
    public static void pay(int billId) {
        if (billing.pay(billId) && billingListener != null) {
            billingListener.onPurchased(billId);
        }
    }

    public static class Config {
        public Config setListener(AnalyticsListener listener) {
            return this;
        }
    }

    public static class Builder {
        private BillingListener billingListener;

        public Builder setBillingListener(BillingListener billingListener) {
            this.billingListener = billingListener;
            return this;
        }
    }
}
