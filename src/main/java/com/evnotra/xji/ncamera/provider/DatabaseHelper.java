/*
 * Opens the provider's SQLite file at schema version 1 and creates its one history table on first
 * open. The provider reads and writes rows through it.
 */
package com.evnotra.xji.ncamera.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evnotra.xji.ncamera.common.logging.Logger;

class DatabaseHelper extends SQLiteOpenHelper {

  private static final String TAG = DatabaseHelper.class.getSimpleName();

  public DatabaseHelper(Context context, String name) {
    // A null cursor factory gives default cursors; onUpgrade runs only after this version number
    // is raised.
    super(context, name, null, 1);
  }

  /**
   * Runs only when the database file does not exist yet; no column except _id has a constraint, so
   * any value may be null.
   */
  @Override public void onCreate(SQLiteDatabase db) {
    final String sql =
        "CREATE TABLE history ("
            + "_id INTEGER PRIMARY KEY, "
            + "path TEXT , "
            + "size INTEGER , "
            + "date_added INTEGER , "
            + "date_modify INTEGER , "
            + "mime_type TEXT, "
            + "trans_type INTEGER, "
            + "status INTEGER, "
            + "retry_cnt INTEGER, "
            + "weight INTEGER, "
            + "user TEXT"
            + ");";

    db.execSQL(sql);

    Logger.debug(TAG, "onCreate");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Logger.debug(TAG, "onUpgrade oldVersion = " + oldVersion + ", newVersion = " + newVersion);
  }
}
