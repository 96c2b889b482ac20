/*
 * Only the "keys" entry is read from and written to shared preferences, as a JSON array of
 * strings, and it is loaded lazily on first read; every other key lives only in the in-memory map
 * and is gone when the process ends. get, put and remove are synchronized on the single instance,
 * so threads see one consistent map.
 */
package com.elravan.gallerylock.tool.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A key -> object store: album key -> ArrayList&lt;VaultItem&gt;, "keys" -> ArrayList&lt;String&gt; (the
 * album list). Album lists are a cache in memory, refilled from the database; "keys" is also
 * written to shared preferences, so albums, empty ones too, survive a restart.
 */
public class PreferenceStore {
    private static final String KEYS = "keys";

    public static PreferenceStore instance;

    private final SharedPreferences preferences;
    private final Map<String, Object> values = new HashMap<>();

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("store", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an activity.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized Object get(String key) {
        // Loads "keys" from preferences only on the first read after start, and later reads come
        // from the map; if preferences hold no "keys" either, nothing is loaded and null is
        // returned.
        if (KEYS.equals(key) && !values.containsKey(key) && preferences.contains(key)) {
            ArrayList<String> keys = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(preferences.getString(key, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    keys.add(array.getString(i));
                }
            } catch (JSONException e) {
                // A malformed stored array still caches the strings read before the error,
                // possibly none.
                e.printStackTrace();
            }
            values.put(key, keys);
        }
        return values.get(key);
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
        if (KEYS.equals(key)) {
            // For "keys" the value must be a Collection, or the cast throws; apply writes to disk
            // asynchronously after the map already holds the new list.
            preferences.edit().putString(key, new JSONArray((Collection<?>) value).toString()).apply();
        }
    }

    public synchronized void remove(String key) {
        values.remove(key);
        if (KEYS.equals(key)) {
            preferences.edit().remove(key).apply();
        }
    }
}
