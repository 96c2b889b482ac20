/*
 * Drives one camera for still photos and video. openCamera attaches the preview surface and calls
 * configureParameters, which sets JPEG output and the focus mode, picks and caches a picture size
 * and a preview size that fit the screen's aspect ratio, and starts the preview. takePicture hands
 * the JPEG to pictureCallback, which stores it through MediaFileHelper and reports the path to the
 * CaptureListener. startVideoRecording and stopVideoRecording must be called as a pair, because
 * the first unlocks the camera for MediaRecorder and the second locks it again. releaseCamera
 * clears the cached sizes so the next configuration works them out again, and switchCamera relies
 * on this.
 */
package com.elravan.gallerylock.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraController {

	/**
	 * Held weakly, so once no caller keeps the controller it can be collected, and getInstance
	 * then builds a new one on its next call.
	 */
	private static WeakReference<CameraController> instance = null;
	private CameraControl cameraProvider = null;
	private Context context;
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Set by takePicture and cleared only at the end of pictureCallback, so any capture request
	 * made in between is dropped.
	 */
	private boolean takingPicture = false;

	// 回调接口.
	private CaptureListener listener = null;
	/**
	 * Both sizes are worked out once per opened camera and reused until releaseCamera sets them
	 * back to null.
	 */
	private Size pictureSize = null; // 用于拍照保存的图片的分辨率
	private Size previewSize = null; // 预览界面的尺寸
	
	private MediaRecorder mediaRecorder;
	private String videoFileName;
	private String videoPath;
	/**
	 * 私有构造函数.
	 * 
	 * @param context
	 */
	private CameraController(final Context context) {
		this.context = context;
		// The screen size is read once here; findPictureSize and findPreviewSize compare each
		// candidate's aspect ratio against it.
		screenWidth = ScreenMetrics.getScreenWidth(this.context);
		screenHeight = ScreenMetrics.getScreenHeight(this.context);
		cameraProvider = new CameraSource();
	}

	public void setListener(CaptureListener listener) {
		this.listener = listener;
	}

	/**
	 * 单例模式.
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized CameraController getInstance(Context context) {
		// A new instance is also built when the weak reference has been cleared; while the old
		// instance lives, the context passed on later calls is ignored.
		if (instance == null || instance.get() == null) {
			instance = new WeakReference<CameraController>(new CameraController(
					context));
		}

		return instance.get();
	}

	public Camera openCamera(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
		// A null camera gives null before the surface is touched; an IOException while attaching
		// the surface also gives null, and the camera stays open.
		camera = cameraProvider.openBackCamera();
		if (camera == null) {
			return null;
		}
		try {
			// Rotates the preview by 90 degrees; configureParameters applies the same rotation
			// again through setCameraRotation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			configureParameters();
			return camera;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * On FROYO and newer the rotation goes to the preview display through reflection; only older
	 * versions set it on p, which configureParameters then applies.
	 */
	private void setCameraRotation(Parameters p, Camera camera) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			setDisplayOrientationCompat(camera, 90);
		} else {
			p.setRotation(90);
		}
	}

	/**
	 * The method is looked up at runtime and any failure is only logged, so a missing method
	 * leaves the orientation unchanged instead of throwing.
	 */
	private void setDisplayOrientationCompat(Camera camera, int degrees) {
		try {
			Method method = camera.getClass().getMethod("setDisplayOrientation",
					Integer.TYPE);

			if (method != null) {
				method.invoke(camera, degrees);
			}
		} catch (Exception e) {
			Log.e("Came_e", "图像出错");
		}
	}

	/**
	 * 切换相机.
	 */
	public void switchCamera() {
		if (camera == null) {
			return;
		}
		// Acts only when the provider reports a front or a back camera. The old camera is released
		// first, which clears the cached sizes so restartPreview works them out for the new one.
		if (cameraProvider.isFrontCamera()) {
			this.releaseCamera();
			camera = cameraProvider.openBackCamera();
			restartPreview();
		} else if (cameraProvider.isBackCamera()) {
			this.releaseCamera();
			camera = cameraProvider.openFrontCamera();
			restartPreview();
		}
	}

	/**
	 * 获取当前 flash模式.
	 * 
	 * @return
	 */
	public String getFlashMode() {
		// Any RuntimeException while reading the parameters is logged and returned as null, the
		// same as having no camera.
		try {
			if (camera == null) {
				return null;
			} else {
				Camera.Parameters p = camera.getParameters();
				if (p != null) {
					return p.getFlashMode();
				} else {
					return null;
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取相机支持的模式
	 * 
	 * @return
	 */
	public List<String> getSupportedFlashModes() {
		if (camera == null) {
			return null;
		}
		Camera.Parameters p = camera.getParameters();
		if (p != null) {
			return p.getSupportedFlashModes();
		}
		return null;
	}

	/**
	 * 设置Flash 模式.
	 * 
	 * @param mode
	 */
	public void setFlashMode(String mode) {
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		if (params == null) {
			return;
		} else {
			// The whole parameter set is written back with setParameters, so the new mode takes
			// effect at once.
			params.setFlashMode(mode);
			camera.setParameters(params);
		}
	}

	/**
	 * 切换相机后重新启动预览.
	 */
	private void restartPreview() {
		try {
			if (camera != null) {
				// Attaches the surface kept from openCamera again, because the newly opened camera
				// has no display yet.
				camera.setPreviewDisplay(surfaceHolder);
				configureParameters();
				camera.startPreview();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 配置相机参数.
	 */
	public void configureParameters() {
		// Needs both an open camera and the surface stored by openCamera, or nothing is
		// configured. Any failure below is logged, and the earlier settings stay in place.
		if (camera == null || surfaceHolder == null) {
			return;
		}
		try {
			Camera.Parameters p = camera.getParameters();
			p.setPictureFormat(ImageFormat.JPEG);
			p.set("jpeg-quality", 90);

			// Sizes are only looked up when none are cached, so repeated calls, such as the one
			// after each successful autofocus, reuse the first choice.
			initPictureSize();
			initPreviewSize();
			
			if ( pictureSize != null ) {
				p.setPictureSize(pictureSize.width, pictureSize.height);
			}
			if (previewSize != null) {
				p.setPreviewSize(previewSize.width, previewSize.height);
			}

			// Continuous picture focus exists from ICE_CREAM_SANDWICH on; older versions fall back
			// to plain autofocus.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				p.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else {
				p.setFocusMode(Parameters.FOCUS_MODE_AUTO);
			}

			setCameraRotation(p, this.camera);
			camera.setParameters(p);
			// Starts the preview here, so openCamera needs no separate start call; cancelAutoFocus
			// then drops any focus cycle still running.
			camera.startPreview();
			camera.cancelAutoFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initPictureSize() {
		if (pictureSize != null) {
			return;
		}
		this.pictureSize = this.findPictureSize();
	}
	
	private void initPreviewSize() {
		if (previewSize != null) {
			return;
		}
		this.previewSize = this.findPreviewSize();
	}

	/**
	 * Sorts the supported picture sizes from largest to smallest area. It drops each size whose
	 * shorter-to-longer side ratio is more than 0.15 away from the screen ratio, then takes the
	 * second largest size left. Example: a 1080x1920 screen gives 0.5625. A 1920x1080 size gives
	 * 1080/1920 = 0.5625 and stays. A 1600x1200 size gives 0.75, which is 0.1875 away, so it is
	 * removed.
	 */
	private Size findPictureSize() {
		if (camera == null) {
			return null;
		}
		Parameters p = camera.getParameters();
		List<Size> sizeList = p.getSupportedPictureSizes();
		Size defSize = p.getPictureSize();
		// Copied so that sorting and removing leave the list held by the parameters untouched.
		List<Size> newList = new ArrayList<Size>(sizeList);

		/****** 按尺寸大小排序 ***********/
		Collections.sort(newList, new Comparator<Size>() {
			@Override
			public int compare(Size size, Size size2) {
				return compareByArea(size, size2);
			}

			// Returns -1 when the first size has the larger area, which sorts the list in
			// descending order.
			public int compareByArea(Size size, Size anotherSize) {
				int area = size.height * size.width;
				int anotherArea = anotherSize.height * anotherSize.width;

				if (anotherArea < area)
					return -1;

				if (anotherArea > area)
					return 1;

				return 0;
			}

		});

		/****** 图片尺寸 与屏幕尺寸接近 ***********/
		final double screenRatio = (double) screenWidth
				/ (double) screenHeight;
		for (Iterator<Size> it = newList.iterator(); it.hasNext();) {
			Size size = it.next();
			// Puts the shorter side first, so landscape and portrait sizes are compared alike.
			boolean isPort = size.width <= size.height;
			final int ww = isPort ? size.width : size.height;
			final int hh = isPort ? size.height : size.width;
			if (Math.abs((double) ww / hh - screenRatio) > 0.15) {
				it.remove();
			}
		}

		// With zero or one matching size, the camera's current picture size is used.
		if (!newList.isEmpty() && newList.size() >= 2) {
			return newList.get(1);
		}

		return defSize;

	}

	/**
	 * Works like findPictureSize with two differences. Sizes below 480x320 (153600 pixels) are
	 * dropped first, and a size whose sides, shorter first, equal the screen exactly is returned
	 * at once. Otherwise the largest size left wins, and failing that the current preview size.
	 * Example: on a 720x1280 screen, 1280x720 becomes 720x1280 and is returned immediately.
	 */
	private Size findPreviewSize() {
		if (camera == null) {
			return null;
		}
		Parameters p = camera.getParameters();
		Size defSize = p.getPreviewSize();
		List<Size> sizeList = p.getSupportedPreviewSizes();
		// Without a supported list, the current preview size is kept.
		if (sizeList == null) {
			return defSize;
		}
		List<Size> newList = new ArrayList<Size>(sizeList);

		/****** 按尺寸大小排序 ***********/
		Collections.sort(newList, new Comparator<Size>() {
			@Override
			public int compare(Size size, Size size2) {
				return compareByArea(size, size2);
			}

			public int compareByArea(Size size, Size anotherSize) {
				int area = size.height * size.width;
				int anotherArea = anotherSize.height * anotherSize.width;

				if (anotherArea < area)
					return -1;

				if (anotherArea > area)
					return 1;

				return 0;
			}

		});

		/****** 图片尺寸 与屏幕尺寸接近 ***********/
		final double screenRatio = (double) screenWidth
				/ (double) screenHeight;
		for (Iterator<Size> it = newList.iterator(); it.hasNext();) {
			Size ss = it.next();
			final int totalPixel = ss.width * ss.height; // 总像素
			if (totalPixel < (480 * 320)) { // 不能小于一定值
				it.remove();
				continue;
			}
			boolean isPort = ss.width <= ss.height;
			final int w = isPort ? ss.width : ss.height;
			final int h = isPort ? ss.height : ss.width;
			if (Math.abs((double) w / h - screenRatio) > 0.15) {
				// 必须符合屏幕, 所以宽比高的不等, 则移除
				it.remove();
				continue;
			}

			// Can only match when screenWidth is the shorter side, since w is never larger than h.
			if (w == screenWidth && h == screenHeight) {
				return ss;
			}
		}

		if (!newList.isEmpty()) {
			return newList.get(0);
		}

		return defSize;
	}

	public void takePicture() {
		try {
			/**
			 * 判断是否正在照相，如果正在照像那么直接丢弃
			 */
			if (takingPicture) {
				return;
			}

			if (camera == null) {
				return;
			}
			// Set before the call, so any request made while the capture is pending returns early.
			takingPicture = true;
			camera.takePicture(null, null, pictureCallback);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once the JPEG is ready. The preview has stopped by then, which is why it is started
	 * again below.
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		/**
		 * Called when image data is available after a picture is taken. The
		 * format of the data depends on the context of the callback and
		 * {@link Camera.Parameters} settings.
		 * 
		 * @param data
		 *            A byte array of the picture data, in JPEG format, or a
		 *            callback data byte array.
		 * @param camera
		 *            The Camera service object.
		 */
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (data == null) {
				return;
			}

			try {
				String path = "";
				String display = "";
				try {
					MediaFileHelper util = new MediaFileHelper();
					display = "!!!Calculator_file!!!_" + System.currentTimeMillis() + "_picture";
					path = util.createFilePath(display);
					// Without a path nothing is saved; the catch below skips the listener and the
					// preview and takingPicture are still reset.
					if (TextUtils.isEmpty(path)) {
						throw new IOException("No file for the picture");
					}
					// Writes the file with an EXIF rotation of 90 for the back-facing camera and
					// 270 otherwise.
					util.saveImage(data, new File(path), cameraProvider.isBackFacing() ? 90 : 270);

				} catch (Exception e) {
					e.printStackTrace();
					// Nothing valid was saved, so the photo is not reported.
					path = null;
				}
				// The reported dimensions are the preview size, not the picture size; no call is
				// made when the path or the preview size is missing.
				if (listener != null && previewSize != null && path != null) {
					listener.onPhotoTaken(path, display, previewSize.width, previewSize.height);
				}

				if (CameraController.this.camera != null) {
					CameraController.this.camera.startPreview();
				}
				/**
				 * 恢复没有照相的状态
				 */
				takingPicture = false;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	};

	public void triggerAutoFocus() {

		// Waits one second on its own thread before focusing, so the caller returns at once.
		Thread autoFocusThread = new Thread() {
			public void run() {
				try {
					this.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (camera == null) {
					return;
				}
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (success) {
							// A successful focus applies all parameters again, which restarts the
							// preview and cancels focus while reusing the cached sizes.
							configureParameters();
						}
					}
				});
			};
		};
		autoFocusThread.start();
	}

	/**
	 * 释放相机资源.
	 */
	public void releaseCamera() {
		// Errors from stopping or releasing are only logged; the sizes are cleared either way, so
		// the next camera chooses its own.
		try {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.pictureSize = null;
		this.previewSize = null;
	}

	/**
	 * 回调接口.
	 * 
	 */
	public interface CaptureListener {
		public void onPhotoTaken(final String fileName, final String display, int previewWidth, int previewHeight);
		public void onVideoRecorded(final String fileName, final String display);
	}
	
	/**
	 * 录像.
	 */
	public void startVideoRecording() {
		if (camera == null) {
			return;
		}
		try {
			// MediaRecorder can use the camera only after it is unlocked here; stopVideoRecording
			// locks it again.
			camera.unlock();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(camera);
		mediaRecorder.setOrientationHint(90);
		try {
			// Sources are set before the profile, as MediaRecorder requires; the high quality
			// profile then sets the format, encoders, frame size and bit rates.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		
        MediaFileHelper util = new MediaFileHelper();
        videoFileName = "!!!Calculator_file!!!_" + System.currentTimeMillis() + "_video";
        // The name and path are kept in fields so stopVideoRecording can pass them to the
        // listener.
        videoPath = util.createFilePath(videoFileName);
		mediaRecorder.setOutputFile(videoPath);
		
		// The surface stored by openCamera keeps showing frames while recording.
		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
        	mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// The recorder gives the camera back; stopVideoRecording relocks it and reports no
			// video.
			mediaRecorder.release();
			mediaRecorder = null;
			videoPath = null;
		}
	}
	
	
	/**
	 * 停止视频录制
	 */
	public void stopVideoRecording() {
		try {
			if (camera != null) {
				// Locks the camera again before stopping the recorder, taking it back for this
				// controller.
				camera.lock();
			}
		} catch ( RuntimeException e ) {
			e.printStackTrace();
		}
		
		// Skipped when start failed, because that path already released the recorder and cleared
		// videoPath.
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed stop leaves no valid file, so no video is reported.
				videoPath = null;
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		// The callback fires only when recording started and stopped cleanly.
		if (listener != null && !TextUtils.isEmpty(videoPath)
				&& !TextUtils.isEmpty(videoFileName)) {
			listener.onVideoRecorded(videoPath, videoFileName);
		}
	}
	
}
