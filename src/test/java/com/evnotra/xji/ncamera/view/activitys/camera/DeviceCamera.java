package com.evnotra.xji.ncamera.view.activitys.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Test helper: the camera sensor. Robolectric's camera shadow plus the four-callback takePicture
 * the app uses, which hands over a JPEG made here (like a device's, it carries the rotation and
 * the GPS position the camera was set to as its EXIF orientation and location).
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    static int shots = 0;
    /** The colour of the scene in front of the lens. */
    static int color = 0xFF3366CC;
    @RealObject
    private Camera real;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postView, Camera.PictureCallback jpeg) {
        shots++;
        Camera.Parameters params = real.getParameters();
        byte[] data = jpeg(params.getPictureSize().width, params.getPictureSize().height,
                params.getInt("rotation"), params.get("gps-latitude"), params.get("gps-longitude"));
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, real);
        }
        if (postView != null) {
            postView.onPictureTaken(null, real);
        }
        jpeg.onPictureTaken(data, real);
    }

    /** A solid JPEG of the given size whose EXIF says {@code rotation} degrees and the position, if any. */
    static byte[] jpeg(int width, int height, int rotation, String latitude, String longitude) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            File file = File.createTempFile("shot", ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            ExifInterface exif = new ExifInterface(file.getPath());
            if (rotation > 0) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        String.valueOf(rotation == 90 ? 6 : rotation == 180 ? 3 : 8));
            }
            if (latitude != null) {
                double lat = Double.parseDouble(latitude);
                double lng = Double.parseDouble(longitude);
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, degrees(lat));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, degrees(lng));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lng < 0 ? "W" : "E");
            }
            exif.saveAttributes();
            byte[] data = Files.readAllBytes(file.toPath());
            file.delete();
            return data;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** EXIF's degrees, minutes, seconds (in thousandths) of a coordinate. */
    private static String degrees(double coordinate) {
        double value = Math.abs(coordinate);
        int minutes = (int) (value * 60) % 60;
        return (int) value + "/1," + minutes + "/1," + Math.round((value * 3600 - (int) value * 3600 - minutes * 60) * 1000) + "/1000";
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
