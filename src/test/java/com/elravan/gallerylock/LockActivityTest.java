/*
 * Drives LockActivity's 3×3 pattern lock by sending synthetic touch events to its grid view.
 * Setting a pattern takes two matching draws; a mismatch toasts wrongPwdTwoTimes and the next two
 * draws start over. Once a pattern is stored in table_password, the lock finishes only on a
 * matching draw. With the "reset" extra, a correct draw clears the stored pattern to an empty
 * string.
 */
package com.elravan.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    @Before
    public void setUp() throws Exception {
        Ui.fresh();
    }

    @Test
    public void patternIsSetTwiceThenChecksThenResets() {
        // No pattern is stored yet, so the first lock screen is in set mode.
        Activity lock = start(new Intent());
        draw(lock, "0124");
        assertEquals(lock.getString(R.string.enterPwdAgain), ShadowToast.getTextOfLatestToast());
        draw(lock, "01258");
        assertEquals(lock.getString(R.string.wrongPwdTwoTimes), ShadowToast.getTextOfLatestToast());
        // After the mismatch, two fresh matching draws are needed; the earlier first draw no
        // longer counts.
        draw(lock, "0124");
        draw(lock, "0124");
        assertEquals(lock.getString(R.string.setPwdSuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isFinishing());
        assertEquals("0124", password());

        // A stored pattern puts a new lock in check mode: a wrong draw keeps the screen open and
        // the right one finishes it.
        lock = start(new Intent());
        draw(lock, "036");
        assertEquals(lock.getString(R.string.wrongPwd), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        draw(lock, "0124");
        assertTrue(lock.isFinishing());

        // In reset mode the stored pattern must still be drawn first; only then is it cleared.
        lock = start(new Intent().putExtra("reset", true));
        draw(lock, "036");
        assertEquals(lock.getString(R.string.wrongPwd), ShadowToast.getTextOfLatestToast());
        draw(lock, "0124");
        assertEquals(lock.getString(R.string.resetPwdSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("", password());
    }

    private static Activity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), LockActivity.class);
        return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
    }

    private static String password() {
        return App.getDbHelper(RuntimeEnvironment.getApplication())
                .getPassword(App.getDatabase(RuntimeEnvironment.getApplication()), "table_password");
    }

    /** Drags a finger over the dots of the 3x3 grid, numbered 0..8 row by row, then lifts it. */
    private static void draw(Activity lock, String dots) {
        // Runs pending layout work so the grid has real width and height before cell sizes are
        // taken from them.
        shadowOf(Looper.getMainLooper()).idle();
        // The pattern view is the first child of the first child of lockContainer.
        View grid = ((ViewGroup) ((ViewGroup) lock.findViewById(R.id.lockContainer)).getChildAt(0)).getChildAt(0);
        // Dots are aimed at cell centres from the top-left corner. For a 900×900 grid, cell is 300
        // and dot 5 (row 1, column 2) is touched at x = 2·300 + 150 = 750, y = 1·300 + 150 = 450.
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            int dot = dots.charAt(i) - '0';
            // The first dot presses the finger down and each later dot moves it there; all events
            // share one timestamp.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time, action, cell * (dot % 3) + cell / 2, cell * (dot / 3) + cell / 2, 0));
        }
        // The up event ends the gesture, which is when the lock handles the drawn pattern.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
