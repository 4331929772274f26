/*
 * Sets up the stand-in phone under Robolectric, for the start and the tests: a back camera (id 0)
 * and a front camera (id 1); the model name ro.product.model from the system property
 * floatcamera.model when it is set; mounted external storage with a primary non-removable volume
 * and a removable SD volume, each with free space; and the media provider.
 */
package com.galdador.android.floatapp.floatcamera.device;

import android.app.Application;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

public final class StandInDevice {
    public static final String MODEL_PROPERTY = "floatcamera.model";
    /**
     * 1 GiB free on each volume, in blocks of ShadowStatFs.BLOCK_SIZE.
     */
    private static final int FREE_BLOCKS = (1 << 30) / ShadowStatFs.BLOCK_SIZE;

    private StandInDevice() {
    }

    public static void setUp() {
        String model = System.getProperty(MODEL_PROPERTY);
        if (model != null) {
            ShadowSystemProperties.override("ro.product.model", model);
        }

        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);

        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File primary = Environment.getExternalStorageDirectory();
        File sdCard = RuntimeEnvironment.getTempDirectory().create("sdcard1").toFile();
        UserHandle user = Process.myUserHandle();
        StandInStorageManager storage = Shadow.extract(app.getSystemService(StorageManager.class));
        storage.resetStorageVolumeList();
        storage.addStorageVolume(new StorageVolumeBuilder("primary", primary, "Internal storage",
                user, Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsRemovable(false).build());
        storage.addStorageVolume(new StorageVolumeBuilder("sdcard1", sdCard, "SD card", user,
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ShadowStatFs.registerStats(primary, 2 * FREE_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
        ShadowStatFs.registerStats(sdCard, 2 * FREE_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);

        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }
}
