package com.galdador.android.floatapp.floatcamera;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.galdador.android.floatapp2.floatcamera.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Shared helpers for the camera: preferences, orientation math, preview sizes and file names.
 */
public class Util {
    private static final String TAG = "Util";

    /**
     * The preference file that CameraView.startInitialize watches for KEY_STORAGE.
     */
    private static final String PREFS_NAME = "com.galdador.android.floatapp.floatcamera";
    private static final String KEY_STORAGE = "pref_storage";
    private static final String KEY_CAMERA_ID = "pref_camera_id";
    /**
     * An orientation must move this many degrees past the 45 degree boundary before it changes.
     */
    private static final int ORIENTATION_HYSTERESIS = 5;

    /**
     * Expected JPEG bytes for each picture size CameraEnvironment can name, about 0.3 bytes a
     * pixel at quality 95. The "" of unlisted models maps to Storage.PICTURE_SIZE.
     */
    public static final HashMap<String, Integer> jpegFileSizeMap = new HashMap<String, Integer>();

    static {
        String[] sizes = {"3264x2448", "1600x1200", "4128x3096", "1280x960", "4224x3168",
                "2560x1920", "1728x2880", "3200x2400", "640x480", "4160x3120"};
        for (String size : sizes) {
            int index = size.indexOf('x');
            long pixels = Long.parseLong(size.substring(0, index))
                    * Long.parseLong(size.substring(index + 1));
            jpegFileSizeMap.put(size, (int) (pixels * 3 / 10));
        }
        jpegFileSizeMap.put("", (int) Storage.PICTURE_SIZE);
    }

    private static String sImageFileNameFormat;
    private static long sLastDate;
    private static int sSameSecondCount;

    private Util() {
    }

    public static void initialize(Context context) {
        sImageFileNameFormat = context.getString(R.string.image_file_name_format);
    }

    public static String getSystemProperty(String key) {
        return SystemProperties.get(key, "");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean readPictureSaveToSD(Context context) {
        return getPreferences(context).getBoolean(KEY_STORAGE, false);
    }

    public static void writePictureSaveToSD(Context context, boolean isSD) {
        getPreferences(context).edit().putBoolean(KEY_STORAGE, isSD).apply();
    }

    public static int readPreferredCameraId(Context context) {
        return getPreferences(context).getInt(KEY_CAMERA_ID,
                Math.max(CameraHolder.instance().getBackCameraId(), 0));
    }

    public static void writePreferredCameraId(Context context, int cameraId) {
        getPreferences(context).edit().putInt(KEY_CAMERA_ID, cameraId).apply();
    }

    /**
     * The rotation of the default display in degrees.
     */
    public static int getDisplayRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The clockwise preview rotation that shows the camera's image upright; a front camera's
     * preview is mirrored, so its rotation is taken the other way.
     */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[cameraId];
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Sets the JPEG rotation for the device orientation; an unknown orientation gives 0.
     */
    public static void setRotationParameter(Camera.Parameters params, int cameraId, int orientation) {
        int rotation = 0;
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[cameraId];
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - orientation + 360) % 360;
            } else {
                rotation = (info.orientation + orientation) % 360;
            }
        }
        params.setRotation(rotation);
    }

    /**
     * Rounds to a multiple of 90. The previous result is kept until the new orientation is more
     * than 45 + ORIENTATION_HYSTERESIS degrees away from it.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean change = true;
        if (orientationHistory != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            change = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (change) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * Maps driver coordinates, -1000 to 1000 on both axes, to view coordinates.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
            int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    /**
     * Of the sizes whose ratio matches targetRatio, the one whose height is nearest the shorter
     * side of the display; with no match, the nearest of all sizes. The flag does not change the
     * choice.
     */
    public static Camera.Size getOptimalPreviewSize(Context context, List<Camera.Size> sizes,
            double targetRatio, boolean flag) {
        final double ASPECT_TOLERANCE = 0.001;
        if (sizes == null) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int targetHeight = Math.min(dm.widthPixels, dm.heightPixels);
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (optimalSize == null) {
            Log.w(TAG, "No preview size match the aspect ratio");
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Names a picture by image_file_name_format; pictures taken in the same second get _1, _2 and
     * so on, so no file is overwritten.
     */
    public static synchronized String createJpegName(long dateTaken) {
        String name = new SimpleDateFormat(sImageFileNameFormat).format(new Date(dateTaken));
        if (dateTaken / 1000 == sLastDate / 1000) {
            sSameSecondCount++;
            name += "_" + sSameSecondCount;
        } else {
            sLastDate = dateTaken;
            sSameSecondCount = 0;
        }
        return name;
    }

    public static void broadcastNewPicture(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE, uri));
    }

    /**
     * True when the uri can be opened for reading.
     */
    public static boolean isUriValid(Uri uri, ContentResolver resolver) {
        if (uri == null) {
            return false;
        }
        try {
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
            if (pfd == null) {
                Log.e(TAG, "Fail to open URI. URI=" + uri);
                return false;
            }
            pfd.close();
        } catch (IOException ex) {
            return false;
        }
        return true;
    }
}
