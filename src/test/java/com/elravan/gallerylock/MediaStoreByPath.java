/*
 * Replaces the provider behind the "media" authority with a wrapper around Robolectric's store. A
 * delete with a selection is turned into a query for matching _ID values, then one delete per row
 * URI, and the counts are summed. Every cursor that query returns is added to the static cursors
 * list so tests can inspect them afterwards. install must run before the code under test touches
 * the media store.
 */
package com.elravan.gallerylock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** Robolectric's media store deletes by row URI only; a device's also deletes a table's rows by path. */
public class MediaStoreByPath extends ContentProvider {
    /**
     * Every call is forwarded here; its own query calls are not recorded in cursors.
     */
    private final ContentProvider store;
    /** The cursors its queries handed out since install. */
    public static final List<Cursor> cursors = new ArrayList<>();

    /** Puts it in front of Robolectric's media store. */
    public static void install() {
        // The list is static and outlives a single test, so each install starts it empty.
        cursors.clear();
        ContentProvider media = new MediaStoreByPath(ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // attachInfo gives the provider a context and the "media" authority before it is
        // registered.
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    MediaStoreByPath(ContentProvider store) {
        this.store = store;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = 0;
        // The ID query goes straight to store, so this cursor is not added to cursors;
        // try-with-resources closes it.
        try (Cursor rows = store.query(uri, new String[]{MediaStore.MediaColumns._ID}, selection, args, null)) {
            while (rows.moveToNext()) {
                // Example: a selection matching two rows gives two row deletes, each returning 1,
                // so delete returns 2.
                count += store.delete(ContentUris.withAppendedId(uri, rows.getLong(0)), null, null);
            }
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        Cursor cursor = store.query(uri, projection, selection, args, sort);
        // The cursor stays in the list after the caller closes it.
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mime, Bundle opts, CancellationSignal signal)
            throws FileNotFoundException {
        return store.openTypedAssetFile(uri, mime, opts, signal);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return store.insert(uri, values);
    }

    @Override
    public String getType(Uri uri) {
        return store.getType(uri);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return store.update(uri, values, selection, args);
    }
}
