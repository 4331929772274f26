/*
 * Robolectric tests that fix the rules the camera code depends on. They cover EXIF orientation
 * parsing, focus-mode choice and picture-size matching in CameraManager, and tap-area clamping.
 * They also cover picture sizes per model in CameraEnvironment, storage space codes and
 * directories, the toast, and the orientation math in Util. Before each test, setUp runs
 * StandInDevice.setUp and keeps the application context. Several tests then change Robolectric
 * shadows, or private fields through reflection, and check how the production code reacts.
 */
package com.galdador.android.floatapp.floatcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore.Images;
import android.view.OrientationEventListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galdador.android.floatapp.floatcamera.device.StandInDevice;
import com.galdador.android.floatapp.floatcamera.device.StandInStorageManager;
import com.galdador.android.floatapp2.floatcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera.ShadowParameters;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {
    private static final int UNKNOWN = OrientationEventListener.ORIENTATION_UNKNOWN;
    private Application mApp;

    @Before
    public void setUp() {
        StandInDevice.setUp();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** A JPEG header whose EXIF block holds only the orientation tag. */
    private static byte[] jpeg(boolean littleEndian, int orientation) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] header = {0xFF, 0xD8, 0xFF, 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0};
        for (int b : header) {
            out.write(b);
        }
        int[] tiff = {0x4D, 0x4D, 0, 0x2A, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1,
                0, orientation, 0, 0, 0, 0, 0, 0};
        // The second array is the same TIFF block written for the II byte order, so both branches
        // of Exif.read are covered.
        if (littleEndian) {
            tiff = new int[] {0x49, 0x49, 0x2A, 0, 8, 0, 0, 0, 1, 0, 0x12, 0x01, 3, 0, 1, 0, 0, 0,
                    orientation, 0, 0, 0, 0, 0, 0, 0};
        }
        for (int b : tiff) {
            out.write(b);
        }
        // A start-of-scan marker closes the header, although the marker walk returns at the APP1
        // segment first.
        out.write(0xFF);
        out.write(0xDA);
        return out.toByteArray();
    }

    @Test
    public void exifOrientationInDegrees() throws Exception {
        assertEquals(90, Exif.getOrientation(Files.readAllBytes(Paths.get("src/test/resources/scene.jpg"))));
        // Each pair is an EXIF orientation value and the degrees expected for it, checked in both
        // byte orders.
        int[][] cases = {{1, 0}, {3, 180}, {6, 90}, {8, 270}};
        for (int[] c : cases) {
            assertEquals(c[1], Exif.getOrientation(jpeg(false, c[0])));
            assertEquals(c[1], Exif.getOrientation(jpeg(true, c[0])));
        }
        // With only 4 bytes, offset 2 + 4 exceeds the length, so the marker loop never runs and
        // the result is 0.
        assertEquals(0, Exif.getOrientation(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xDA}));
        // The first byte is not 0xFF, so the header check returns 0 at once.
        assertEquals(0, Exif.getOrientation("not a jpeg".getBytes()));
        byte[] truncated = jpeg(false, 6);
        // Byte 5 is the low byte of the first segment length, which Exif reads at offset 2 + 2. A
        // value of 100 makes 2 + 2 + 100 run past the array, so the length guard returns 0.
        truncated[5] = 100;
        assertEquals(0, Exif.getOrientation(truncated));
    }

    private CameraManager openCamera(int cameraId) {
        // The preferred id is written before the manager is built; the tests below use id 0 as the
        // back camera and id 1 as the front camera.
        Util.writePreferredCameraId(mApp, cameraId);
        CameraManager manager = new CameraManager(mApp, null);
        assertTrue(manager.ensureCameraDevice());
        return manager;
    }

    @Test
    public void focusModePrecedence() {
        CameraManager back = openCamera(0);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, back.getFocusMode());
        // A non-null focus area, even an empty list, switches the back camera from
        // continuous-picture to auto focus. A long press does the same after the area is cleared.
        ReflectionHelpers.setField(back, "mFocusArea", new ArrayList<Camera.Area>());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, back.getFocusMode());
        ReflectionHelpers.setField(back, "mFocusArea", null);
        ReflectionHelpers.setField(back, "mInLongPress", true);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, back.getFocusMode());
        back.closeCamera();

        CameraManager front = openCamera(1);
        assertEquals(Camera.Parameters.FOCUS_MODE_FIXED, front.getFocusMode());
        // An unsupported choice falls back to auto, else to the mode already set.
        Camera.Parameters params = front.getCameraDevice().getParameters();
        ShadowParameters shadow = Shadow.extract(params);
        // With only auto supported, the fixed choice for the front camera falls back to auto.
        shadow.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, front.getFocusMode());
        // With only infinity supported and already set, the mode already in the parameters is
        // returned unchanged.
        shadow.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_INFINITY);
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
        assertEquals(Camera.Parameters.FOCUS_MODE_INFINITY, front.getFocusMode());
    }

    @Test
    public void pictureSizeAppliedOnlyOnExactMatch() {
        Camera.Parameters params = Camera.open(0).getParameters();
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        assertTrue(CameraManager.setCameraPictureSize("640x480", sizes, params));
        assertEquals(640, params.getPictureSize().width);
        assertFalse(CameraManager.setCameraPictureSize("1024x768", sizes, params));
        assertFalse(CameraManager.setCameraPictureSize("", sizes, params));
        assertEquals(480, params.getPictureSize().height);
        assertThrows(NumberFormatException.class,
                () -> CameraManager.setCameraPictureSize("wxh", sizes, params));
    }

    @Test
    public void tapAreaClampedInsidePreview() {
        CameraManager manager = new CameraManager(mApp, null);
        Rect rect = new Rect();
        // The area is 100 * 1.5 = 150 wide, centred at (30, 30), so it starts at -45. It is moved
        // to 0..150 and keeps its size.
        manager.calculateTapArea(100, 100, 1.5f, 30, 30, 720, 960, rect);
        assertEquals(new Rect(0, 0, 150, 150), rect);
        // Centred at (700, 950), the area would reach 750 and 1000. It is moved back inside the
        // 720 by 960 preview, giving 620..720 and 860..960.
        manager.calculateTapArea(100, 100, 1f, 700, 950, 720, 960, rect);
        assertEquals(new Rect(620, 860, 720, 960), rect);
        // Well inside the preview, the area stays centred: 360 ± 50 and 480 ± 50.
        manager.calculateTapArea(100, 100, 1f, 360, 480, 720, 960, rect);
        assertEquals(new Rect(310, 430, 410, 530), rect);
    }

    /** CameraEnvironment as a fresh class load sees it on a device of that model. */
    private static String[] picSizes(String model) throws Exception {
        // The model is set before loading, because CameraEnvironment's static initializer reads
        // it.
        ShadowSystemProperties.override("ro.product.model", model);
        String name = CameraEnvironment.class.getName();
        ClassLoader parent = CameraEnvironment.class.getClassLoader();
        byte[] code;
        try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
            code = in.readAllBytes();
        }
        // The child loader defines its own copy of only CameraEnvironment from the parent's class
        // bytes and hands every other class to the parent. Each call therefore runs the static
        // initializer again with the model just set.
        ClassLoader loader = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                if (className.equals(name)) {
                    return defineClass(name, code, 0, code.length);
                }
                return super.loadClass(className, resolve);
            }
        };
        // Class.forName with initialize set to true runs the static initializer before BACK and
        // FRONT are read.
        Class<?> env = Class.forName(name, true, loader);
        return new String[] {(String) env.getField("BACK").get(null), (String) env.getField("FRONT").get(null)};
    }

    @Test
    public void pictureSizesByModel() throws Exception {
        assertEquals("3264x2448 1600x1200", String.join(" ", picSizes("S510")));
        assertEquals("4128x3096 1280x960", String.join(" ", picSizes("s520 Pro")));
        // e380 is matched before its prefix e39 could be.
        assertEquals("4224x3168 1600x1200", String.join(" ", picSizes("E380")));
        assertEquals("3264x2448 1280x960", String.join(" ", picSizes("E39")));
        // An unlisted model gets empty strings for both sizes, which jpegFileSizeMap maps to
        // Storage.PICTURE_SIZE.
        assertEquals(" ", String.join(" ", picSizes("Pixel")));
        // Every size named for this model must have a positive expected JPEG size.
        for (String size : picSizes("Z160")) {
            assertTrue(Storage.getPictureJpegSize(size) > 0);
        }
    }

    @Test
    public void availableSpaceCodes() throws Exception {
        // 1L << 30 is the free space the test setup reports for the primary volume.
        assertEquals(1L << 30, Storage.getAvailableSpace(false, mApp));
        // No vendor SD state on this platform.
        assertEquals(Storage.UNAVAILABLE, Storage.getAvailableSpace(true, mApp));
        // A volume still being checked is reported as PREPARING; an unmounted one as UNAVAILABLE.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_CHECKING);
        assertEquals(Storage.PREPARING, Storage.getAvailableSpace(false, mApp));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(Storage.UNAVAILABLE, Storage.getAvailableSpace(false, mApp));

        // A camera folder that cannot be used: 0 on a full volume, else unavailable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file takes the camera folder's path, so the folder cannot be a directory.
        File folder = new File(AcerStoragePref.directory(false, mApp) + Storage.DIRECTORY);
        folder.delete();
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        assertEquals(Storage.UNAVAILABLE, Storage.getAvailableSpace(false, mApp));
        // Registering 100 blocks with none free turns the same unusable folder into a result of 0.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        assertEquals(0, Storage.getAvailableSpace(false, mApp));
    }

    @Test
    public void directoryIsFirstVolumeOfTheChosenKind() {
        String primary = Environment.getExternalStorageDirectory().getPath();
        String sdCard = AcerStoragePref.directory(true, mApp);
        assertEquals(primary, AcerStoragePref.directory(false, mApp));
        assertFalse(sdCard.equals(primary));
        // The SD bucket id is the decimal hashCode of the lower-cased path of DCIM/Camera on the
        // SD directory.
        assertEquals(String.valueOf((sdCard + "/DCIM/Camera").toLowerCase().hashCode()),
                AcerStoragePref.bucketId(true, mApp));

        StandInStorageManager storage = Shadow.extract(mApp.getSystemService(StorageManager.class));
        storage.resetStorageVolumeList();
        // Two removable volumes, usb then sd, are added before the primary one. The SD directory
        // is the first removable volume, so order decides, not the volume's name.
        for (String name : new String[] {"usb", "sd"}) {
            storage.addStorageVolume(new StorageVolumeBuilder(name, new File("/mnt/" + name), name,
                    Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        }
        StorageVolume internal = new StorageVolumeBuilder("primary", new File(primary), "primary",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).build();
        storage.addStorageVolume(internal);
        assertEquals("/mnt/usb", AcerStoragePref.directory(true, mApp));
        assertEquals(primary, AcerStoragePref.directory(false, mApp));

        // No removable volume and no default-path method on this platform: null, not a crash.
        storage.resetStorageVolumeList();
        storage.addStorageVolume(internal);
        assertNull(AcerStoragePref.directory(true, mApp));
    }

    @Test
    public void internalBucketIdIsTheCameraFolders() {
        // The inserted row must be found by INTL_BUCKET_ID, so that constant must equal the bucket
        // of files under INTL_DIRECTORY.
        ContentValues row = new ContentValues();
        row.put(Images.ImageColumns.DATA, AcerStoragePref.INTL_DIRECTORY + "a.jpg");
        mApp.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, row);
        try (Cursor cursor = mApp.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                null, Images.ImageColumns.BUCKET_ID + "=?",
                new String[] {AcerStoragePref.INTL_BUCKET_ID}, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void messageToastShowsTextAndHides() {
        FrameLayout parent = new FrameLayout(mApp);
        CameraToast toast = new CameraToast(mApp, parent);
        // show adds a view holding tv_message to the parent, and hide must leave the parent with
        // no children.
        toast.show(mApp, parent, "Saved");
        assertEquals("Saved", ((TextView) parent.findViewById(R.id.tv_message)).getText().toString());
        toast.hide();
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void orientationRules() {
        // Rounding keeps the last result within 45 + 5 degrees of it.
        assertEquals(0, Util.roundOrientation(44, UNKNOWN));
        assertEquals(90, Util.roundOrientation(46, UNKNOWN));
        assertEquals(0, Util.roundOrientation(49, 0));
        assertEquals(90, Util.roundOrientation(50, 0));
        assertEquals(0, Util.roundOrientation(350, 0));
        assertEquals(270, Util.roundOrientation(310, 0));

        // Back camera mounted at 90, front at 270 and mirrored.
        assertEquals(90, Util.getDisplayOrientation(0, 0));
        assertEquals(180, Util.getDisplayOrientation(270, 0));
        assertEquals(90, Util.getDisplayOrientation(0, 1));
        assertEquals(180, Util.getDisplayOrientation(270, 1));

        Camera.Parameters params = Camera.open(0).getParameters();
        ShadowParameters shadow = Shadow.extract(params);
        // An unknown orientation gives 0. Back at 90: (90 + 90) % 360 = 180. Front at 0: (270 - 0
        // + 360) % 360 = 270. Front at 90: (270 - 90 + 360) % 360 = 180.
        Util.setRotationParameter(params, 0, UNKNOWN);
        assertEquals(0, shadow.getRotation());
        Util.setRotationParameter(params, 0, 90);
        assertEquals(180, shadow.getRotation());
        Util.setRotationParameter(params, 1, 0);
        assertEquals(270, shadow.getRotation());
        Util.setRotationParameter(params, 1, 90);
        assertEquals(180, shadow.getRotation());

        // Driver corners map to view corners, turned with the display and mirrored for the front.
        Matrix matrix = new Matrix();
        float[] corner = {-1000, -1000};
        // Rotating (-1000, -1000) by 90 gives (1000, -1000). Scaling by 720/2000 and 960/2000
        // gives (360, -480). Moving by half the view gives (720, 0).
        Util.prepareMatrix(matrix, false, 90, 720, 960);
        matrix.mapPoints(corner);
        assertEquals(720, corner[0], 0.01);
        assertEquals(0, corner[1], 0.01);
        corner = new float[] {-1000, -1000};
        // Mirroring with no rotation also gives (1000, -1000), so the corner again lands at (720,
        // 0).
        Util.prepareMatrix(matrix, true, 0, 720, 960);
        matrix.mapPoints(corner);
        assertEquals(720, corner[0], 0.01);
        assertEquals(0, corner[1], 0.01);
    }
}
