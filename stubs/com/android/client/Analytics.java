// Stands in for the maker's ad, analytics and billing SDK: shows no ads, logs nothing, billing
// answers unpaid, and remote config is read from a local JSON settings file.
package com.android.client;

import android.app.Activity;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Analytics {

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
     * Billing answers unpaid: nothing is bought, and the listener has no way to hear of a purchase.
     */
    public static void pay(int billId) {
    }

    public static class Config {
        public Config setListener(AnalyticsListener listener) {
            return this;
        }
    }

    public static class Builder {
        public Builder setBillingListener(BillingListener billingListener) {
            return this;
        }
    }
}
