// Stands in for the maker's SDK activity hooks, events, config and full-screen ads (obfuscated
// name c): shows no ads; the config is Analytics' local settings file.
package com.android.client;

import android.app.Activity;

public class c {

    public static void a(Activity activity) {
    }

    public static void b(Activity activity) {
    }

    public static void c() {
    }

    public static void a() {
    }

    public static void b() {
    }

    public static void f() {
    }

    public static String h() {
        return Analytics.getConfig();
    }

    public static void a(String category, String action, String label, int value) {
    }

    /**
     * No ad is shown, so the callback hears so at once.
     */
    public static void a(String placement, b callback) {
        if (callback != null) {
            callback.f();
        }
    }
}
