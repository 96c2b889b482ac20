/*
 * Exercises InvaderActivity's list of intruder photos, made from three empty jpg files whose
 * modification times are a minute apart. The list shows them newest first. list() runs pending
 * main-thread work and lays the RecyclerView out so its rows exist as children, time() renders a
 * file's modification time as a row shows it, and confirm() presses the positive button of the
 * latest alert. The tests open, view and delete photos, toggle the "invader" switch, and check the
 * payment prompt once the trial has ended.
 */
package com.elravan.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elravan.gallerylock.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InvaderActivityTest {

    /**
     * photos[i] is i.jpg, modified i minutes after a fixed base, so photos[2] is the newest and
     * appears in the first row.
     */
    private final File[] photos = new File[3];

    @Before
    public void setUp() throws Exception {
        Ui.fresh();
        File dir = new File(AppUtils.getStoragePath() + "invaders");
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            photos[i] = new File(dir, i + ".jpg");
            photos[i].createNewFile();
            photos[i].setLastModified(1600000000000L + i * 60000);
        }
    }

    private InvaderActivity start() {
        return Robolectric.buildActivity(InvaderActivity.class, new Intent()).setup().get();
    }

    private static RecyclerView list(InvaderActivity screen) {
        // Runs main-thread tasks due within the next second before measuring, so the list's
        // content is in place when it is laid out.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = screen.findViewById(R.id.recycleView);
        // Exact 1080×1920 specs make every row a laid-out child, which getChildAt relies on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String time(File photo) {
        // The pattern must match the row's text exactly; both sides use the default time zone, so
        // the comparison holds wherever the test runs.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(photo.lastModified());
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after the click so the deletion and count update have run before the caller checks
        // them.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void intruderPhotosAreListedViewedAndDeleted() {
        InvaderActivity screen = start();
        // With the switch off, the empty placeholder shows even though three photos exist.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noInvader).getVisibility());
        screen.findViewById(R.id.invaderSwitchKey).performClick();
        assertTrue((boolean) AppUtils.getSharedValue(screen, "invader", false));
        assertEquals(screen.getString(R.string.opened), Ui.text(screen, R.id.invaderSwitchState));
        assertEquals("3 intruder photos", Ui.text(screen, R.id.numOfInvader));
        RecyclerView list = list(screen);
        // Rows are sorted newest first: row 0 is photos[2] and row 2 is photos[0].
        assertEquals(time(photos[2]), ((TextView) list.getChildAt(0).findViewById(R.id.time)).getText().toString());
        assertEquals(time(photos[0]), ((TextView) list.getChildAt(2).findViewById(R.id.time)).getText().toString());

        // Tapping a row opens the full-screen pager; deleting there needs a confirmation and
        // removes the photo shown, photos[2].
        list.getChildAt(0).performClick();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        screen.findViewById(R.id.deleteItem).performClick();
        confirm();
        assertFalse(photos[2].exists());
        assertEquals("2 intruder photos", Ui.text(screen, R.id.numOfInvader));
        screen.onBackPressed();
        assertEquals(View.GONE, pager.getVisibility());

        // The delete button on a row removes its photo at once, without a confirmation dialog.
        list(screen).getChildAt(0).findViewById(R.id.delete).performClick();
        assertFalse(photos[1].exists());
        assertEquals("1 intruder photos", Ui.text(screen, R.id.numOfInvader));

        // Delete-all does nothing until confirmed, so the file is still there before confirm().
        screen.findViewById(R.id.layoutDeleteAll).performClick();
        assertTrue(photos[0].exists());
        confirm();
        assertFalse(photos[0].exists());
        assertEquals("0 intruder photos", Ui.text(screen, R.id.numOfInvader));

        screen.findViewById(R.id.invaderSwitchKey).performClick();
        assertFalse((boolean) AppUtils.getSharedValue(screen, "invader", true));
        assertEquals(screen.getString(R.string.closed), Ui.text(screen, R.id.invaderSwitchState));
    }

    @Test
    public void rowDeletesFollowTheRowsAndAnEndedTrialAsksForPayment() throws Exception {
        AppUtils.saveSharedValue(RuntimeEnvironment.getApplication(), "invader", true);
        InvaderActivity screen = start();
        // Each delete removes its own row, though earlier deletes moved the rows up.
        for (int left = 2; left >= 0; left--) {
            RecyclerView list = list(screen);
            list.getChildAt(0).findViewById(R.id.delete).performClick();
            assertFalse(photos[left].exists());
            list = list(screen);
            assertEquals(left, list.getChildCount());
            if (left > 0) {
                assertEquals(time(photos[left - 1]), ((TextView) list.getChildAt(0).findViewById(R.id.time)).getText().toString());
            }
        }

        // A photo exists again, but with the trial started nine days ago the new screen shows the
        // placeholder and an empty adapter.
        photos[0].createNewFile();
        AppUtils.saveSharedValue(screen, "invaderTryTime", System.currentTimeMillis() - 9 * 86400000L);
        screen = start();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noInvader).getVisibility());
        assertEquals(0, list(screen).getAdapter().getItemCount());
        // Turning the switch on during an ended trial shows the payment dialog. Its pay button
        // opens AdvancedActivity with a "TAG" extra.
        screen.findViewById(R.id.invaderSwitchKey).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.pay));
        ShadowDialog.getLatestDialog().findViewById(R.id.pay).performClick();
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(AdvancedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("TAG"));
    }
}
