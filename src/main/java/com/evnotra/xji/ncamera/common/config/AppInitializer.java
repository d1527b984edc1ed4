/*
 * Builds one shared instance that picks the logger, the server URL set and the user agent from the
 * package's debuggable flag and its "config" meta-data entry. It then exposes the chosen URLs
 * through static getters that return null, or -1 for the server type, until an instance exists.
 * init must run first: it stores the application context in ServerAddress and builds the instance
 * only once, and initialize and setup are aliases for it. startLcs reads the same meta-data again
 * to create the a_2 client, and stopLcs clears it so a later startLcs can create a new one.
 */
package com.evnotra.xji.ncamera.common.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evnotra.xji.ncamera.common.logging.FileLogger;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.NullLogger;
import com.evnotra.xji.ncamera.common.logging.error.AppErrorLog;
import com.evnotra.xji.ncamera.common.logging.tracking.ActivityStack;

/**
 * Initializes required components to run the application.
 */
public final class AppInitializer {

	/**
	 * Set to true only when the constructor picks ProductionServerUrls. isRealServer and
	 * isRealStatus both return it.
	 */
	private boolean realServer = false;

	private ServerUrls config;
	/**
	 * Stays null until startLcs succeeds, and goes back to null after stopLcs.
	 */
	private com.nhncorp.android.sacommons.lcs.a_2 lcsClient;

	private AppInitializer(Context context) {
		// GET_META_DATA is required so that appInfo.metaData holds the manifest entries read
		// below.
		ApplicationInfo appInfo = null;
		boolean isDebuggable = false;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			isDebuggable = 0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
			// appVersion is static and is read by buildUserAgent. It must be set before
			// buildUserAgent is called at the end of this constructor.
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns early and leaves config null, so the logger, the error log and the user
			// agent are not set up.
			return;
		}

		// Logging
		if (isDebuggable) {
			Logger.setLogger(new FileLogger());
		} else {
			Logger.setLogger(new NullLogger());
		}
		AppErrorLog.init(context, "Guest");

		// 개발자와 실서버를 선택한다. 디폴트는 개발자 모드이다.
		config = new AlphaServerUrls(context);
		if (appInfo.metaData.containsKey("config")) {
			
			// The value is lower-cased, so "REAL" and "Real" also select production.
			String configName = appInfo.metaData.getString("config").toLowerCase();

			// A build that is not debuggable goes to production whatever the value says. It stays
			// on alpha only when the entry is absent.
			if (configName.equals("real") || isDebuggable == false) {
				config = new ProductionServerUrls(context);
				realServer = true;
			}
		}
		// config is replaced by whatever ServerAddress.wrap returns, so every getter below goes
		// through that result.
		config = ServerAddress.wrap(config);

