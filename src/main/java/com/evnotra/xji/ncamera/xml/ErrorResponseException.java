package com.evnotra.xji.ncamera.xml;

/**
 * This exception signals an error response; the deserializer passes it on to the caller. 
 * 
 */
public final class ErrorResponseException extends Exception {
}
