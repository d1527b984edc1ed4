/*
 * Reports whether a package is installed by asking PackageManager for its info.
 */
package com.evnotra.xji.ncamera.notification;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageUtils {

  public static boolean isPackageInstalled(Context context, String packageName) {

    PackageManager pm = context.getPackageManager();
    boolean installed;
    try {
      // The name is trimmed first, so " a.b " matches "a.b"; NameNotFoundException is read as not
      // installed.
      pm.getPackageInfo(packageName.trim(),
          PackageManager.GET_META_DATA);
      installed = true;
    } catch (PackageManager.NameNotFoundException err) {
      installed = false;
    }
    return installed;
  }
}
