package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.net;

import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.config.ServerAddress;
import com.evnotra.xji.ncamera.common.config.ServerUrls;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * The HTTP client of the app's server calls: Apache HttpClient with the app's user agent, its
 * requests sent to the host of the server-address setting when one is set.
 */
public final class HttpClientProvider {
    private final CloseableHttpClient client;

    private HttpClientProvider() {
        this.client = HttpClients.custom().setUserAgent(AppInitializer.buildUserAgent()).build();
    }

    public static HttpClientProvider create(ServerUrls config) {
        return new HttpClientProvider();
    }

    public HttpResponse execute(HttpGet request) throws IOException {
        request.setURI(URI.create(ServerAddress.at(request.getURI().toString())));
        return client.execute(request);
    }
}
