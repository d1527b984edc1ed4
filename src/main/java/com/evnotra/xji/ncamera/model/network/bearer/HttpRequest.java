/*
 * Builds and sends one HTTP request over HttpURLConnection, returning the response body as an
 * HttpEntity that reads straight from the open connection. Callers set headers, query parameters
 * and method before execute(); abort() disconnects the connection that execute() stored.
 */
package com.evnotra.xji.ncamera.model.network.bearer;

import com.evnotra.xji.ncamera.constants.HttpMethod;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.InputStreamEntity;

/**
 * One HTTP request (GET unless set otherwise), its parameters in the query.
 */
public final class HttpRequest {
    private final URI uri;
    private Map<String, String> headers;
    private List<NameValuePair> params = new ArrayList<NameValuePair>();
    private HttpMethod method = HttpMethod.HTTP_GET;
    private HttpURLConnection connection;

    public HttpRequest(URI uri) {
        this.uri = uri;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    /**
     * Sends the request and returns the response body.
     */
    public HttpEntity execute() throws IOException {
        try {
            // The parameters always go into the query string, even for POST; no request body is
            // written.
            connection = (HttpURLConnection) new URIBuilder(uri).addParameters(params).build().toURL().openConnection();
        } catch (URISyntaxException e) {
            // Wrapped so callers only have to handle IOException.
            throw new IOException(e);
        }
        // Any method other than HTTP_POST is sent as GET.
        connection.setRequestMethod(method == HttpMethod.HTTP_POST ? "POST" : "GET");
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Headers whose value is null are skipped rather than sent empty.
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
        // The entity reads the live response stream; its length is -1 when the server sends no
        // length.
        return new InputStreamEntity(connection.getInputStream(), connection.getContentLengthLong());
    }

    /**
     * Does nothing before execute() has opened a connection.
     */
    public void abort() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
