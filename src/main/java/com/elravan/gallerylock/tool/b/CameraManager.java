package com.elravan.gallerylock.tool.b;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import com.elravan.gallerylock.camera.CameraSource;
import com.elravan.gallerylock.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 摄像头拍照管理
 */
public class CameraManager {

    /**
     * Process-wide single instance, so camera and context state is shared by every caller.
     */
    private static CameraManager instance;
    /**
     * Computed once at class load. "invaders" is appended directly to the storage path, so that
     * path must end with a separator.
     */
    public static final String saveDirectory = AppUtils.getStoragePath() + "invaders";
    private Camera camera;
    private Context context;

    private CameraManager() {

    }

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /**
     * 打开摄像头
     */
    public Camera openCamera(Context context, SurfaceHolder holder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }
        try {
            // Any camera this instance already holds is released first. releaseCamera also clears
            // context, so context must be set after this call.
            if (camera != null)
                releaseCamera();
            this.context = context;
            // Opens the camera whose info says it faces front; null when there is none.
            camera = new CameraSource().openFrontCamera();
            if (camera == null)
                return null;
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException ie) {
                ie.printStackTrace();
            }
            camera.startPreview();
        } catch (RuntimeException e) {
            // On failure the camera is released and the field cleared, so takePictureTask does
            // nothing until a later open succeeds.
            if (camera != null)
                camera.release();
            camera = null;
        }
        return camera;
    }

    /**
     * 释放摄像头资源
     */
    public void releaseCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        context = null;
    }

    /**
     * Takes one photo with the open camera; it is saved under saveDirectory.
     */
    public void takePicture() {
        handler.post(takePictureTask);
    }

    /**
     * 生成一个文件名
     *
     * @return 一个文件名
     */
    public static String generateFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Names are at one-second resolution, for example invaders_yyyyMMdd_HHmmss.jpg. Two shots
        // in the same second map to the same file, and the later write replaces the earlier one.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'invaders'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this singleton, so
     * that thread needs a Looper.
     */
    private Handler handler = new Handler();

    /**
     * Requests only the JPEG callback, and does nothing when no camera is open. A RuntimeException
     * from takePicture is only logged and leaves the camera open.
     */
    private Runnable takePictureTask = new Runnable() {
        public void run() {
            try {
                if (camera == null) {
                    return;
                }
                camera.takePicture(null, null, new PictureTakenHandler(camera));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The camera argument is ignored. Saving goes through the outer instance.
     */
    public class PictureTakenHandler implements Camera.PictureCallback {

        public PictureTakenHandler(Camera camera) {
        }

        public void onPictureTaken(byte[] data, Camera camera) {
            savePicture(data);
        }
    }

    /**
     * 保存照片
     */
    private void savePicture(byte[] data) {
        // With no image data the camera is still released, so every capture ends with the camera
        // closed.
        if (data == null) {
            releaseCamera();//释放解锁相机
            return;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                // 前置摄像头照片旋转270度
                Matrix matrix = new Matrix();
                // A 270-degree rotation swaps width and height. A 640x480 capture is saved as
                // 480x640.
                matrix.preRotate(270.0F);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                File directory = new File(saveDirectory);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                File file = new File(saveDirectory, generateFileName());

                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                saveBitmap(bitmap, file);
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        } finally {
            releaseCamera();//释放解锁相机
        }
    }

    /**
     * 保存照片
     */
    private void saveBitmap(final Bitmap bitmap, File file) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Quality 100. The bitmap is recycled here and must not be used afterwards.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            bitmap.recycle();
            fileOutputStream.close();
            Log.i("CameraManager", "拍摄成功！");
        } catch (Exception e) {
            Log.e("CameraManager", "拍摄失败");
            e.printStackTrace();
        }
    }
}
