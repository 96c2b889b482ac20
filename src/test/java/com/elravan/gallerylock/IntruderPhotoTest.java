/*
 * Checks when a wrong calculator password makes the app store an intruder photo in the invaders
 * folder. setUp empties the folder CameraManager already fixed and aims external storage at its
 * parent, saves password 2580, registers a back and a front camera, and grants the needed
 * permissions. photosAfter sets the "invader" flag, types keys on a new calculator, runs queued
 * main-thread work and counts the stored photos. The folder is not emptied between calls within a
 * test, so counts are cumulative.
 */
package com.elravan.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.elravan.gallerylock.tool.PayHelper;
import com.elravan.gallerylock.tool.b.CameraManager;
import com.elravan.gallerylock.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IntruderPhotoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the last calculator built, so a test can ask what it started after typing the right
     * password.
     */
    private Calculator calculator;

    @Before
    public void fresh() throws Exception {
        Ui.fresh();
        // CameraManager fixes its folder when first loaded, maybe in an earlier test's storage: use that storage.
        File invaders = new File(CameraManager.saveDirectory);
        ShadowEnvironment.setExternalStorageDirectory(invaders.getParentFile().toPath());
        // When the folder does not exist yet, the empty array leaves nothing to delete.
        for (File old : invaders.exists() ? invaders.listFiles() : new File[0]) {
            old.delete();
        }
        Ui.savePassword("2580");
        // A device whose back camera has id 0 and its front camera id 1.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Granted up front so no permission prompt stops the calculator from taking the photo.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
    }

    /** Types the keys on a new calculator (no photo waiting) and counts the intruder photos stored. */
    private int photosAfter(boolean invader, String keys) {
        PayHelper.skipGuide = false;
        AppUtils.saveSharedValue(app, "invader", invader);
        calculator = Robolectric.buildActivity(Calculator.class, new Intent(app, Calculator.class)).setup().get();
        Ui.type(calculator, keys);
        shadowOf(Looper.getMainLooper()).idle();
        // File.list returns null when the folder does not exist, which counts as zero photos.
        String[] photos = new File(AppUtils.getStoragePath() + "invaders").list();
        return photos == null ? 0 : photos.length;
    }

    @Test
    public void wrongPasswordTakesAPhotoThatTheIntruderScreenLists() {
        // Typing 1111 with the flag on stores one photo. The home screen then shows its photo tag
        // and the intruder screen counts it.
        assertEquals(1, photosAfter(true, "1111"));
        assertEquals(View.VISIBLE, Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.photoTag).getVisibility());
        InvaderActivity screen = Robolectric.buildActivity(InvaderActivity.class, new Intent()).setup().get();
        assertEquals("1 intruder photos", Ui.text(screen, R.id.numOfInvader));
    }

    @Test
    public void noPhotoWhenOffAfterABackspaceOnTheRightPasswordOrWithTheTrialOverAndUnpaid() {
        // Because counts accumulate, each zero here means no photo has been stored so far. The
        // flag off, "12<" ending in a backspace, and the right password 2580 all store none.
        assertEquals(0, photosAfter(false, "1111"));
        assertEquals(0, photosAfter(true, "12<"));
        assertEquals(0, photosAfter(true, "2580"));
        assertEquals(".SplashActivity", Ui.started(calculator));
        // A countdown started nine days ago (9 × 86,400,000 ms) ends the trial, so an unpaid user
        // gets no photo even with the flag on.
        AppUtils.saveSharedValue(app, "countDown", System.currentTimeMillis() - 9 * 86400000L);
        assertEquals(0, photosAfter(true, "1111"));
        PayHelper.setPaid(app, true);
        // Marking the user as paid restores the photo, giving the first and only file of this
        // test.
        assertEquals(1, photosAfter(true, "1111"));
    }
}
