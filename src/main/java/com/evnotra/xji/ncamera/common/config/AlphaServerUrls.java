/*
 * Fixed URL set for the alpha (test) servers. AppInitializer selects it when the "config"
 * meta-data entry is missing, or when it is set to anything other than "real" on a debuggable
 * build. Every getter returns a constant.
 */
package com.evnotra.xji.ncamera.common.config;

import android.content.Context;

/**
 * Alpha server configuration
 */
public final class AlphaServerUrls implements ServerUrls {

	private final Context context;

	AlphaServerUrls(Context context) {
		this.context = context;
	}

	@Override
	public String getCcUrl() {
		return "http://alpha-cc.camera-app.example/cc";
	}

	@Override
	public String getHelpUrl() {
		return "http://alpha.m.help.camera-app.example/faq/list.do?falias=mo_camera_app";
	}

	@Override
	public int getServerType() {
		// Type code 2 stands for this set. ProductionServerUrls returns 0, and
		// AppInitializer.getServerType returns -1 before init.
		return 2;
	}

	@Override
	public String getApiUrl() {
		return "https://alpha.api.drive.camera-app.example";
	}

	@Override
	public String getNdriveUrl() {
		return "http://alpha.m.drive.camera-app.example";
	}

	@Override
	public String getHelpMailUrl() {
		return "http://alpha.m.help.camera-app.example/serviceMain.do?falias=mo_camera_app&type=faq#mail";
	}

	@Override
	public String getBlogUrl() {
		// Same blog address as the production set.
		return "http://blog.camera-app.example/smartdiary";
	}

	@Override
	public String getMissionUploadUrl() {
		// The mission, category and mission-upload URLs use the dev.photo host, not an
		// alpha-prefixed host.
		return "http://dev.photo.camera-app.example/missionUpload.do";

	}

	@Override
	public String getCategoryUrl() {
		return "http://dev.photo.camera-app.example/getCategory.do";
	}

	@Override
	public String getMissionUrl() {
		return "http://dev.photo.camera-app.example/mission";
	}

	@Override
	public String getSpUrl() {
		return "http://alpha-sp.camera-app.example/sp?v=t1";
	}


	@Override
	public String getStickersUrl() {
		// Uses the stickers-dev path, where production uses the stickers path. The version file
		// below follows the same split.
		return "http://appdown.camera-app.example/app/camerapp/stickers-dev/ko/cameraapp_stickers-android-20130627.xml";
	}

	@Override
	public String getStickersVersionUrl() {
		return "http://appdown.camera-app.example/app/camerapp/stickers-dev/ko/cameraapp_stickers_version-20130627.txt";
	}


}
