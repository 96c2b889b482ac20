/*
 * Robolectric test of VideoActivity. It opens the activity with a "video_path" extra, drives its
 * CustomVideoView through ShadowVideoView and advances the main looper by fixed steps. It checks
 * autoplay, the mm:ss time labels, the control panel that a tap shows and 2 s then hides, the
 * play/pause toggle and the stored "video_mute" preference.
 */
package com.elravan.gallerylock.videoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elravan.gallerylock.R;
import com.elravan.gallerylock.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void playsPausesShowsTimesAndKeepsMute() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("video_path", "/sdcard/clip.mp4");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        CustomVideoView view = video.findViewById(R.id.main_video);
        ShadowVideoView player = shadowOf(view);
        assertEquals("/sdcard/clip.mp4", player.getVideoPath());
        assertTrue(view.isPlaying());
        // 65000 ms is shown as "01:05" and position 3000 as "00:03"; the 300 ms idle lets the
        // activity's posted label update run.
        player.setDuration(65000);
        view.seekTo(3000);
        idle(300);
        assertEquals("01:05", ((TextView) video.findViewById(R.id.main_totally_time)).getText().toString());
        assertEquals("00:03", ((TextView) video.findViewById(R.id.main_current_time)).getText().toString());

        // A tap shows the panel; it hides again after 2 s while the video plays on.
        View panel = video.findViewById(R.id.video_container);
        assertEquals(View.GONE, panel.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN at (10, 10), with no ACTION_UP, is enough to show the panel.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(300);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Ten 300 ms steps advance the clock 3 s past the tap, beyond the 2 s hide delay, while
        // the position keeps moving as in playback.
        for (int i = 1; i <= 10; i++) {
            view.seekTo(3000 + i * 300);
            idle(300);
        }
        assertEquals(View.GONE, panel.getVisibility());

        video.findViewById(R.id.play_pasue_image).performClick();
        assertFalse(view.isPlaying());
        video.findViewById(R.id.play_pasue_image).performClick();
        assertTrue(view.isPlaying());

        // Playback starts muted; the choice is kept for the next video.
        assertEquals(true, PreferenceUtils.getPreference(video, "video_mute", true));
        video.findViewById(R.id.play_mute_lin).performClick();
        assertEquals(false, PreferenceUtils.getPreference(video, "video_mute", true));
    }

    /**
     * idleFor moves the main looper's clock forward and runs every task due in that span, so
     * delayed updates and hides fire.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
