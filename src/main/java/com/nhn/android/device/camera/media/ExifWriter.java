package com.nhn.android.device.camera.media;

import android.location.Location;
import android.media.ExifInterface;

import com.evnotra.xji.ncamera.common.logging.Logger;

import java.io.IOException;

/**
 * JPEG파일의 EXIF데이터 정보를 기록하는 역할을 담당하는 클래스
 */

public class ExifWriter {
    private static final String LOG_TAG = ExifWriter.class.getSimpleName();

    /**
     * 위치정보로 변경하는 메서드
     *
     * @param filepath           파일경로
     * @param location           위치정보
     * @param appendGpsInfoToSdk true이면 기존 GPS 정보가 없을 때만 기록하기 위한 변수
     */
    public static void setLocationInfo(String filepath, Location location, boolean appendGpsInfoToSdk) {
        // A null location writes nothing.
        if (location != null) {
            try {
                ExifInterface exifInterface = new ExifInterface(filepath);
                if (appendGpsInfoToSdk) {
                    if (exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
                        //기존에 엑시프 정보가 있을경우 바로 리턴
                        return;
                    }
                    Logger.info(LOG_TAG, "setLocationInfoInJpegFile - gps infomation not exist *******");
                }

                // Latitude, longitude, their reference tags and the provider name are written.
                // The degrees are unsigned; the hemisphere goes into the reference tags.
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
                        LocationFormatter.formatGpsCoordinate(Math.abs(location.getLatitude())));
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
                        location.getLatitude() < 0 ? "S" : "N");
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                        LocationFormatter.formatGpsCoordinate(Math.abs(location.getLongitude())));
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
                        location.getLongitude() < 0 ? "W" : "E");
                exifInterface.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD,
                        location.getProvider());
                exifInterface.saveAttributes();

            } catch (IOException e) {
                Logger.error(LOG_TAG, e.getMessage());
            }
        }
    }

    /**
     * Orientation를 변경하는 메서드
     *
     * @param file           파일경로
     * @param screenRotation 스크린 orientation 방향(회전 값)
     */
    public static void setOrientation(String file, int screenRotation) {
        // Always overwrites the tag, unlike CameraCompat.fixExifOrientation, which leaves a
        // missing tag missing. Rotations other than 0, 90, 180 or 270 are written as 1. Failures
        // only print a stack trace.
        try {
            ExifInterface exif = new ExifInterface(file);

            int ort = CameraCompat.orientationToExifValue(screenRotation);

            exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                    String.format("%d", ort));

            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
