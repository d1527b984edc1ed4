/*
 * Started service that fetches one community notice per start and decides whether to post it.
 * onStartCommand starts a NoticeFetcher thread, and the callback runs on that thread. The callback
 * drops empty or unknown-type notices, marks the check done, skips notices that NoticeChecker
 * reports as already shown, and for update notices also requires the target app to be installed at
 * a version below the required one. A notice that passes these checks goes to showNotification,
 * and then a package-restricted broadcast carries its seq to
 * CommunityNoticeNoticificationReceiver, which records it as shown. Each callback path ends in
 * stopSelf.
 */
package com.evnotra.xji.ncamera.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.notification.result.CommunityNoticeResult;
import com.evnotra.xji.ncamera.notification.result.NoticeData;

import java.util.Iterator;

public class CameraNoticeService extends Service {
	private static final String TAG = CameraNoticeService.class.getSimpleName();
	/**
	 * Held only to reach NoticeChecker; isAlreadyShown is static, so the instance adds no state.
	 */
	NoticeChecker noticeChecker;

	public CameraNoticeService() {
		noticeChecker = NoticeChecker.getInstance();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Start-only service, so binding is not supported.
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flag, int startId) {

		Logger.debug(TAG, "start command");

		// A new fetcher thread is made on each start, so overlapping starts each fetch and can
		// each post a notification.
		NoticeFetcher client = new NoticeFetcher(new NoticeCallback() {
			public void onResult(CommunityNoticeResult communityNoticeResult) {
				if (communityNoticeResult == null
						|| communityNoticeResult.message == null
						|| communityNoticeResult.message.result == null) {
					stopSelf();
					return;
				}

				final NoticeData noticeData = communityNoticeResult.message.result.notice;

				if (noticeData == null) {
					stopSelf();
					return;
				}

				NoticeData.NoticeType noticeType = NoticeData.NoticeType.findType(noticeData.noticeType);

				if (noticeType == null) {
					stopSelf();
					return;
				}

				// The check is marked done as soon as a valid notice arrives, even if it is then
				// skipped as already shown; onError clears the mark instead.
				SettingsManager.getInstance(getApplicationContext())
						.getSettingsStore().markChecked();

				if (noticeChecker.isAlreadyShown(
						getApplicationContext(), noticeData.seq)) {
					stopSelf();
					return;
				}
				// Set before the update-version test, so an update notice that is then dropped
				// still leaves the new-notice flag on.
				SettingsManager.getInstance(getApplicationContext()).getSettingsStore().setNewNotice(true);

				if (NoticeData.NoticeType.UPDATE == noticeType) {
					Context context = getApplicationContext();
					String servicePackage = noticeData.serviceAppPackage;
					// appVersion must be an integer string. A NumberFormatException here escapes
					// onResult into the catch in NoticeFetcher.run, which calls onError.
					int minimumVersion = Integer.parseInt(noticeData.appVersion);
					Iterator<PackageInfo> iterator = context.getPackageManager()
							.getInstalledPackages(0).iterator();
					PackageInfo installedInfo = null;
					// Scans every installed package in order, matching the name
					// case-insensitively; the first match wins.
					while (iterator.hasNext()) {
						PackageInfo candidate = iterator.next();
						if (candidate.packageName.equalsIgnoreCase(servicePackage)) {
							installedInfo = candidate;
							break;
						}
					}

					// Only an installed app older than the required version needs the update notice
					boolean isCommunityAppUpdate = false;
					if (installedInfo != null) {
						Logger.info("PowrWritePackageManger",
								"packageName : " + servicePackage + ", minimun version : " + minimumVersion
								+ ", current version : " + installedInfo.versionCode);
						isCommunityAppUpdate = minimumVersion > installedInfo.versionCode;
					}

					if (!isCommunityAppUpdate) {
						stopSelf();
						return;
					}
				}

				showNotification(noticeData.title, noticeData.link,
						noticeData.serviceAppPackage, noticeType);

				// The broadcast goes out only after showNotification returns, so a notice is
				// recorded as shown only after the notification was posted.
				int seq = noticeData.seq;
				Intent intent = new Intent(
						"com.nhn.android.commnunity.notification.NOTIFICATION");
				intent.putExtra(
						"com.nhn.android.commnunity.notification.NOTIFICATION_SEQ",
						seq);
				// Delivered to this app's own receiver; an implicit broadcast would not reach it.
				intent.setPackage(getPackageName());

				if (Build.VERSION.SDK_INT >= 12) {
					intent.addFlags(32);
				}
				// Only receivers that hold this permission get the seq.
				getApplication().sendBroadcast(
						intent,
						"com.nhn.android.commnunity.notification.RECEIVE_COMMNUNITY_NOTIFICATION");
				stopSelf();
			}

			public void onError() {
				SettingsManager.getInstance(
						getApplicationContext()).getSettingsStore()
						.clearChecked();
				stopSelf();
			}
		});

		client.start();
		// If the process is killed, the system does not restart this service, so the next trigger
		// must start it again.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Posts one notification whose text is rendered from HTML, and returns without posting if
	 * title, scheme or pkg is empty. Icon and title come from the NoticeApp whose package equals
	 * pkg when that package is installed, from BLOG when it is installed but matches no entry, and
	 * from the first enum constant when it is not installed.
	 */
	public void showNotification(String title, String scheme, String pkg,
			NoticeData.NoticeType type) {

		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(scheme) || TextUtils.isEmpty(pkg)) {
			return;
		}

		NoticeApp app = NoticeApp.NAVER;

		if (PackageUtils.isPackageInstalled(getApplicationContext(), pkg)) {
			for (NoticeApp ele: NoticeApp.values()) {
				if (ele.getPackageName().equals(pkg)) {
					app = ele;
					break;
				}

				app = NoticeApp.BLOG;
			}
		}

		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(app.getIconRes());
		builder.setContentTitle(getString(app.getTitleRes()));
		builder.setTicker(getString(app.getTitleRes()));
		builder.setContentText(Html.fromHtml(title));
		Context context = getApplicationContext();

		// Click target: a URI with authority commNoticeNotiClick, the notice type as its path, and
		// scheme and packageName as query parameters. DataIntensiveIntentService routes URIs with
		// this authority to DefaultNoticeActionHandler.
		Uri uri = new Uri.Builder().authority("commNoticeNotiClick")
				.appendQueryParameter("scheme", scheme).appendQueryParameter("packageName", pkg)
				.path(type.getType()).build();

		Logger.info("CommunityNoticeNotiClickWorker", "uri = " + uri.toString());
		builder.setContentIntent(DataIntensiveIntentService.createPendingIntent(context, uri.toString()));
		builder.setAutoCancel(true);
		Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
		bigTextStyle.bigText(Html.fromHtml(title));
		builder.setStyle(bigTextStyle);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			// From API 26 on, a notification needs a channel. Creating the channel again with the
			// same TAG id only updates it, so this is repeated on every post.
			manager.createNotificationChannel(new NotificationChannel(TAG, getString(app.getTitleRes()), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(TAG);
		}
		// The id is fixed at 102, so each new notice replaces the previous notification instead of
		// stacking.
		manager.notify(102, builder.build());
	}
}
