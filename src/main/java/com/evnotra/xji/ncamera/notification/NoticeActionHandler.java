/*
 * Single callback that acts on a notice uri with the given context.
 */
package com.evnotra.xji.ncamera.notification;

import android.content.Context;
import android.net.Uri;

public interface NoticeActionHandler {
  void handle(Context context, Uri uri);
}
