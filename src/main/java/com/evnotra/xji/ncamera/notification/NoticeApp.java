/*
 * Table of apps a notice can target, each tying a package name to the icon and the title string
 * used by CameraNoticeService.showNotification. The lookup there uses exact string equality on the
 * package name, and the CAMERA entry carries this app's own package name.
 */
package com.evnotra.xji.ncamera.notification;

import com.evnotra.xji.ncamera.R;

public enum NoticeApp {

	NAVER(R.drawable.icon_naverapp,
			R.string.blog_notice_notification_naver_title,
			"com.nhn.android.search"),

	BLOG(R.drawable.icon_blogapp,
			R.string.blog_notice_notification_blog_title, "com.nhn.android.blog"),

	CAFE(R.drawable.icon_cafeapp,
			R.string.blog_notice_notification_cafe_title, "com.nhn.android.navercafe"),

	KIN(R.drawable.icon_kin,
			R.string.blog_notice_notification_kin_title, "com.nhn.android.kin"),

	CAMERA(R.drawable.icon,
			R.string.blog_notice_notification_camera_title, "com.evnotra.xji.ncamera");

	private String packageName;

	private int iconRes;

	private int titleRes;

	private NoticeApp(int iconId, int titleId, String pkgName) {
		this.iconRes = iconId;
		this.titleRes = titleId;
		this.packageName = pkgName;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getTitleRes() {
		return titleRes;
	}

}
