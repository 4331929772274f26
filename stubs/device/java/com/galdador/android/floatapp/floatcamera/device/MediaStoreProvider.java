/*
 * Stand-in for the phone's media provider (authority "media"), which Robolectric lacks. It keeps
 * image rows in SQLite: insert returns the row's uri and notifies observers of the table, query
 * takes selection arguments and a sort order, openFile opens the row's _data file, and bucket_id
 * is the hashCode() of the lower-cased parent folder of _data.
 */
package com.galdador.android.floatapp.floatcamera.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.ImageColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " title TEXT, _display_name TEXT, datetaken INTEGER, mime_type TEXT,"
                + " orientation INTEGER, _data TEXT, _size INTEGER, width INTEGER,"
                + " height INTEGER, bucket_id TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String data = values.getAsString(ImageColumns.DATA);
        if (data != null) {
            row.put(ImageColumns.BUCKET_ID,
                    String.valueOf(new File(data).getParent().toLowerCase().hashCode()));
        }
        long id = mDatabase.insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Ignores the uri: an item uri returns every row the selection matches, whereas the
        // platform's provider picks the table from the uri and limits an item uri to its row.
        return mDatabase.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = mDatabase.query(TABLE, new String[] {ImageColumns.DATA}, "_id=?",
                new String[] {String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)),
                    ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // Null for every uri, unlike the platform's provider, which reports a MIME type.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
