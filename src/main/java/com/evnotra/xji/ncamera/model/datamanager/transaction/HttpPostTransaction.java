/*
 * Sends a POST request with no body to the post URL from the app config and reads the whole
 * response as text. loadRemote sets status 1000 after a full read, and handleResult passes the
 * text to the listener only when it is non-null and the status is 1000. loadLocal returns null
 * with status 1011, so that path ends in onFailure.
 */
package com.evnotra.xji.ncamera.model.datamanager.transaction;

import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostTransaction extends AbstractTransaction {

	private static final String TAG = HttpPostTransaction.class.getSimpleName();

	@Override
	protected final Object loadLocal() throws Exception {
		setStatusCode(1011);
		return null;
	}

	@Override
	protected final Object loadRemote() throws IOException {
		URL url = new URL(AppInitializer.getInstance().getConfig().getPostUrl());
		Logger.i(TAG, "executeHttp: " + url.toString());

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("charset", "UTF-8");
		conn.setUseCaches(false);

		BufferedReader responseBuffer = null;
		String resultString = "";
		try {
			// An exception while connecting or reading leaves loadRemote before status 1000 is
			// set, and the finally block still closes the reader and disconnects.
			responseBuffer = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = responseBuffer.readLine()) != null) {
				// Each line keeps a CRLF ending, so a body "a\nb" comes back as "a\r\nb\r\n".
				resultString += (line + "\r\n");
				Logger.v(TAG, line);
			}
		} finally {
			if (responseBuffer != null) {
				responseBuffer.close();
			}
			conn.disconnect();
		}

		setStatusCode(1000);
		return resultString;
	}

	@Override
	protected final void handleResult(Object cachedData) {
		String rs = (String) cachedData;
		if (rs == null || getStatusCode() != 1000) {
			Logger.d(TAG, "getErrorCode() : " + getStatusCode());
			Logger.d(TAG, "response Data = " + rs);
			getListener().onFailure(getStatusCode(), null, rs, "");

		} else
			getListener().onResult(rs);
	}
}
