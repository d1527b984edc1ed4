/*
 * Sends one share record for a skin filter effect to the event server over HTTP GET and reports
 * whether the server answered with a resultCode of success. The host depends on
 * AppUtils.isRealBuild, the same switch SkinFilterEventInfo uses. The call does blocking network
 * I/O, and SkinFilterEventManager calls it from an AsyncTask's background step.
 */
package com.evnotra.xji.ncamera.view.activitys.events.skinfilter;

import android.net.Uri;
import android.text.TextUtils;

import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.net.HttpClientProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinFilterShareApi {
    private static final String TAG = SkinFilterShareApi.class.getSimpleName();

    /**
     * Returns false for any empty argument, for URI, I/O and JSON errors, and for any resultCode
     * other than success, which is compared ignoring case.
     */
    public static boolean sendShareRequest(String userId, String appVersion, String effectName) {
        if (TextUtils.isEmpty(effectName) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(appVersion)) {
            return false;
        }
        AppInitializer.initialize();
        HttpClientProvider clientProvider = HttpClientProvider.create(AppInitializer.getClientConfig());
        String url = AppUtils.isRealBuild(DataManager.getInstance().getContext())
                ? "http://photo.vendor.example/appEvent/cameraAppEventShareAjax.do"
                : "http://dev.photo.vendor.example/appEvent/cameraAppEventShareAjax.do";
        // User id and effect name are added as query parameters, encoded by Uri.Builder; the app
        // version travels as a header instead.
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon()
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("eventNo", "4");
        uriBuilder.appendQueryParameter("effectName", effectName);
        uriBuilder.appendQueryParameter("deviceName", "android");
        
        InputStream inputStream = null;
        try {
            URI uri = new URI(uriBuilder.build().toString());
            HttpGet httpGet = new HttpGet(uri);
            httpGet.addHeader("APPVERSION", appVersion);
            httpGet.addHeader("REFERER", "client://PhotoApp");
            HttpResponse response = clientProvider.execute(httpGet);
            Logger.info(TAG, "req = " + uri.toString());
            inputStream = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder responseBuilder = new StringBuilder();
            char[] buffer = new char[4096];
            while (true) {
                int read = reader.read(buffer);
                // read returns -1 at end of stream, which ends the loop, so the whole body is
                // collected before parsing.
                if (read <= 0) {
                    break;
                }
                responseBuilder.append(buffer, 0, read);
            }
            // A missing resultCode key throws JSONException and yields false; a value that is not
            // a String fails the cast with ClassCastException, which is not caught here.
            String result = (String) new JSONObject(responseBuilder.toString()).get("resultCode");
            Logger.info(TAG, "result = " + result);
            return "success".equalsIgnoreCase(result);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (JSONException e3) {
            e3.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
