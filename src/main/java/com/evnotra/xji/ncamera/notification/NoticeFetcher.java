/*
 * Worker thread that downloads the notice JSON once and reports it through a NoticeCallback. run
 * builds the URL and reads the body line by line with 3-second connect and read timeouts. It
 * closes the reader before disconnecting, then parses the body with Gson. A null parse or any
 * exception reaches onError; otherwise onResult gets the result. startTime is set at the start of
 * run so that parse failures can log how long the request took.
 */
package com.evnotra.xji.ncamera.notification;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.config.ServerAddress;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.error.AppErrorLog;
import com.evnotra.xji.ncamera.notification.result.CommunityNoticeResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NoticeFetcher extends Thread {
    public static final String TAG = NoticeFetcher.class.getSimpleName();
    private final NoticeCallback callback;
    private final int timeoutMillis = 3000;
    private long startTime;

    public NoticeFetcher(NoticeCallback callback) {
        this.callback = callback;
    }

    public void run() {
        try {
            startTime = System.currentTimeMillis();
            URL url = new URL(buildUrl());
            HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
            urlconnection.setRequestProperty("charset", "UTF-8");
            urlconnection.setUseCaches(false);
            urlconnection.setReadTimeout(3000);
            urlconnection.setConnectTimeout(3000);
            StringBuilder sbuff = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlconnection.getInputStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = br.readLine()) != null) {
                        sbuff.append(line);
                        // Each line is re-terminated with CRLF, and the JSON parse ignores this
                        // whitespace.
                        sbuff.append("\r\n");
                    }
                } finally {
                    br.close();
                }
            } finally {
                urlconnection.disconnect();
            }
            CommunityNoticeResult result = parseResult(sbuff.toString());
            // Gson returns null for an empty body, and parseResult returns null after a syntax
            // error, so both cases end in onError.
            if (result == null) {
                this.callback.onError();
                return;
            }
            this.callback.onResult(result);
            // Logged only after onResult returns. If onResult throws, the catch below also calls
            // onError, so a single run can reach both callbacks.
            Logger.info(TAG, sbuff.toString());
        } catch (MalformedURLException e) {
            Logger.error(TAG, e.toString());
            this.callback.onError();
        } catch (IOException e) {
            Logger.error(TAG, e.toString());
            this.callback.onError();
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
            this.callback.onError();
        }
    }

    private CommunityNoticeResult parseResult(String responseData) {
        CommunityNoticeResult communityNoticeResult = null;
        try {
            Gson particularMapper = new Gson();
            communityNoticeResult = particularMapper.fromJson(responseData, CommunityNoticeResult.class);
        } catch (JsonParseException e) {
            long runningTime = System.currentTimeMillis() - this.startTime;
            Logger.info(TAG, "Json exception : " + e.toString() + ", running time = " + runningTime);

            // Writes the full response body to the app error log, together with the elapsed time.
            AppErrorLog.logError(TAG, "Json exception : " + e.toString() + "\nresponseData : " + responseData + ",\n running time = " + runningTime);

            communityNoticeResult = null;
        }
        return communityNoticeResult;
    }

    /**
     * Starts from the default URL. In real status it is replaced by what a_2.a returns for the
     * alternate URL plus its query, and if that call throws, the default URL is kept. In either
     * case the result goes through ServerAddress.at.
     */
    private static String buildUrl() {
        String url = "https://dev.api.blog.photoapp.example/closed/gwauth/IndicatorAppNotice.do?serviceId=camera&version=2";

        final String DEV_CONFIG = "?serviceId=camera&version=2";
        final String BETA_URL = "https://apis.photoapp.example/appcamera/blog/indicatorAppNotice.json";

        if (AppInitializer.getInstance().isRealStatus()) {
            try {
                String beta = BETA_URL + DEV_CONFIG;

                url = com.b.a.a.a.a_2.a(beta);
                Logger.info(TAG, url);

            } catch (Exception e) {
                Logger.error(TAG, "encryptUrl, MACManager Error");
            }
        }

        return ServerAddress.at(url);
    }
}
