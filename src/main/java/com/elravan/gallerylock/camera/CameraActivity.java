/*
 * Runs a vault camera screen: CameraController opens only once the preview surface exists and no
 * camera is already open, so whichever of onResume and surfaceCreated comes second opens it, while
 * onPause and surfaceDestroyed release it after stopping any recording. Switching and taking a
 * picture are ignored while recording, and the record button toggles recording. Finished captures
 * come back through the CaptureListener callbacks; each becomes a VaultItem with a table_vault
 * row, is put at the head of the album's list in PreferenceStore, and the album's listeners are
 * notified.
 */
package com.elravan.gallerylock.camera;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.elravan.gallerylock.App;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.model.VaultItem;
import com.elravan.gallerylock.tool.d.GalleryChangeNotifier;
import com.elravan.gallerylock.tool.store.PreferenceStore;
import com.elravan.gallerylock.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Vault camera: previews through CameraController and puts each photo or video it takes straight
 * into the vault album named by the "key" extra.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, CameraController.CaptureListener {
    private SurfaceView surfaceView;
    private TextView recordButton;
    private CameraController cameraController;
    private String pagerKey;
    /**
     * Set by the surface callbacks; openCamera will not run without a surface.
     */
    private boolean surfaceReady = false;
    /**
     * True only when the controller returned a camera; the record button does nothing while it is
     * false.
     */
    private boolean cameraOpen = false;
    /**
     * Blocks switching and picture taking and decides what the record button does next.
     */
    private boolean recording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        App.getInstance().registerActivity(this);
        initViews();
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // A missing intent or missing "key" extra files captures into the "main" album.
        pagerKey = (intent == null || !intent.hasExtra("key")) ? "main" : intent.getStringExtra("key");
        surfaceView = find(R.id.surface);
        recordButton = find(R.id.record);
        // Held here so the controller's weak singleton lives as long as this screen.
        cameraController = CameraController.getInstance(this);
        // Captures are reported back to this activity's onPhotoTaken and onVideoRecorded.
        cameraController.setListener(this);
        surfaceView.getHolder().addCallback(this);

        find(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        find(R.id.switchCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recording) {
                    cameraController.switchCamera();
                }
            }
        });
        find(R.id.capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recording) {
                    cameraController.takePicture();
                }
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecording();
                } else if (cameraOpen) {
                    // The flag is set before recording starts, so the other buttons are blocked
                    // from this point on.
                    recording = true;
                    recordButton.setText(R.string.stop);
                    cameraController.startVideoRecording();
                }
            }
        });
    }

    private void openCamera() {
        // Either caller may arrive first: onResume before the surface exists does nothing, and the
        // later surfaceCreated opens the camera.
        if (!cameraOpen && surfaceReady) {
            // A null camera leaves cameraOpen false, so the next onResume or surfaceCreated tries
            // again.
            cameraOpen = cameraController.openCamera(surfaceView.getHolder()) != null;
        }
    }

    private void releaseCamera() {
        // A running recording is stopped before the camera is released, which also resets the
        // button text and the flag.
        if (recording) {
            stopRecording();
        }
        cameraController.releaseCamera();
        cameraOpen = false;
    }

    private void stopRecording() {
        recording = false;
        recordButton.setText(R.string.record);
        cameraController.stopVideoRecording();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        App.getInstance().unregisterActivity(this);
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before the release so that nothing reopens the camera until a new surface is
        // created.
        surfaceReady = false;
        releaseCamera();
    }

    @Override
    public void onPhotoTaken(String fileName, String display, int previewWidth, int previewHeight) {
        // Photos keep the preview size as their dimensions; videos, below, are stored with 0 by 0.
        addToVault(fileName, display + ".jpg", "picture", previewWidth, previewHeight);
    }

    @Override
    public void onVideoRecorded(String fileName, String display) {
        addToVault(fileName, display + ".mp4", "video", 0, 0);
    }

    /**
     * The file is already in the vault folder; it gets a table_vault row and a place at the head
     * of the album's list, as an imported file does. Unhiding puts it into the camera folder.
     */
    private void addToVault(String encryptPath, String name, String type, int width, int height) {
        // The original location recorded is the camera folder under storage, so an unhidden
        // capture goes there, named display plus its extension.
        String parent = AppUtils.getStoragePath() + "DCIM/Camera";
        VaultItem vaultItem = new VaultItem(parent + File.separator + name, parent, width, height, encryptPath, type,
                System.currentTimeMillis(), "0", pagerKey);
        SQLiteDatabase database = App.getDatabase(this);
        App.getDbHelper(this).addMediaItem(database, "table_vault", vaultItem);

        PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
        ArrayList<VaultItem> albumItems = (ArrayList<VaultItem>) preferenceStore.get(pagerKey);
        if (albumItems == null) {
            albumItems = new ArrayList<>();
        }
        // New captures go to the head of the album's list, newest first.
        albumItems.add(0, vaultItem);
        preferenceStore.put(pagerKey, albumItems);
        GalleryChangeNotifier.getInstance().notifyGalleryChange(pagerKey);
    }
}
