/*
 * Constants shared by the provider classes: the authority, the MIME types that getType returns and
 * the row id column name.
 */
package com.evnotra.xji.ncamera.provider;

public final class ProviderContract {
  static final String AUTHORITY = "com.nhn.ncamera.provider";

  static final String HISTORY_CONTENT_DIR_TYPE =
      "vnd.android.cursor.dir/vnd.nhn.ncamera.history";
  static final String HISTORY_CONTENT_TYPE =
      "vnd.android.cursor.item/vnd.nhn.ncamera.history";

  public static final String COLUMN__ID = "_id";
}
