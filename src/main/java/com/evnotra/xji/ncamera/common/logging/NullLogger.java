/*
 * Discards every message. AppInitializer installs it for builds that are not debuggable.
 */
package com.evnotra.xji.ncamera.common.logging;

import android.os.Build;

/**
 * Logger with no operation
 */
public final class NullLogger implements ErrorLogger {
	private static String release = Build.VERSION.RELEASE;
	/**
	 * Joins model, hardware and product with slashes, such as "A/B/C".
	 */
	private static String deviceInfo =  Build.MODEL + "/" + Build.HARDWARE + "/" + Build.PRODUCT;
	
	@Override
	public void info(String tag, String msg) {
		return ;
	}
    @Override
	public void warn(String tag, String msg) {
		return ;
	}
	@Override
	public void debug(String tag, String msg) {
		return ;
	}
	@Override
	public void error(String tag, String msg) {
		return ;
	}
	@Override
	public void verbose(String tag, String msg) {
		return ;
	}
}
