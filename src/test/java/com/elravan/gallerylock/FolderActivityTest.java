/*
 * Exercises the vault album screen through its whole flow: grid and list layouts, the full-screen
 * pager with GIF and video pages, select mode, and unhide, move and delete. hide writes a
 * three-byte file into .safeBox and adds its table_vault row, and open stores the items as the
 * "trip" album in PreferenceStore and in SharedDataHolder before starting FolderActivity. Unhide
 * and delete finish in the background, so waitUntil idles until the adapter count changes. The
 * tests then check files on disk, the database rows and the album lists kept in preferences.
 */
package com.elravan.gallerylock;

import static com.elravan.gallerylock.MediaListActivityTest.idle;
import static com.elravan.gallerylock.MediaListActivityTest.layout;
import static com.elravan.gallerylock.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.SharedDataHolder;
import com.elravan.gallerylock.tool.store.PreferenceStore;
import com.elravan.gallerylock.util.AppUtils;
import com.elravan.gallerylock.videoplay.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {
    private App app;
    private String storage;

    @Before
    public void setUp() throws Exception {
        Ui.fresh();
        app = (App) RuntimeEnvironment.getApplication();
        storage = AppUtils.getStoragePath();
        // The album keys the move dialog lists: main first, then trip, then the recycle bin.
        PreferenceStore.getInstance(app).put("keys", new ArrayList<>(Arrays.asList("main", "trip", "recycleBin")));
    }

    @Test
    public void albumShowsItsItemsAndUnhidesMovesAndDeletesThem() throws Exception {
        VaultItem picture = hide(storage + "DCIM/Trip/p.jpg", "picture", "");
        VaultItem gif = hide(storage + "DCIM/Trip/g.gif", "gif", "gif");
        VaultItem video = hide(storage + "DCIM/Trip/v.mp4", "video", "video");
        // Registers a 125000 ms duration for the video's encrypted path so the row can show a
        // length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.encryptPath), new ShadowMediaPlayer.MediaInfo(125000, 0));
        FolderActivity folder = open(picture, gif, video);
        RecyclerView list = folder.findViewById(R.id.recycleView);
        // 125000 ms is 125 s, shown as 02:05.
        assertEquals("02:05", text(list.getChildAt(2), R.id.times));

        // Switches to the list layout, whose rows show name, size and date.
        folder.findViewById(R.id.layoutMode).performClick();
        layout(list);
        assertEquals("p.jpg", text(list.getChildAt(0), R.id.name));
        // hide wrote "abc", which is 3 bytes.
        assertEquals("3B", text(list.getChildAt(0), R.id.size));
        assertEquals(10, text(list.getChildAt(0), R.id.date).length());

        // Tapping the second item opens the pager at that index.
        list.getChildAt(1).performClick();
        ViewPager pager = folder.findViewById(R.id.viewPager);
        layout(pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getCurrentItem());
        // The GIF view is visible on exactly one page.
        visibleIn(pager, R.id.gifView);
        visibleIn(pager, R.id.playBtn).performClick();
        Intent play = shadowOf(folder).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // Playback gets the encrypted path, not the original one.
        assertEquals(video.encryptPath, play.getStringExtra("video_path"));
        // Back closes the pager before it would leave the screen.
        folder.onBackPressed();
        assertEquals(View.GONE, pager.getVisibility());

        // Unhide the picture: back to where it came from, no row, out of the album.
        folder.findViewById(R.id.select).performClick();
        list.getChildAt(0).performClick();
        // In select mode the title is the select label followed by the count, here 1.
        assertEquals(folder.getString(R.string.select) + 1, text(folder.getWindow().getDecorView(), R.id.title));
        folder.findViewById(R.id.unhide).performClick();
        // Unhide finishes in the background; the test waits for two items to remain.
        waitUntil(list, 2);
        assertTrue(new File(picture.path).exists());
        assertFalse(new File(picture.encryptPath).exists());
        assertFalse(App.getDbHelper(app).containsPath(App.getDatabase(app), "table_vault", picture.path));
        // The trip list in preferences drops the picture and keeps the other two in order.
        assertEquals(Arrays.asList(gif, video), PreferenceStore.getInstance(app).get("trip"));

        // Move the GIF to the main album.
        folder.findViewById(R.id.select).performClick();
        layout(list);
        list.getChildAt(0).performClick();
        folder.findViewById(R.id.move).performClick();
        RecyclerView albums = ShadowDialog.getLatestDialog().findViewById(R.id.mRecycleView);
        layout(albums);
        // Row 0 of the move dialog is the main album, the first key.
        assertEquals(folder.getString(R.string.nameMainAlbum), text(albums.getChildAt(0), R.id.album));
        albums.getChildAt(0).findViewById(R.id.rootView).performClick();
        for (VaultItem row : App.getDbHelper(app).getMediaItems(App.getDatabase(app), "table_vault")) {
            // Only the GIF's row changes folder.
            assertEquals(row.encryptPath.equals(gif.encryptPath) ? "main" : "trip", row.folder);
        }
        assertEquals(Arrays.asList(gif), PreferenceStore.getInstance(app).get("main"));
        assertEquals(Arrays.asList(video), PreferenceStore.getInstance(app).get("trip"));

        // Delete the video into the recycle bin.
        folder.findViewById(R.id.select).performClick();
        layout(list);
        list.getChildAt(0).performClick();
        folder.findViewById(R.id.delete).performClick();
        // Delete removes the item from the album, its encrypted file and its row.
        waitUntil(list, 0);
        assertFalse(new File(video.encryptPath).exists());
        assertEquals(1, App.getDbHelper(app).getMediaItems(App.getDatabase(app), "table_vault").size());
        assertTrue(((ArrayList<?>) PreferenceStore.getInstance(app).get("trip")).isEmpty());
        // The backup root holds one dated folder, and that folder holds the one deleted file.
        assertEquals(1, new File(storage + "froubackup").listFiles()[0].listFiles().length);
    }

    @Test
    public void reusedRowsShowTheirOwnItemAndAlbum() throws Exception {
        FolderActivity folder = open(hide(storage + "DCIM/Trip/p.jpg", "picture", ""), hide(storage + "DCIM/Trip/q.jpg", "picture", ""));
        RecyclerView list = folder.findViewById(R.id.recycleView);
        // Two taps toggle the layout out and back again.
        folder.findViewById(R.id.layoutMode).performClick();
        folder.findViewById(R.id.layoutMode).performClick();
        layout(list);
        // Both picked, then none, then only the second: the first row's holder showed a check.
        list.getChildAt(0).performLongClick();
        layout(list);
        list.getChildAt(1).performClick();
        layout(list);
        folder.onBackPressed();
        layout(list);
        list.getChildAt(1).performLongClick();
        layout(list);
        ImageView check = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.checkBox);
        // The first row's reused holder has to show the unchecked image, not the check it had
        // before.
        assertEquals(R.mipmap.select_off, shadowOf(check.getDrawable()).getCreatedFromResId());

        // The album list scrolls, so the recycle bin's row reuses another album's view.
        ArrayList<String> keys = new ArrayList<>();
        // Forty albums plus the recycle bin make the dialog scroll, so the bin's row at position
        // 40 reuses an earlier album's view.
        for (int i = 0; i < 40; i++) {
            keys.add("album" + i);
        }
        keys.add("recycleBin");
        PreferenceStore.getInstance(app).put("keys", keys);
        folder.findViewById(R.id.move).performClick();
        RecyclerView albums = ShadowDialog.getLatestDialog().findViewById(R.id.mRecycleView);
        layout(albums);
        albums.scrollBy(0, 2000);
        View bin = albums.getLayoutManager().findViewByPosition(40);
        // The recycle bin's row stays hidden, even in a reused view.
        assertEquals(View.INVISIBLE, bin.getVisibility());
    }

    @Test
    public void unhidingAFileFromOutsideStorageLandsInRestoreAndBackStepsOut() throws Exception {
        // This path lies outside the storage root.
        VaultItem outside = hide("/elsewhere/x.jpg", "picture", "");
        FolderActivity folder = open(outside);
        RecyclerView list = folder.findViewById(R.id.recycleView);
        View deal = folder.findViewById(R.id.layoutDeal);
        folder.findViewById(R.id.layoutMode).performClick();
        folder.findViewById(R.id.layoutMode).performClick();
        layout(list);
        assertEquals(1, list.getChildCount());

        // A long click enters select mode and shows the action bar.
        list.getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, deal.getVisibility());
        list.getChildAt(0).performClick();
        // Deselecting the only item leaves select mode and hides the bar.
        assertEquals(View.GONE, deal.getVisibility());
        list.getChildAt(0).performClick();
        folder.onBackPressed();
        // Back first leaves select mode instead of closing the screen.
        assertEquals(View.GONE, deal.getVisibility());
        assertFalse(folder.isFinishing());

        // Moving into its own album changes nothing.
        list.getChildAt(0).performLongClick();
        folder.findViewById(R.id.move).performClick();
        RecyclerView albums = ShadowDialog.getLatestDialog().findViewById(R.id.mRecycleView);
        layout(albums);
        // Row 1 is trip, the item's own album, so nothing moves.
        albums.getChildAt(1).findViewById(R.id.rootView).performClick();
        assertEquals("trip", App.getDbHelper(app).getMediaItems(App.getDatabase(app), "table_vault").get(0).folder);
        assertEquals(1, list.getAdapter().getItemCount());

        folder.findViewById(R.id.unhide).performClick();
        waitUntil(list, 0);
        // With its original path outside storage, the file is unhidden into Restore under the
        // storage root.
        assertTrue(new File(storage + "Restore/x.jpg").exists());
        folder.onBackPressed();
        // With no selection and no pager open, back closes the screen.
        assertTrue(folder.isFinishing());
    }

    /** Puts a file into the vault as an import does and returns its row. */
    private VaultItem hide(String original, String type, String suffix) throws Exception {
        // The encrypted name is the original name's hashCode plus the type's suffix, so two files
        // with the same name would clash.
        String encryptPath = storage + "picture/.safeBox/!!!Calculator_file!!!_" + new File(original).getName().hashCode() + suffix;
        new File(encryptPath).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(encryptPath)) {
            out.write("abc".getBytes());
        }
        VaultItem item = new VaultItem(original, new File(original).getParent(), 640, 480, encryptPath, type, 1, "0", "trip");
        App.getDbHelper(app).addMediaItem(App.getDatabase(app), "table_vault", item);
        return item;
    }

    private FolderActivity open(VaultItem... items) {
        ArrayList<VaultItem> album = new ArrayList<>(Arrays.asList(items));
        // FolderActivity reads the album both from the "trip" preference and from
        // SharedDataHolder, so both are set before it starts.
        PreferenceStore.getInstance(app).put("trip", album);
        SharedDataHolder.getInstance().setSelectedItems(album);
        Intent intent = new Intent(app, FolderActivity.class).putExtra("key", "trip");
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        layout(folder.findViewById(R.id.recycleView));
        return folder;
    }

    private static void waitUntil(RecyclerView list, int count) {
        // Gives background work up to 300 idle rounds, then asserts, so a hang fails instead of
        // looping forever.
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() != count; i++) {
            idle();
        }
        assertEquals(count, list.getAdapter().getItemCount());
        layout(list);
    }

    /** The view with this id on the one page that shows it. */
    private static View visibleIn(ViewPager pager, int id) {
        View found = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i).findViewById(id);
            if (view.getVisibility() == View.VISIBLE) {
                // A second visible match would fail here, so the id must appear on exactly one
                // page.
                assertEquals(null, found);
                found = view;
            }
        }
        assertTrue(found != null);
        return found;
    }
}
