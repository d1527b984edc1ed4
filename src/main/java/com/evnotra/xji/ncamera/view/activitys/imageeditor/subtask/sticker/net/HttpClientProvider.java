package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.net;

import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.config.ServerUrls;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Makes the HTTP client of the app's server calls for a server configuration: Apache HttpClient
 * with the app's user agent.
 */
public final class HttpClientProvider {
    private final ServerUrls config;
    private final CloseableHttpClient client;

    private HttpClientProvider(ServerUrls config) {
        this.config = config;
        this.client = HttpClients.custom().setUserAgent(AppInitializer.buildUserAgent()).build();
    }

    public static HttpClientProvider create(ServerUrls config) {
        return new HttpClientProvider(config);
    }

    public HttpResponse execute(HttpGet request) throws IOException {
        return client.execute(request);
    }
}
