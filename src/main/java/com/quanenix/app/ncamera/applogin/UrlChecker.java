package com.quanenix.app.ncamera.applogin;

/**
 * Kinds of URL a page may ask to open; the URL is given in lower case.
 */
public final class UrlChecker
{
	/** mail and message URLs, opened with ACTION_SENDTO. */
	public static boolean isSendToUrl(String url)
	{
		return url.startsWith("mailto:") || url.startsWith("sms:") || url.startsWith("smsto:")
				|| url.startsWith("mms:") || url.startsWith("mmsto:");
	}

	/** URLs that need a phone: calls and messages. */
	public static boolean isPhoneUrl(String url)
	{
		return url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:")
				|| url.startsWith("mms:") || url.startsWith("mmsto:");
	}
}
