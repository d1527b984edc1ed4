/*
 * Answers content calls for the MediaStore authority from an in-memory SQLite database with an
 * images table and a video table that share one column set. A Uri goes to the video table when any
 * path segment is "video" and to images otherwise. A trailing numeric segment narrows the call to
 * that _id. add writes a real file and inserts its row through the ContentResolver, so rows and
 * openFile read back through the same routing.
 */
package com.evnotra.xji.ncamera.view.activitys.preview.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Test helper: the device's MediaStore (authority "media"), images and videos over SQLite, with
 * the columns the app reads. Files are real files; rows point at them by _data.
 */
public class TestMediaProvider extends ContentProvider {
    /**
     * Both tables use these columns. Numeric columns default to 0, so a row inserted without them
     * reads 0 rather than null.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
            + "mime_type TEXT, title TEXT, _display_name TEXT, datetaken INTEGER DEFAULT 0, "
            + "date_modified INTEGER DEFAULT 0, date_added INTEGER DEFAULT 0, _size INTEGER DEFAULT 0, "
            + "bucket_display_name TEXT, bucket_id TEXT, latitude REAL, longitude REAL, "
            + "orientation INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, width INTEGER, height INTEGER)";
    /**
     * Created in onCreate and lives only in memory, so each provider instance starts empty.
     */
    private SQLiteDatabase db;

    public static void install() {
        // Must run before any code resolves the MediaStore authority.
        Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Writes a file (a JPEG for images) under dir and adds its row; returns the row's Uri. */
    public static Uri add(Context context, File dir, String name, String mime, long dateTaken) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        if (mime.startsWith("image")) {
            // A 40x30 RGB image encoded as JPEG, so image decoders receive a real picture.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } else {
            FileOutputStream out = new FileOutputStream(file);
            // Any other type gets four bytes, enough for the file to exist and be deleted.
            out.write(new byte[]{0, 0, 0, 24});
            out.close();
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", mime);
        values.put("title", name);
        values.put("datetaken", dateTaken);
        // Only a type starting with "video" goes to the video table; every other type, image or
        // not, goes to images.
        Uri base = mime.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Returns the base Uri with the new row id appended; the first image becomes
        // .../images/media/1.
        return context.getContentResolver().insert(base, values);
    }

    /** How many rows the Uri (a row's or a table's) stands for. */
    public static int rows(Context context, Uri uri) {
        // A row Uri gives 0 or 1, and a table Uri gives the table's row count.
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Override
    public boolean onCreate() {
        // A null path makes SQLiteDatabase.create open an in-memory database.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images " + COLUMNS);
        db.execSQL("CREATE TABLE video " + COLUMNS);
        return true;
    }

    private static String table(Uri uri) {
        // For example, external/video/media/3 goes to video and external/images/media goes to
        // images.
        return uri.getPathSegments().contains("video") ? "video" : "images";
    }

    private static String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        String last = segments.get(segments.size() - 1);
        // When the last segment is not a number, the caller's selection passes through unchanged.
        if (!last.matches("\\d+")) {
            return selection;
        }
        String byId = "_id=" + Long.parseLong(last);
        // For example, last segment "7" with selection "mime_type=?" gives "(mime_type=?) AND
        // _id=7". The parentheses keep an OR in the caller's selection from escaping the id
        // filter.
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        // No grouping; selectionArgs fill the placeholders in the caller's part of the selection.
        return builder.query(db, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // As the device's MediaStore does, the bucket is the file's folder.
        if (!values.containsKey("bucket_display_name") && values.getAsString("_data") != null) {
            // The parent folder's name, e.g. .../DCIM/X/p1.jpg gives "X". It is filled in only
            // when the caller gave none and _data is present.
            values.put("bucket_display_name", new File(values.getAsString("_data")).getParentFile().getName());
        }
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed, so a row Uri deletes at most that one row.
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Returns the mime_type of the first matching row; a table Uri therefore answers with its
        // first row's type, and null when no row matches.
        Cursor c = query(uri, new String[]{"mime_type"}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only a row is a file (ExifInterface asks the table for a file's original format: none here)
        if (!uri.getLastPathSegment().matches("\\d+")) {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor c = query(uri, new String[]{"_data"}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // Opens the file at the row's _data path in the access mode parsed from the mode
            // string, such as "r".
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            c.close();
        }
    }
}
