package com.elravan.gallerylock.camera;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

/**
 * Opens cameras through android.hardware.Camera by facing and remembers the facing of the one
 * opened last.
 */
public class CameraSource implements CameraControl {

	/** Facing of the camera opened last, -1 before any camera was opened. */
	private int facing = -1;

	@Override
	public Camera openBackCamera() {
		return openCamera(CameraInfo.CAMERA_FACING_BACK);
	}

	@Override
	public Camera openFrontCamera() {
		return openCamera(CameraInfo.CAMERA_FACING_FRONT);
	}

	private Camera openCamera(int wantedFacing) {
		CameraInfo info = new CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing != wantedFacing) {
				continue;
			}
			try {
				Camera camera = Camera.open(id);
				facing = wantedFacing;
				return camera;
			} catch (RuntimeException e) {
				// The camera is in use or disabled.
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	@Override
	public boolean isFrontCamera() {
		return facing == CameraInfo.CAMERA_FACING_FRONT;
	}

	@Override
	public boolean isBackCamera() {
		return facing == CameraInfo.CAMERA_FACING_BACK;
	}

	@Override
	public boolean isBackFacing() {
		return facing != CameraInfo.CAMERA_FACING_FRONT;
	}
}
