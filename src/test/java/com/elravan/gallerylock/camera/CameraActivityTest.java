/*
 * Tests CameraActivity with two fake cameras from ShadowCamera, id 0 facing back and id 1 facing
 * front. The test class listens to GalleryChangeNotifier to record album keys. start passes the
 * album key as the "key" extra and fires surfaceCreated by hand on the fake surface holder before
 * the capture and record buttons are clicked. The checks cover vault rows, the album list in
 * PreferenceStore, the file location, camera switching, and that nothing is stored after pause or
 * without a camera.
 */
package com.elravan.gallerylock.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elravan.gallerylock.App;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.Ui;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.d.GalleryChangeNotifier;
import com.elravan.gallerylock.tool.store.PreferenceStore;
import com.elravan.gallerylock.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest implements GalleryChangeNotifier.GalleryChangeListener {
    /**
     * Each type passed to onGalleryChange, in order of arrival.
     */
    private final ArrayList<String> changes = new ArrayList<>();
    private App app;

    @Before
    public void setUp() throws Exception {
        Ui.fresh();
        app = (App) RuntimeEnvironment.getApplication();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The notifier's listener list outlives one test, so this listener is removed again in
        // tearDown.
        GalleryChangeNotifier.getInstance().addListener(this);
    }

    @After
    public void tearDown() {
        GalleryChangeNotifier.getInstance().removeListener(this);
        // Clears the registered cameras so the next test's setUp starts from exactly two.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void photoAndVideoGoIntoTheAlbumAndTheCameraIsReleasedOnPause() {
        ActivityController<CameraActivity> controller = start("trip");
        CameraActivity camera = controller.get();
        // The back camera, id 0, is opened first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        camera.findViewById(R.id.capture).performClick();
        camera.findViewById(R.id.record).performClick();
        // The first record click starts a video and the second stops it, giving one video row.
        camera.findViewById(R.id.record).performClick();

        ArrayList<VaultItem> rows = App.getDbHelper(app).getMediaItems(App.getDatabase(app), "table_vault");
        assertEquals(2, rows.size());
        ArrayList<VaultItem> album = (ArrayList<VaultItem>) PreferenceStore.getInstance(app).get("trip");
        assertEquals(2, album.size());
        assertEquals("video", album.get(0).type);
        // The album list has the newest first: the video, taken after the photo, comes before it.
        assertEquals("picture", album.get(1).type);
        for (VaultItem row : rows) {
            assertEquals("trip", row.folder);
            assertTrue(new File(row.encryptPath).exists());
            // Photos and videos both end up in picture/.safeBox under the app's storage path.
            assertEquals(AppUtils.getStoragePath() + "picture/.safeBox", new File(row.encryptPath).getParent());
        }
        // One change per stored item, each carrying the album key.
        assertEquals(2, changes.size());
        assertEquals("trip", changes.get(0));

        controller.pause();
        camera.findViewById(R.id.capture).performClick();
        // After pause a capture adds no row; the count stays at 2.
        assertEquals(2, App.getDbHelper(app).getMediaItems(App.getDatabase(app), "table_vault").size());
    }

    @Test
    public void aPhotoThatFindsNoFolderIsNotStoredAndTheNextOneIs() throws Exception {
        CameraActivity camera = start("main").get();
        // A file where the vault folder's parent belongs: no file for the photo can be made.
        File blocker = new File(AppUtils.getStoragePath() + "picture");
        assertTrue(blocker.createNewFile());
        camera.findViewById(R.id.capture).performClick();
        assertEquals(0, App.getDbHelper(app).getMediaItems(App.getDatabase(app), "table_vault").size());

        // Once the blocker is gone, the next capture succeeds: one failed capture does not stop
        // later ones.
        assertTrue(blocker.delete());
        camera.findViewById(R.id.capture).performClick();
        assertEquals(1, App.getDbHelper(app).getMediaItems(App.getDatabase(app), "table_vault").size());
    }

    @Test
    public void switchOpensTheOtherCameraAndWithoutACameraNothingIsStored() {
        ActivityController<CameraActivity> controller = start("main");
        CameraActivity camera = controller.get();
        camera.findViewById(R.id.switchCamera).performClick();
        // Switching opens the front camera, id 1; switching again goes back to 0, and the capture
        // taken in between gives one row.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        camera.findViewById(R.id.capture).performClick();
        camera.findViewById(R.id.switchCamera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, App.getDbHelper(app).getMediaItems(App.getDatabase(app), "table_vault").size());

        controller.pause();
        // With no camera info left, resume finds no camera, so the capture and recording below add
        // no row.
        ShadowCamera.clearCameraInfo();
        controller.resume();
        camera.findViewById(R.id.capture).performClick();
        camera.findViewById(R.id.record).performClick();
        camera.findViewById(R.id.record).performClick();
        assertEquals(1, App.getDbHelper(app).getMediaItems(App.getDatabase(app), "table_vault").size());
    }

    private ActivityController<CameraActivity> start(String key) {
        Intent intent = new Intent(app, CameraActivity.class).putExtra("key", key);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        SurfaceView surface = controller.get().findViewById(R.id.surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Loops over a copy, so a callback that adds or removes callbacks does not disturb the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return controller;
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Override
    public void onGalleryChange(String type) {
        changes.add(type);
    }

    @Override
    public void onRecycleBinChange() {
    }

    @Override
    public void outputChange(String type) {
    }
}
