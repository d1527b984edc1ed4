package com.evnotra.xji.ncamera.model.network.bearer;

import com.evnotra.xji.ncamera.constants.HttpMethod;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.HttpClients;

/**
 * One HTTP GET request, its parameters in the query.
 */
public final class HttpRequest {
    private final URI uri;
    private Map<String, String> headers;
    private List<NameValuePair> params = new ArrayList<NameValuePair>();
    private HttpMethod method = HttpMethod.HTTP_GET;
    private HttpRequestBase request;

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
            request = new HttpGet(new URIBuilder(uri).addParameters(params).build());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    request.addHeader(header.getKey(), header.getValue());
                }
            }
        }
        return HttpClients.createDefault().execute(request).getEntity();
    }

    public void abort() {
        if (request != null) {
            request.abort();
        }
    }
}
