package com.evnotra.xji.ncamera.common.config;

import android.content.Context;

import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The server-address setting. When the stored setting "server_address" (in SettingsManager's
 * preferences) holds an address such as http://127.0.0.1:8080, every server URL goes to that
 * scheme, host and port instead of its own; path and query stay. Empty (the default) leaves the
 * URLs as they are. Tests and the start command point it at the local server replacements.
 */
public final class ServerAddress {
	public static final String KEY = "server_address";
	private static Context context;

	private ServerAddress() {
	}

	static void setContext(Context appContext) {
		context = appContext;
	}

	/** url with its scheme and host replaced by the set address, if one is set. */
	public static String at(String url) {
		String address = context == null ? null
				: context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE).getString(KEY, null);
		int start = url == null ? -1 : url.indexOf("://");
		if (address == null || address.length() == 0 || start < 0) {
			return url;
		}
		int end = url.indexOf('/', start + 3);
		return address + (end < 0 ? "" : url.substring(end));
	}

	/** config whose String answers go through at(). */
	static ServerUrls wrap(final ServerUrls config) {
		return (ServerUrls) Proxy.newProxyInstance(ServerUrls.class.getClassLoader(), new Class<?>[] { ServerUrls.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						Object value = method.invoke(config, args);
						return value instanceof String ? at((String) value) : value;
					}
				});
	}
}
