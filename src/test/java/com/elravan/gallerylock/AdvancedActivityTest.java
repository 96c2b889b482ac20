/*
 * Drives the premium screen under Robolectric. The price comes from a JSON file whose path is held
 * in the system property gallerylock.config; four links open other screens, and a recover-VIP
 * button appears only when a Vcalculator folder exists on external storage. Pressing that button
 * marks the app paid, after which a fresh start shows the bought state. setUp resets state with
 * Ui.fresh, and tearDown clears the property so a later test doesn't read a stale file.
 */
package com.elravan.gallerylock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.elravan.gallerylock.tool.PayHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class AdvancedActivityTest {

    @Before
    public void setUp() throws Exception {
        Ui.fresh();
    }

    @After
    public void tearDown() {
        System.clearProperty("gallerylock.config");
    }

    /**
     * Writes the JSON to a temp file and points the property at it; each test calls this before
     * start so the screen reads the file on creation.
     */
    private void config(String json) throws Exception {
        File file = File.createTempFile("config", ".json");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json);
        }
        System.setProperty("gallerylock.config", file.getPath());
    }

    private AdvancedActivity start(Intent intent) {
        // setup() drives the activity through create, start and resume, so views are laid out and
        // permission requests made before the test looks.
        return Robolectric.buildActivity(AdvancedActivity.class, intent).setup().get();
    }

    @Test
    public void premiumScreenShowsThePriceAndRecoversVip() throws Exception {
        config("{\"price_forever\":2.5}");
        AdvancedActivity screen = start(new Intent());
        View root = screen.getWindow().getDecorView();
        // A configured 2.5 is shown with two decimals.
        assertEquals("Lifetime access for $2.50", Ui.text(screen, R.id.price));
        assertEquals(View.GONE, screen.findViewById(R.id.recoverVip).getVisibility());

        int[] links = {R.string.invaderTitle, R.string.similarTitle, R.string.transferTitle, R.string.driveTitle};
        // Short class names with a leading dot, which is the form Ui.started returns in these
        // tests.
        String[] screens = {".InvaderActivity", ".SimilarActivity", ".server.HttpServerActivity",
                ".googleDrive.GoogleDriveDataListActivity"};
        for (int i = 0; i < links.length; i++) {
            Ui.withText(root, screen.getString(links[i])).performClick();
            assertEquals(screens[i], Ui.started(screen));
        }
        // Without the TAG extra, opening a linked screen leaves this one running; compare the last
        // test.
        assertFalse(screen.isFinishing());

        // The folder's presence is what makes the recover button visible on the next start.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Vcalculator").mkdirs());
        screen = start(new Intent());
        View recover = screen.findViewById(R.id.recoverVip);
        assertEquals(View.VISIBLE, recover.getVisibility());
        recover.performClick();
        assertTrue(PayHelper.isPaid(screen));
        assertEquals(screen.getString(R.string.success), ShadowToast.getTextOfLatestToast());

        // After recovery a fresh start shows the bought title; INVISIBLE rather than GONE keeps
        // the pay button's and price's space in the layout.
        screen = start(new Intent());
        assertEquals(screen.getString(R.string.boughtTitle), Ui.text(screen, R.id.title));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.payBtn).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.price).getVisibility());
    }

    @Test
    public void asksForStorageOnlyWithoutIt() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With neither permission granted, the first start asks for both; once granted, a new
        // start asks for nothing.
        assertArrayEquals(storage, shadowOf(start(new Intent())).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        assertNull(shadowOf(start(new Intent())).getLastRequestedPermission());
    }

    @Test
    public void missingPriceFallsBackAndAScreenOpenedFromATipCloses() throws Exception {
        config("{}");
        AdvancedActivity screen = start(new Intent(RuntimeEnvironment.getApplication(), AdvancedActivity.class)
                .putExtra("TAG", "tag"));
        // An empty config has no price_forever, so the screen falls back to 3.99.
        assertEquals("Lifetime access for $3.99", Ui.text(screen, R.id.price));
        Ui.withText(screen.getWindow().getDecorView(), screen.getString(R.string.similarTitle)).performClick();
        assertEquals(".SimilarActivity", Ui.started(screen));
        // Opened with the TAG extra, the screen finishes itself after sending the user on.
        assertTrue(screen.isFinishing());
    }
}
