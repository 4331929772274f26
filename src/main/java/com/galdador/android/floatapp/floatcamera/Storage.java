/*
 * Writes captured JPEG bytes into a camera folder under a chosen base directory, registers the
 * file with the MediaStore, and reports how much space is free there. The boolean bSdCard chooses
 * between the removable card and primary external storage. Both addImage and getAvailableSpace
 * build the folder path from the same base directory plus DIRECTORY, so space is measured where
 * images are written. getAvailableSpace returns either a byte count or one of the negative
 * sentinels below, and getExternalSDState supplies the card's mount state to it.
 */
package com.galdador.android.floatapp.floatcamera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore.Images;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/**
 * Class for access images in storage. This class also contains several
 * predefined constants.
 */
public class Storage {
    private static final String TAG = "CameraStorage";

    public static final String DIRECTORY = "/DCIM/Camera";

    private static final int BUFSIZE = 4096;

    /**
     * Negative sentinels returned by getAvailableSpace, so callers can tell them apart from real
     * byte counts, which are zero or more.
     */
    public static final long UNAVAILABLE = -1L;
    public static final long PREPARING = -2L;
    public static final long UNKNOWN_SIZE = -3L;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes; the int product fits below Integer.MAX_VALUE before it
     * is widened to long.
     */
    public static final long LOW_STORAGE_THRESHOLD = 50 * 1024 * 1024;
    public static final long PICTURE_SIZE = 1500000;
    
    /**
     * A key missing from the map makes get return null, and unboxing that null to int throws
     * NullPointerException.
     */
    public static int getPictureJpegSize(String pictureSize) {
	    return Util.jpegFileSizeMap.get(pictureSize);
    }

    public Storage() {
    }

    public static Uri addImage(ContentResolver resolver, String title, long date,
            int orientation, byte[] jpeg, int width, int height, boolean bSdCard, Context c) {

        // Save the image.
        String path = AcerStoragePref.directory(bSdCard, c)
            + Storage.DIRECTORY + File.separator + title + ".jpg";
        // FileOutputStream does not create parent folders, so the write fails unless the camera
        // folder already exists, for example after getAvailableSpace has run mkdirs.
        Log.d(TAG, "path:"+path+" bSdCard:"+bSdCard);
        
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(jpeg);
        } catch (Exception e) {
            Log.e(TAG, "Failed to write image", e);
            // After a failed write no MediaStore row is made and the caller gets null.
            return null;
        } finally {
            try {
                // If the constructor threw, out is still null; the empty catch then swallows that
                // NullPointerException along with any close error.
                out.close();
            } catch (Exception e) {
            }
        }

        // Insert into MediaStore.
        ContentValues values = new ContentValues(9);
        values.put(Images.ImageColumns.TITLE, title);
        values.put(Images.ImageColumns.DISPLAY_NAME, title + ".jpg");
        values.put(Images.ImageColumns.DATE_TAKEN, date);
        values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(Images.ImageColumns.ORIENTATION, orientation);
        // DATA points the row at the file just written, and SIZE records jpeg.length.
        values.put(Images.ImageColumns.DATA, path);
        values.put(Images.ImageColumns.SIZE, jpeg.length);
        values.put(Images.ImageColumns.WIDTH, width);
        values.put(Images.ImageColumns.HEIGHT, height);

        // Returns the new content URI, or null when the insert fails; the file written above stays
        // on disk either way.
        Uri uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            Log.e(TAG, "Failed to write MediaStore");
            return uri;
        }

        return uri;
    }

    public static long getAvailableSpace(boolean bSdCard, Context c) {
        String state = null;
        if (bSdCard) {
            state = getExternalSDState();
            Log.d(TAG, "SDCard storage state=" + state);
        } else {
            state = Environment.getExternalStorageState();
            Log.d(TAG, "External storage state=" + state);
        }

        // A null state, which the card lookup returns when it fails, matches neither constant and
        // so yields UNAVAILABLE.
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return PREPARING;
        } else if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.d(TAG, "UNAVAILABLE");
            return UNAVAILABLE;
        }

        File dir = new File(AcerStoragePref.directory(bSdCard, c) + DIRECTORY);
        // mkdirs creates the camera folder on first use; its result is ignored because the checks
        // below decide the outcome.
        dir.mkdirs();
        // When the folder cannot be written, zero free bytes at the root reports 0 and any other
        // reading reports UNAVAILABLE; a StatFs failure falls through to the second measurement.
        if (!dir.isDirectory() || !dir.canWrite()) {
            try {
                StatFs stat;
                if (bSdCard) {
                    stat = new StatFs(AcerStoragePref.directory(bSdCard, c));
                } else {
                    stat = new StatFs(Environment.getExternalStorageDirectory().toString());
                }

                Log.d(TAG, "AvailableSpace 1 : "
                        + ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize()));
                // Both factors are cast to long before multiplying: 1,000,000 blocks of 4096 bytes
                // is 4,096,000,000, which is past the int limit.
                if ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize() == 0)
                    return 0;
                else {
                    Log.d(TAG, "UNAVAILABLE 1");
                    return UNAVAILABLE;
                }
            } catch (Exception e) {
                Log.e(TAG, "Fail to access external storage", e);
            }
        }

        try {
            StatFs stat = new StatFs(AcerStoragePref.directory(bSdCard, c));
            Log.d(TAG, "AvailableSpace 2: "
                    + ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize()));
            return ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
        } catch (Exception e) {
            Log.e(TAG, "Fail to access external storage", e);
        }
        // Reached only when StatFs on the base directory throws.
        return UNKNOWN_SIZE;
    }

    public static String getExternalSDState() {
        String extSDstate = null;

        try {
            // The method is found by name at runtime, so this compiles against an Environment that
            // does not declare it; invoke gets a null receiver because the method is static.
            Method m = Environment.class.getMethod("getExternalSdState");
            extSDstate = (String)m.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when the method is absent or throws, which getAvailableSpace treats as not mounted.
        return extSDstate;

    }
}
