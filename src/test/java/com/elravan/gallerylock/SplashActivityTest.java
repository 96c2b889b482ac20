/*
 * Tests that SplashActivity starts MainActivity exactly once, when the intro runs out (after 2 s
 * but by 3 s) or when layoutCancel is tapped, and not at all once it is destroyed first. Time is
 * moved on by idling the main looper, and Ui.started reads the next started activity.
 */
package com.elravan.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    // Not made visible: Robolectric's visible() runs the intro's animations to their end.
    private SplashActivity open() {
        return Robolectric.buildActivity(SplashActivity.class).create().start().resume().get();
    }

    private void idle(long millis) {
        // Advances the main looper's clock and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void introEntersMainOnce() {
        SplashActivity splash = open();
        idle(2000);
        assertNull(Ui.started(splash));
        idle(1000);
        assertEquals(".MainActivity", Ui.started(splash));
        idle(5000);
        // A later idle finds no second start, so the timer and the tap do not both enter.
        assertNull(Ui.started(splash));
    }

    @Test
    public void tapEntersMainOnce() {
        SplashActivity splash = open();
        splash.findViewById(R.id.layoutCancel).performClick();
        assertEquals(".MainActivity", Ui.started(splash));
        idle(5000);
        assertNull(Ui.started(splash));
    }

    @Test
    public void closedBeforeTheIntroEndsEntersNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        SplashActivity splash = controller.get();
        // Destroyed well before the intro ends, so its pending entry must not fire.
        controller.pause().stop().destroy();
        idle(5000);
        assertNull(Ui.started(splash));
    }
}
