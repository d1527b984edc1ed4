/*
 * Uploads one file and its post fields as a multipart form to the upload URL from the app config,
 * and returns the response body. loadRemote runs the upload directly. handleResult succeeds only
 * on a non-null body with status 1000, and that status is set only after a complete read.
 * loadLocal returns null with status 1011, so that path always fails.
 */
package com.evnotra.xji.ncamera.model.datamanager.transaction;

import android.util.Log;

import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.network.bearer.MultipartForm;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;

public class MultipartUploadTransaction extends AbstractTransaction {

	private static final String TAG = MultipartUploadTransaction.class.getSimpleName();

	@Override
	protected final Object loadLocal() {
		setStatusCode(1011);
		return null;
	}

	@Override
	protected final Object loadRemote() {
		return getDataStore();
	}

	@Override
	protected final void handleResult(Object cachedData) {
		String rs = (String) cachedData;

		if (rs == null || getStatusCode() != 1000) {
			Logger.d(TAG, "getErrorCode() : " + getStatusCode());
			getListener().onFailure(getStatusCode(), null, null, "");
		} else {
			getListener().onResult(rs);
		}
	}

	private String getDataStore() {
		MultipartForm uploader = new MultipartForm(AppInitializer.getInstance().getConfig().getUploadUrl());

		// Entries 1 to 7 of getParams() are each cast to String before the try, so a value of
		// another type throws out of loadRemote instead of returning null.
		String filePath = (String) getParams().get(1);
		String missionId = (String) getParams().get(2);
		String title = (String) getParams().get(3);
		String themeId = (String) getParams().get(4);
		String allowRss = (String) getParams().get(5);
		String allowSearch = (String) getParams().get(6);
		String description = (String) getParams().get(7);

		String rs = "";
		BufferedReader reader = null;
		try {
			// setting cookie
			uploader.addHeader("Cookie", getUserAgent());

			// parameters
			uploader.addFile("file", filePath);

			uploader.addParam("post.missionId", missionId);
			uploader.addParam("post.title", title);
			uploader.addParam("post.themeId", themeId);
			uploader.addParam("post.allowRss", allowRss);
			uploader.addParam("post.allowSearch", allowSearch);
			uploader.addParam("photo.description", description);

			// Get response data
			HttpEntity entity = uploader.execute();
			reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));

			String line = null;
			while ((line = reader.readLine()) != null) {
				// Lines are joined with no separator, so "a\nb" arrives as "ab".
				rs = rs + line;
			}
		} catch (Exception e) {
			// Any failure while building, sending or reading returns null and leaves the status
			// unchanged, so handleResult reports onFailure.
			Log.e(TAG, String.valueOf(e.getMessage()));
			return null;
		} finally {
			AppUtils.closeQuietly(reader);
			uploader.close();
		}
		setStatusCode(1000);

		return rs;
	}
}
