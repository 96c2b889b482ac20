/*
 * Robolectric tests for the folder list, the media grid and its full-screen pager. Media rows come
 * from addMedia, which inserts a row into the shadow media store and writes a real file at the
 * path the store assigns. Activities are built from intents and driven by clicks. Before each
 * test, storage is mounted and the "media" authority is replaced by TypedMediaStore, which filters
 * table queries by MIME type. Background scans post their results to the main looper, so idle,
 * waitFor and layout run queued tasks, sleep briefly, then lay views out so RecyclerView and
 * ViewPager children exist for clicks and assertions.
 */
package com.elravan.gallerylock;

import static com.elravan.gallerylock.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.tool.SharedDataHolder;
import com.elravan.gallerylock.tool.media.MediaScanUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaListActivityTest {

    @Before
    public void mountStorage() {
        // Each test starts with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // getProvider on the images table returns the provider already behind the "media"
        // authority; wrapping it keeps inserts, deletes and rows in that same store while queries
        // gain the MIME filter.
        ShadowContentResolver.registerProviderInternal("media",
                new TypedMediaStore(ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
    }

    /** Robolectric's media store lists every file for the image and the video table alike; a device lists each kind. */
    static class TypedMediaStore extends ContentProvider {
        /**
         * Every call is forwarded here, after query may have rewritten the selection.
         */
        private final ContentProvider store;

        TypedMediaStore(ContentProvider store) {
            this.store = store;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPathSegments().size() == 3) {
                // Segment 1 picks the kind: "video" gives video/%, any other table gives image/%.
                String kind = "video".equals(uri.getPathSegments().get(1)) ? "video/%" : "image/%";
                // Example: the video table with selection "x=?" becomes "mime_type LIKE 'video/%'
                // AND (x=?)"; the parentheses keep an OR in the caller's selection from escaping
                // the filter.
                selection = MediaStore.MediaColumns.MIME_TYPE + " LIKE '" + kind + "'" + (selection == null ? "" : " AND (" + selection + ")");
            }
            return store.query(uri, projection, selection, args, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return store.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return store.delete(uri, selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return store.update(uri, values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return store.getType(uri);
        }
    }

    @Test
    public void chosenMediaComeBackToTheCallerAs3003() throws Exception {
        // Two files go into DCIM/Trip and one into Pictures/Other, so the list should show two
        // folders; first is the a.jpg path, checked later in the pager.
        String first = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Trip", "a.jpg", "image/jpeg", 2000);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Trip", "b.jpg", "image/jpeg", 1000);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Other", "c.jpg", "image/jpeg", 3000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaListActivity.class).putExtra("key", "trip");
        MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class, intent).setup().get();
        RecyclerView folders = list.findViewById(R.id.recycleView);
        // Waits for both folder rows, Trip and Other, to reach the adapter before looking for the
        // Trip row.
        waitFor(folders, 2);

        View trip = rowWithText(folders, "Trip");
        assertEquals("2", text(trip, R.id.mediaItemNum));
        // Clicking a folder row must start MediaGridActivity; that same intent then builds the
        // grid, so the grid gets whatever extras the list put in it.
        trip.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MediaGridActivity.class.getName(), open.getComponent().getClassName());

        MediaGridActivity grid = Robolectric.buildActivity(MediaGridActivity.class, open).setup().get();
        RecyclerView cells = grid.findViewById(R.id.recycleView);
        layout(cells);
        assertEquals(2, cells.getAdapter().getItemCount());
        // Selecting both cells makes the header read the select string followed by the count, here
        // 2.
        cells.getChildAt(0).findViewById(R.id.imageView).performClick();
        cells.getChildAt(1).findViewById(R.id.imageView).performClick();
        assertEquals(grid.getString(R.string.select) + 2, text(grid, R.id.textHeadSpace));

        // bigPre opens the pager on cell 0, which shows a.jpg with the 640 by 480 size that
        // addMedia stored.
        cells.getChildAt(0).findViewById(R.id.bigPre).performClick();
        ViewPager pager = grid.findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        layout(pager);
        assertEquals(View.VISIBLE, pager.getChildAt(0).findViewById(R.id.imageView).getVisibility());
        assertEquals("640*480", text(grid, R.id.size));
        assertEquals(new File(first).getName(), text(grid, R.id.albumName));
        // Back closes the pager before the lock button is used on the grid.
        grid.onBackPressed();

        grid.findViewById(R.id.lockBtn).performClick();
        assertEquals(3001, shadowOf(grid).getResultCode());
        Intent chosen = shadowOf(grid).getResultIntent();
        // Hands the grid's 3001 result back to the list as if the grid had returned, with open as
        // the request.
        shadowOf(list).receiveResult(open, 3001, chosen);
        assertTrue(list.isFinishing());
        // The list then finishes with 3003, passes its "key" extra on as imPagerKey, and sends the
        // whole Trip folder as imList along with both chosen items.
        assertEquals(3003, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("trip", result.getStringExtra("imPagerKey"));
        assertEquals(2, ((ArrayList<?>) result.getSerializableExtra("imList")).size());
        ArrayList<MediaItem> selected = (ArrayList<MediaItem>) result.getSerializableExtra("imSelectList");
        assertEquals(2, selected.size());
        assertTrue(new File(selected.get(0).path).exists());
    }

    @Test
    public void scanGroupsByFolderAndShowsTheEmptyViewWithoutMedia() throws Exception {
        // Nothing has been added yet, so the scan finds no media.
        MediaListActivity empty = Robolectric.buildActivity(MediaListActivity.class, new Intent()).setup().get();
        View noMedia = empty.findViewById(R.id.layoutNoMedia);
        // Polls up to 100 rounds, about three seconds of sleeps, until the empty view appears.
        for (int i = 0; i < 100 && noMedia.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(View.VISIBLE, noMedia.getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.layoutLoading).getVisibility());

        // Images and videos of one folder share its list; the intruder photos' folder is left out.
        String gif = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Mix", "a.GIF", "image/gif", 1);
        String video = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/Mix", "v.mp4", "video/mp4", 2);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "invaders", "i.jpg", "image/jpeg", 3);
        // Scans directly without an activity; the map is keyed by folder path.
        Map<String, ArrayList<MediaItem>> albums = MediaScanUtil.getAllMedia(RuntimeEnvironment.getApplication());
        assertEquals(1, albums.size());
        // The key is the parent directory of the path the store assigned to the GIF.
        ArrayList<MediaItem> mix = albums.get(new File(gif).getParent());
        assertEquals(2, mix.size());
        // a.GIF, inserted as image/gif, is marked as a GIF and not a video; the video from the
        // same folder comes second in the list.
        assertTrue(mix.get(0).isGif);
        assertFalse(mix.get(0).isVideo);
        assertEquals(video, mix.get(1).path);
        assertTrue(mix.get(1).isVideo);
    }

    @Test
    public void selectionCountFollowsTapsCancelAndThePager() throws Exception {
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Trip", "a.jpg", "image/jpeg", 2);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Trip", "b.jpg", "image/jpeg", 1);
        // Only DCIM/Trip exists, so the first map value is its list; the grid below is built
        // without extras and shows this list from SharedDataHolder.
        SharedDataHolder.getInstance().setPictureList(
                MediaScanUtil.getAllMedia(RuntimeEnvironment.getApplication()).values().iterator().next());
        MediaGridActivity grid = Robolectric.buildActivity(MediaGridActivity.class, new Intent()).setup().get();
        RecyclerView cells = grid.findViewById(R.id.recycleView);
        layout(cells);
        View lock = grid.findViewById(R.id.lockBtn);
        String select = grid.getString(R.string.select);

        // Two taps on one cell select and then clear it, so the count is 0 and the lock button
        // stays hidden.
        cells.getChildAt(0).findViewById(R.id.imageView).performClick();
        cells.getChildAt(0).findViewById(R.id.imageView).performClick();
        assertEquals(select + 0, text(grid, R.id.textHeadSpace));
        assertEquals(View.GONE, lock.getVisibility());
        // One selected cell is enough to show the lock button; headCancel clears the selection and
        // hides it again.
        cells.getChildAt(1).findViewById(R.id.imageView).performClick();
        assertEquals(View.VISIBLE, lock.getVisibility());
        grid.findViewById(R.id.headCancel).performClick();
        assertEquals(View.GONE, lock.getVisibility());

        // Opens the pager on cell 1 and selects it there; the pager's own header shows count 1,
        // and back carries that count to the grid header.
        cells.getChildAt(1).findViewById(R.id.bigPre).performClick();
        grid.findViewById(R.id.selectState).performClick();
        assertEquals(select + 1, text(grid, R.id.space));
        grid.onBackPressed();
        assertEquals(select + 1, text(grid, R.id.textHeadSpace));
        lock.performClick();
        ArrayList<MediaItem> chosen = (ArrayList<MediaItem>) shadowOf(grid).getResultIntent().getSerializableExtra("imSelectList");
        // Built without a key, the grid reports "main" as the pager key, and the single chosen
        // item is b.jpg.
        assertEquals("main", shadowOf(grid).getResultIntent().getStringExtra("imPagerKey"));
        assertEquals(1, chosen.size());
        assertTrue(chosen.get(0).path.endsWith(".jpg") && chosen.get(0).path.contains("/b"));
    }

    /** Puts a real file into the media store and returns its path. */
    static String addMedia(Uri table, String folder, String name, String mime, long date) throws Exception {
        // Width and height are fixed at 640 by 480 for every item; date fills DATE_TAKEN.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.WIDTH, 640);
        values.put(MediaStore.MediaColumns.HEIGHT, 480);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, date);
        // The insert goes through the resolver, so it reaches whichever provider is registered for
        // "media".
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        // The store chooses the file path from RELATIVE_PATH and DISPLAY_NAME; it is read back
        // from the DATA column of the new row.
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        cursor.close();
        new File(path).getParentFile().mkdirs();
        // Writes the name's bytes so the file exists on disk and is not empty.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(name.getBytes());
        }
        return path;
    }

    /**
     * Runs every task queued on the main looper, then sleeps 30 ms so background threads can post
     * more work.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Up to 200 rounds, about six seconds of sleeps, until the adapter holds count items; it does
     * not fail by itself if the count is never reached, the caller's assertions do.
     */
    static void waitFor(RecyclerView view, int count) {
        for (int i = 0; i < 200 && view.getAdapter().getItemCount() < count; i++) {
            idle();
        }
        layout(view);
    }

    /**
     * Measures and lays out at exactly 1080 by 1920 so RecyclerView and ViewPager create the child
     * views that getChildAt returns.
     */
    static void layout(View view) {
        idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Searches only children already laid out, matching on the mediaItemPath text; throws
     * AssertionError when no row matches.
     */
    static View rowWithText(RecyclerView view, String text) {
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView name = view.getChildAt(i).findViewById(R.id.mediaItemPath);
            if (text.equals(name.getText().toString())) {
                return view.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
