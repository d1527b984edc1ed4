package com.evnotra.xji.ncamera.constants;

/** The HTTP method of a model.network HttpRequest. */
public enum HttpMethod {
    HTTP_GET,
    HTTP_POST
}
