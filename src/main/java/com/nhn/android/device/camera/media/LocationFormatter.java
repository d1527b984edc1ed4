/*
 * Turns a decimal degree value into the EXIF degrees/minutes/seconds rational string, using
 * Location.convert and logging both the input and the result.
 */
package com.nhn.android.device.camera.media;

import android.location.Location;

import com.evnotra.xji.ncamera.common.logging.Logger;

/**
 * 위치 포매터 클래스
 */

public class LocationFormatter {
    private static final String LOG_TAG = LocationFormatter.class.getSimpleName();

    /**
     * Splitting Location.convert's "D:M:S.sss" on ':' and '.' keeps whole seconds only. Example:
     * 37.5 gives "37:30:0" and then "37/1,30/1,0/1" (EXIF's degrees, minutes, seconds).
     */
    public static String formatGpsCoordinate(final double coordinate) {
        // A negative input carries a leading minus into the degree part; the hemisphere is not
        // encoded here.
        String latlocConvert = Location.convert(coordinate, Location.FORMAT_SECONDS);
        String[] strSeconds = latlocConvert.split("[:.]");
        StringBuilder stringBuilder = new StringBuilder();
        Logger.info(LOG_TAG, "latlocConvert [" + coordinate + " / " + latlocConvert + "]");
        stringBuilder.append(strSeconds[0]).append("/1,")
                .append(strSeconds[1]).append("/1,")
                .append(strSeconds[2]).append("/1");
        Logger.info(LOG_TAG, "latlocConvert -> " + stringBuilder.toString());
        return stringBuilder.toString();
    }
}
