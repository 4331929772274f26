/*
 * Keeps one shared holder for the open android.hardware.Camera and finds cameras by which way they
 * face. instance() creates the holder lazily under the class lock. open keeps the device it
 * returns so that release can free it. release then clears the field, so a second release does
 * nothing. Each facing lookup rebuilds the CameraInfo array and takes the first index that
 * matches.
 */
package com.galdador.android.floatapp.floatcamera;

import android.hardware.Camera;
import android.util.Log;

/**
 * Holds the one open camera device and answers which cameras the device has.
 */
public class CameraHolder {
    private static final String TAG = "CameraHolder";
    private static CameraHolder sHolder;
    private Camera mCameraDevice;

    private CameraHolder() {
    }

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Indexed by camera id.
     */
    public Camera.CameraInfo[] getCameraInfo() {
        Camera.CameraInfo[] info = new Camera.CameraInfo[getNumberOfCameras()];
        for (int i = 0; i < info.length; i++) {
            info[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info[i]);
        }
        return info;
    }

    public int getBackCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public int getFrontCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * The first camera with that facing, or -1 when there is none.
     */
    private int findCameraId(int facing) {
        Camera.CameraInfo[] info = getCameraInfo();
        for (int i = 0; i < info.length; i++) {
            // Ids are array indexes, so with two back cameras the lower id wins. When no camera
            // matches, the -1 result is turned into 0 by the Math.max in readPreferredCameraId.
            if (info[i].facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public synchronized Camera open(int cameraId) throws CameraHardwareException {
        Log.d(TAG, "open camera " + cameraId);
        try {
            // Camera.open reports a camera it cannot connect to as a RuntimeException. Wrapping it
            // in the checked CameraHardwareException makes callers handle the failure.
            mCameraDevice = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "fail to connect Camera", e);
            throw new CameraHardwareException(e);
        }
        return mCameraDevice;
    }

    public synchronized void release() {
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCameraDevice = null;
        }
    }
}
