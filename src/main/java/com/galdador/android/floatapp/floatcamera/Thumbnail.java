/*
 * Pairs a content uri with a bitmap turned upright by its orientation. Both public factories
 * decode a JPEG and pass it to the private createThumbnail. One decodes from bytes with a sample
 * size the caller chooses. The other decodes the newest matching MediaStore row, with a sample
 * size worked out from the file's width. createThumbnail rotates the bitmap when the orientation
 * is non-zero and returns null when decoding failed. The bitmap belongs to the Thumbnail until
 * destroy recycles it.
 */
package com.galdador.android.floatapp.floatcamera;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;

/**
 * The upright bitmap of a picture and the picture's content uri.
 */
public class Thumbnail {
    private static final String TAG = "Thumbnail";
    /**
     * Pictures in the gallery are sampled down to about this width.
     */
    private static final int THUMBNAIL_WIDTH = 128;

    private final Uri mUri;
    private final Bitmap mBitmap;

    private Thumbnail(Uri uri, Bitmap bitmap) {
        mUri = uri;
        mBitmap = bitmap;
    }

    public Uri getUri() {
        return mUri;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Frees the bitmap; the object stays, so callers test getBitmap().isRecycled().
     */
    public void destroy() {
        mBitmap.recycle();
    }

    public static Thumbnail createThumbnail(byte[] jpeg, int orientation, int inSampleSize, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        return createThumbnail(uri, bitmap, orientation);
    }

    /**
     * The newest JPEG in the camera folder of the chosen storage, or null when there is none.
     */
    public static Thumbnail getLastThumbnail(ContentResolver resolver, boolean isSD, Context context) {
        Uri baseUri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {ImageColumns._ID, ImageColumns.ORIENTATION, ImageColumns.DATA};
        String selection = ImageColumns.MIME_TYPE + "=? AND " + ImageColumns.BUCKET_ID + "=?";
        String[] selectionArgs = {"image/jpeg", AcerStoragePref.bucketId(isSD, context)};
        // Newest DATE_TAKEN comes first; rows taken at the same time are ordered by the larger
        // _ID.
        String order = ImageColumns.DATE_TAKEN + " DESC," + ImageColumns._ID + " DESC";
        Cursor cursor = resolver.query(baseUri, projection, selection, selectionArgs, order);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Column indexes follow the projection: 0 is _ID, 1 is ORIENTATION, 2 is DATA.
            Uri uri = ContentUris.withAppendedId(baseUri, cursor.getLong(0));
            String path = cursor.getString(2);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the bounds, so the sample size is chosen before any
            // pixels load. Example: a width of 4128 gives 4128 / 128 = 32, already a power of two,
            // so the thumbnail is about 129 pixels wide. Widths under 128 give 0, which Math.max
            // raises to 1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = Math.max(1, Integer.highestOneBit(options.outWidth / THUMBNAIL_WIDTH));
            options.inJustDecodeBounds = false;
            // The rotation comes from the media row's ORIENTATION column, not from the file's
            // EXIF.
            return createThumbnail(uri, BitmapFactory.decodeFile(path, options), cursor.getInt(1));
        } finally {
            cursor.close();
        }
    }

    private static Thumbnail createThumbnail(Uri uri, Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            Log.e(TAG, "Failed to create thumbnail from null bitmap");
            return null;
        }
        if (orientation != 0) {
            Matrix m = new Matrix();
            m.setRotate(orientation, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
            // createBitmap can return the source itself when the matrix changes nothing. Recycling
            // the source only when it is a different object keeps the returned bitmap usable.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return new Thumbnail(uri, bitmap);
    }
}
