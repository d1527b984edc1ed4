package com.quanenix.app.ncamera.applogin;

/**
 * Which URLs the login browser loads itself; the URL is given in lower case.
 */
public final class UrlUtils
{
	public static boolean isWebUrl(String url)
	{
		return url.startsWith("http://") || url.startsWith("https://");
	}

	/** Web URLs that belong to an app store and open outside the browser. */
	public static boolean isExternalUrl(String url)
	{
		return url.startsWith("http://market.android.com/") || url.startsWith("https://market.android.com/")
				|| url.startsWith("https://play.google.com/store/");
	}
}
