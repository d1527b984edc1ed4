/*
 * Content provider over the history table in a local SQLite file opened in onCreate. A UriMatcher
 * turns the collection uri and the collection uri plus a numeric id into codes. Update, insert and
 * query accept only the collection uri, delete also accepts the id form, and any other uri throws
 * IllegalArgumentException. Writes that change rows notify observers of the uri, and query cursors
 * watch the queried uri.
 */
package com.evnotra.xji.ncamera.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evnotra.xji.ncamera.common.logging.Logger;

public class NCProvider extends ContentProvider {

  private static final String TAG = NCProvider.class.getSimpleName();

  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  private static final int URI_MATCH_HISTORY = 1;
  private static final int URI_MATCH_HISTORY_ID = 2;

  /**
   * Both are set in onCreate; update and insert use the writable handle opened there.
   */
  private DatabaseHelper dbHelper = null;
  private SQLiteDatabase database = null;

  static {
    // "#" matches one numeric segment, so history/42 maps to URI_MATCH_HISTORY_ID while
    // history/abc matches nothing.
    uriMatcher.addURI(ProviderContract.AUTHORITY, "history",
        URI_MATCH_HISTORY);
    uriMatcher.addURI(ProviderContract.AUTHORITY, "history" + "/#",
        URI_MATCH_HISTORY_ID);
  }

  @Override public boolean onCreate() {
    dbHelper =
        new DatabaseHelper(getContext(), "nc.db");
    // Opening the writable handle here creates the file and runs DatabaseHelper.onCreate on first
    // use.
    database = dbHelper.getWritableDatabase();
    Logger.debug(TAG, "onCreate");
    return true;
  }

  @Override public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
    Logger.debug(TAG, "update");
    switch (uriMatcher.match(uri)) {
      case URI_MATCH_HISTORY:
        // Notifies only when count > 0, so an update that matches no rows does not wake observers.
        int count = database.update("history", values, where, whereArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
    throw new IllegalArgumentException("not surpported URI " + uri);
  }

  @Override public Uri insert(Uri uri, ContentValues values) {
    Logger.debug(TAG, "insert");
    if (uriMatcher.match(uri) == URI_MATCH_HISTORY) {
      // Stores trans_type as 0 when the caller leaves it out.
      if (!values.containsKey("trans_type")) {
        values.put("trans_type", 0);
      }

      long rowId = database.insert("history",
          ProviderContract.HISTORY_CONTENT_TYPE,
          values);
      Uri retUri = null;
      // SQLite's insert returns -1 on failure, so null is returned then; otherwise, e.g. row 7
      // gives historyUri/7, and that item uri is the one notified.
      if (rowId > 0) {
        retUri = ContentUris.withAppendedId(HistoryContract.historyUri, rowId);
        getContext().getContentResolver().notifyChange(retUri, null);
      }

      return retUri;
    }
    throw new IllegalArgumentException(("not surpported URI " + uri));
  }

  @Override public int delete(Uri uri, String where, String[] whereArgs) {
    switch (uriMatcher.match(uri)) {
      case URI_MATCH_HISTORY:

        break;
      case URI_MATCH_HISTORY_ID:
        where = ProviderContract.COLUMN__ID + "=?";
        whereArgs = new String[] { uri.getPathSegments().get(1) };
        break;
      default:
        throw new IllegalArgumentException(("not surpported URI " + uri));
    }
    database = dbHelper.getWritableDatabase();
    // With a collection uri and a null where, every row is deleted.
    int count = database.delete("history", where, whereArgs);
    if (count > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return count;
  }

  /**
   * Gives the dir type for the collection uri, the item type for an id uri and null for anything
   * else.
   */
  @Override public String getType(Uri uri) {
    Logger.debug(TAG, "getType");
    String type = null;
    switch (uriMatcher.match(uri)) {
      case URI_MATCH_HISTORY:
        type = ProviderContract.HISTORY_CONTENT_DIR_TYPE;
        break;
      case URI_MATCH_HISTORY_ID:
        type = ProviderContract.HISTORY_CONTENT_TYPE;
        break;
    }
    return type;
  }

  @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    Cursor cursor = null;
    switch (uriMatcher.match(uri)) {
      case URI_MATCH_HISTORY:
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
          // If this query or the next line throws, the error is logged and null is returned
          // instead of a cursor.
          cursor = db.query("history", projection, selection,
              selectionArgs, null, null, sortOrder);
          // Ties the cursor to this uri so notifyChange calls from the write methods reach its
          // observers.
          cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
          Logger.error(TAG, "query err : " + e.toString());
        }
        break;
      default:
        throw new IllegalArgumentException("not surpported URI " + uri);
    }

    return cursor;
  }
}
