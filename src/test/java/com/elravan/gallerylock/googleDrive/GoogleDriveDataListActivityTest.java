/*
 * Robolectric tests for the Drive backup album list. setUp seeds a preference key list and three
 * vault rows. Each test then builds the activity, lays out its RecyclerView at a fixed size and
 * reads the rendered rows. The first test checks each album's name, count and cover; the second
 * checks that an ended trial routes the upload button through a pay dialog into AdvancedActivity.
 */
package com.elravan.gallerylock.googleDrive;

import static com.elravan.gallerylock.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elravan.gallerylock.AdvancedActivity;
import com.elravan.gallerylock.App;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.Ui;
import com.elravan.gallerylock.database.VaultDatabaseHelper;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.store.PreferenceStore;
import com.elravan.gallerylock.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveDataListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Ui.fresh();
        // The "keys" preference lists main, video and recycleBin, yet the first test expects rows
        // main, video, then trip. So recycleBin gives no row here, and trip, which exists only as
        // database rows, is listed after the keyed albums.
        PreferenceStore.getInstance(app).put("keys", new ArrayList<>(Arrays.asList("main", "video", "recycleBin")));
        VaultDatabaseHelper helper = App.getDbHelper(app);
        helper.createMediaTable(App.getDatabase(app), "table_vault");
        // Two rows go to album "main" and one to "trip", which gives the "2 files" and "1 files"
        // counts checked below; "video" gets no rows, hence "0 files".
        for (String album : new String[]{"main", "main", "trip"}) {
            helper.addMediaItem(App.getDatabase(app), "table_vault", new VaultItem("/sdcard/DCIM/" + album + ".jpg",
                    "/sdcard/DCIM", 1, 1, AppUtils.getStoragePath() + "picture/.safeBox/" + album, "picture", 1, "0", album));
        }
    }

    /**
     * A RecyclerView creates its child views only during layout, so without this measure and
     * layout at 1080x1920 getChildCount would stay 0.
     */
    private static RecyclerView list(GoogleDriveDataListActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recycleView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void everyAlbumIsListedWithItsCoverAndCount() {
        GoogleDriveDataListActivity screen = Robolectric.buildActivity(GoogleDriveDataListActivity.class).setup().get();
        RecyclerView list = list(screen);
        assertEquals(3, list.getChildCount());
        assertEquals(screen.getString(R.string.nameMainAlbum), text(list.getChildAt(0), R.id.name));
        assertEquals("2 files", text(list.getChildAt(0), R.id.upSize));
        assertEquals(screen.getString(R.string.nameVideoAlbum), text(list.getChildAt(1), R.id.name));
        assertEquals("0 files", text(list.getChildAt(1), R.id.upSize));
        // An album with no files shows the place_picture mipmap; getCreatedFromResId tells which
        // resource the drawable was loaded from.
        assertEquals(R.mipmap.place_picture,
                shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals("trip", text(list.getChildAt(2), R.id.name));
        assertEquals("1 files", text(list.getChildAt(2), R.id.upSize));
    }

    @Test
    public void anEndedTrialAsksForPaymentBeforeABackup() {
        // Storing a "driveTryTime" nine days (9 * 86400000 ms) before now makes the trial count as
        // ended, so the upload click opens the pay dialog instead of a backup.
        AppUtils.saveSharedValue(app, "driveTryTime", System.currentTimeMillis() - 9 * 86400000L);
        GoogleDriveDataListActivity screen = Robolectric.buildActivity(GoogleDriveDataListActivity.class).setup().get();
        list(screen).getChildAt(0).findViewById(R.id.upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pay).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdvancedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("TAG"));
        // Exactly one activity may start: AdvancedActivity, with nothing queued after it.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
