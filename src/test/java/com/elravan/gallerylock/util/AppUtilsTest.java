/*
 * Checks the seven-day trial counter kept in the "countDown" shared value. It gives 7 days at
 * first start, subtracts whole elapsed days after that and is out of range once past the trial;
 * daysSince drops partial days.
 */
package com.elravan.gallerylock.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void theSevenDayTrialCountsDownFromFirstStart() {
        Context context = RuntimeEnvironment.getApplication();
        // App.onCreate stores the trial start on the first start.
        assertEquals(7, AppUtils.getRemainingDays(context));
        long now = System.currentTimeMillis();
        AppUtils.saveSharedValue(context, "countDown", now - 3 * DAY - 1000);
        // 3 days and 1 second ago leaves 7 - 3 = 4; the extra second does not count as a fourth
        // day.
        assertEquals(4, AppUtils.getRemainingDays(context));
        AppUtils.saveSharedValue(context, "countDown", now - 8 * DAY);
        assertTrue(AppUtils.isOutOfRange(AppUtils.getRemainingDays(context)));
        // 2 days and 1 hour ago gives 2, because the extra hour is dropped.
        assertEquals(2, AppUtils.daysSince(now - 2 * DAY - 3600 * 1000));
    }
}
