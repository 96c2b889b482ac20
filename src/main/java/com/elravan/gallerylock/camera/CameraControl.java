package com.elravan.gallerylock.camera;

import android.hardware.Camera;

/**
 * Opens the device's back or front camera and tells which one was opened last.
 */
public interface CameraControl {

	/** Returns null when the device has no back camera or it cannot be opened. */
	Camera openBackCamera();

	/** Returns null when the device has no front camera or it cannot be opened. */
	Camera openFrontCamera();

	boolean isFrontCamera();

	boolean isBackCamera();

	/** Whether pictures come from a back-facing sensor; true until a front camera is opened. */
	boolean isBackFacing();
}
