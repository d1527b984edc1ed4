package com.nhn.android.device.camera.media.exif.jpeg;

import android.media.ExifInterface;

import com.nhn.android.device.camera.media.exif.jpeg.error.ExifException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the EXIF tags of JPEG bytes in memory.
 */
public class ExifReader {
    private final ExifInterface exif;

    public ExifReader(byte[] jpeg) throws ExifException {
        try {
            exif = new ExifInterface(new ByteArrayInputStream(jpeg));
        } catch (IOException | RuntimeException e) {
            throw new ExifException("jpeg exif read error", e);
        }
    }

    /** The rotation the tag asks for, in degrees: 0, 90, 180 or 270 (0 when there is no tag). */
    public int getOrientation() {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