		ActivityStack.getInstance().setUserAgent(buildUserAgent());
		// The user id starts out empty.
		ActivityStack.getInstance().setUserId("");
	}

	private static AppInitializer instance;
	private static String appVersion;

	public static AppInitializer getInstance() {
		return instance;
	}

	public final boolean isRealServer() {
		return realServer;
	}

	public final ServerUrls getConfig() {
		return config;
	}

	public static void init(Context context) {
		// Runs on every call, even after the instance exists, so the stored context is refreshed
		// each time.
		ServerAddress.setContext(context.getApplicationContext());
		if (instance == null) {
			instance = new AppInitializer(context);
		}
	}

	public static void initialize(Context context) {
		init(context);
	}

	public static void setup(Context context) {
		init(context);
	}

	/** For callers that run after the Application has started, which has called init. */
	public static void initialize() {
	}

	/**
	 * Also needs init to have run first, because startLcs does nothing while instance is null.
	 */
	public static void initializeServices(Context context) {
		startLcs(context);
	}

	public final boolean isRealStatus() {
		return realServer;
	}

	public static ServerUrls getClientConfig() {
		return instance == null ? null : instance.config;
	}

	public static void startLcs(Context context) {

		// The client is created only once. Calling again while a client is held does nothing.
		if (instance != null && instance.lcsClient == null) {
			instance.lcsClient = createLcsClient(context);

			// createLcsClient can return null. In that case c() is skipped, the field stays null,
			// and a later startLcs call tries again.
			if (instance.lcsClient != null) {
				instance.lcsClient.c();
			}
		}
	}

	/**
	 * Chooses the host the same way the constructor chooses the URL set. For example,
	 * config="real" or any value on a release build gives the real host. A debuggable build with
	 * "alpha", or with no entry, gives the alpha host with h() applied. A debuggable build with
	 * "beta" gets null.
	 */
	private static com.nhncorp.android.sacommons.lcs.a_2 createLcsClient(Context context) {
		ApplicationInfo appInfo = null;
		boolean isDebuggable = false;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			isDebuggable = 0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}

		if (appInfo.metaData.containsKey("config")) {
			// Lower-cased, so "Alpha" matches the alpha branch below.
			String configName = appInfo.metaData.getString("config").toLowerCase();
			if (configName.equals("real") || isDebuggable == false) {
				// real
				return com.nhncorp.android.sacommons.lcs.a_2.a(
						context, "lcs.camera-app.example",
						context.getString(context.getApplicationInfo().labelRes),
						"client://camera.android");
			} else if (configName.equals("alpha") == false) {
				return null;
			}

		}

		// default 나머지
		// alpha / develop 로 설정한다.
		return com.nhncorp.android.sacommons.lcs.a_2.a(
				context, "alpha-lcs.camera-app.example",
				context.getString(context.getApplicationInfo().labelRes),
				"client://camera.android").h();
	}

	public final void stopLcs() {
		if (lcsClient != null) {
			// Calls i() before g(), then clears the field even when it was already null.
			lcsClient.i();
			lcsClient.g();
		}

		lcsClient = null;
	}

	public static String getApiUrl() {
		return instance == null ? null : instance.config.getApiUrl();
	}

	public static String getServerUrl() {
		return getApiUrl();
	}

	/**
	 * Gives the same value as getApiUrl, not the ndrive URL.
	 */
	public static String getNdriveApiUrl() {
		return getApiUrl();
	}

	public static String getNdriveWebUrl() {
		return getNdriveUrl();
	}

	/** Click statistics are reported to the cc server. */
	public static String getReportUrl() {
		return getCcUrl();
	}

	public static String getInquiryUrl() {
		return getHelpMailUrl();
	}

	public static String getTipUrl() {
		return getBlogUrl();
	}

	public static String getNdriveUrl() {
		return instance == null ? null : instance.config.getNdriveUrl();
	}

	public static int getServerType() {
		return instance == null ? -1 : instance.config.getServerType();
	}

	public static String getHelpUrl() {
		return instance == null ? null : instance.config.getHelpUrl();
	}

	public static String getHelpMailUrl() {
		return instance == null ? null : instance.config.getHelpMailUrl();
	}

	public static String getBlogUrl() {
		return instance == null ? null : instance.config.getBlogUrl();
	}

	public static String getCcUrl() {
		return instance == null ? null : instance.config.getCcUrl();
	}

	public static String getSpUrl() {
		return instance == null ? null : instance.config.getSpUrl();
	}


	/**
	 * Builds a string such as "nApps (Android 4.1; Nexus 7; CameraApp; 2.0)".
	 */
	public static String buildUserAgent() {
		StringBuilder userAgent = new StringBuilder("nApps (Android ");
		userAgent.append(Build.VERSION.RELEASE);
		userAgent.append("; ");
		userAgent.append(Build.MODEL);
		userAgent.append("; CameraApp; ");
		// Prints "null" if appVersion has not been read yet.
		userAgent.append(appVersion);
		userAgent.append(")");
		return userAgent.toString();
	}

	public static String getStickersUrl() {
		return instance == null ? null : instance.config.getStickersUrl();
	}

	public static String getStickersVersionUrl() {
		return instance == null ? null : instance.config.getStickersVersionUrl();
	}



}
