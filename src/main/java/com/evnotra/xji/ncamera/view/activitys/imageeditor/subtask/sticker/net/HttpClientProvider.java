package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.net;

import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.config.ServerAddress;
import com.evnotra.xji.ncamera.common.config.ServerUrls;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * The HTTP client of the app's server calls, over HttpURLConnection (the platform's old Apache
 * classes clash with HttpClient's SSL setup): the app's user agent, the request's headers, its
 * requests sent to the host of the server-address setting when one is set.
 */
public final class HttpClientProvider {
    public static HttpClientProvider create(ServerUrls config) {
        return new HttpClientProvider();
    }

    public HttpResponse execute(HttpGet request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerAddress.at(request.getURI().toString())).openConnection();
        connection.setRequestProperty("User-Agent", AppInitializer.buildUserAgent());
        for (Header header : request.getAllHeaders()) {
            connection.setRequestProperty(header.getName(), header.getValue());
        }
        try {
            int status = connection.getResponseCode();
            HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, connection.getResponseMessage());
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (body == null) {
                // no error body: an empty one, so callers still read a response
                body = new ByteArrayInputStream(new byte[0]);
            }
            response.setEntity(new InputStreamEntity(body, connection.getContentLengthLong()));
            return response;
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
    }
}
