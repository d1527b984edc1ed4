/*
 * Defines the content URI through which the provider's history data is addressed.
 */
package com.evnotra.xji.ncamera.provider;

import android.content.ContentResolver;
import android.net.Uri;

public final class HistoryContract {
  public static final Uri historyUri =
      Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + ProviderContract.AUTHORITY + "/"
          + "history");

}
