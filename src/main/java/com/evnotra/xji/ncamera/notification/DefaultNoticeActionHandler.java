/*
 * Turns a tapped notice uri into an activity launch. The target package and link come from the
 * uri's query parameters, and the last path segment picks the action. A "normal" notice opens the
 * link when the package is this app or is installed, and otherwise opens its market page. An
 * "update" notice always opens the market page, and any other segment does nothing.
 */
package com.evnotra.xji.ncamera.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.notification.result.NoticeData.NoticeType;

public final class DefaultNoticeActionHandler implements NoticeActionHandler {
  private static final String TAG = "CommunityNoticeNotiClickWorker";

  @Override public final void handle(Context context, Uri uri) {

    String packageName = uri.getQueryParameter("packageName");
    String scheme = uri.getQueryParameter("scheme");

    if (NoticeType.NORMAL_EVNET.getType().equals(uri.getLastPathSegment())) {

      if (!context.getPackageName().equals(packageName) && !PackageUtils.isPackageInstalled(
          context, packageName)) {
        // 패키지가 없을 때 마켓으로 이동
        context.startActivity(buildMarketIntent(packageName));
      } else {
        Logger.debug(TAG, "uri: " + scheme);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Market, http and https links stay unbound so any matching app may handle them; every
        // other scheme is pinned to packageName so only that app resolves it.
        if (!"market".equals(Uri.parse(scheme).getScheme())
            && !"http".equals(Uri.parse(scheme).getScheme())
            && !"https".equals(Uri.parse(scheme).getScheme())) {

          intent.setPackage(packageName);
        }
        context.startActivity(intent);
      }
    } else if (NoticeType.UPDATE.getType().equals(uri.getLastPathSegment())) {

      // 마켓으로 이동
      context.startActivity(buildMarketIntent(packageName));
    }
  }

  private static Intent buildMarketIntent(String packageName) {
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("market://details?id=" + packageName));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return intent;
  }
}
