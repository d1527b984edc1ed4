package com.evnotra.xji.ncamera.common.config;

/**
 * The addresses of the app's servers for one server phase (AlphaServerUrls, ProductionServerUrls).
 * AppInitializer hands them out through ServerAddress, which can point them at this machine.
 */
public interface ServerUrls {
	String getCcUrl();

	String getHelpUrl();

	int getServerType();

	String getApiUrl();

	String getNdriveUrl();

	String getHelpMailUrl();

	String getBlogUrl();

	String getMissionUploadUrl();

	String getCategoryUrl();

	String getMissionUrl();

	String getSpUrl();

	String getStickersUrl();

	String getStickersVersionUrl();

	/** The event categories, fetched with a POST. */
	default String getPostUrl() {
		return getCategoryUrl();
	}

	/** Where an event photo is uploaded. */
	default String getUploadUrl() {
		return getMissionUploadUrl();
	}
}
