package com.evnotra.xji.ncamera.model.network.exception;

import java.io.IOException;

/**
 * Thrown by an upload that was stopped while it was sending.
 */
public class UploadStopException extends IOException {
    public UploadStopException(String message) {
        super(message);
    }
}
