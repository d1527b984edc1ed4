package com.nhn.android.device.camera.media.exif.jpeg.error;

/**
 * The EXIF block of a JPEG could not be read.
 */
public class ExifException extends Exception {
    public ExifException(String message, Throwable cause) {
        super(message, cause);
    }
}
