/*
 * Stand-in for the phone's camera under Robolectric. Robolectric's ShadowCamera opens cameras and
 * keeps parameters; this adds what a device does and it does not: opening fails for a camera the
 * device lacks, a back camera offers auto and continuous-picture focus with one focus area, a
 * front camera has fixed focus, auto focus completes from the main looper, and the four-argument
 * takePicture delivers the shutter and then the JPEG bytes of the scene file named by the system
 * property floatcamera.scene. Setting the display orientation leaves the camera's own
 * orientation alone. A released preview texture is refused with an IOException.
 */
package com.galdador.android.floatapp.floatcamera.device;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    public static final String SCENE_PROPERTY = "floatcamera.scene";
    private static final String DEFAULT_SCENE = "src/test/resources/scene.jpg";

    @RealObject private Camera mRealCamera;
    private int mDisplayOrientation;

    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId < 0 || cameraId >= ShadowCamera.getNumberOfCameras()) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open(cameraId);
        Camera.Parameters params = camera.getParameters();
        ShadowParameters shadow = Shadow.extract(params);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            shadow.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO,
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            shadow.setMaxNumFocusAreas(1);
            shadow.setMaxNumMeteringAreas(1);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else {
            shadow.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_FIXED);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        }
        return camera;
    }

    @Override
    @Implementation
    protected void setDisplayOrientation(int degrees) {
        mDisplayOrientation = degrees;
    }

    @Override
    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture surfaceTexture) throws IOException {
        if (surfaceTexture != null && surfaceTexture.isReleased()) {
            throw new IOException("setPreviewTexture failed");
        }
    }

    @Override
    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (hasRequestedAutoFocus()) {
                invokeAutoFocusCallback(true, mRealCamera);
            }
        });
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        // Taking a picture ends the preview, as on a device.
        stopPreview();
        byte[] scene = readScene();
        Handler main = new Handler(Looper.getMainLooper());
        if (shutter != null) {
            main.post(shutter::onShutter);
        }
        if (jpeg != null) {
            main.post(() -> jpeg.onPictureTaken(scene, mRealCamera));
        }
    }

    private static byte[] readScene() {
        try {
            return Files.readAllBytes(Paths.get(System.getProperty(SCENE_PROPERTY, DEFAULT_SCENE)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
