/*
 * Static helpers for saving bitmaps to files, decoding image files into size-limited bitmaps with
 * their EXIF orientation applied, finding file paths and video thumbnails through MediaStore,
 * pinch-gesture geometry and rough memory estimates. The main decode path is readScaledBitmap,
 * which takes a subsampled decode from readSampledBitmap and an angle from readExifRotation, then
 * rotates and downscales in one matrix pass. getExifThumbnail falls back to that path when the
 * JPEG has no embedded thumbnail. rotateBitmap returns null to mean "keep the source", and callers
 * recycle the source only when they got a new bitmap back. The only shared field is the log tag.
 */
package com.evnotra.xji.ncamera.common.util;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.evnotra.xji.ncamera.common.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/***************************************************************************
 * File : ImageUtils.java <br>
 * Description : util of bitmap  <br>
 ***************************************************************************/

public class ImageUtils {
    /**************************************************************************
     * MEMBER VARIABLE SECTION
     **************************************************************************/
    /**
     * Common log tag
     */
    private static final String TAG = ImageUtils.class.getSimpleName();
    /**************************************************************************
     * FUNCTION SECTION
     **************************************************************************/

    /**
     * Description : save jpeg to file. 
     * 
     * @param file
     * @param bitmap
     * @return
     */
    public static boolean saveJpegToFile(final String file, final Bitmap bitmap) {
        // Returns false without creating the file when bitmap is null. Any exception while opening
        // or compressing is logged and also yields false. Quality 100 is the highest JPEG setting.
        boolean saved = false;
        if(bitmap != null) {
            OutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } catch (Exception e) {
                Logger.error(TAG, "saveJpegDataToFile : " + e.getMessage());
            } finally {
                // The stream is closed in finally whether compress succeeded or threw. A close
                // failure is only logged and does not change the returned flag.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Logger.error(TAG, e.getMessage());
                    }
                }
            }
        }
        return saved;
    }
    
    /**
     * Description : save png to file. 
     * 
     * @param file
     * @param bitmap
     * @return
     */
    public static boolean savePngToFile(final String file, final Bitmap bitmap) {
        // Same flow as saveJpegToFile, but encodes PNG, which is lossless, so the quality argument
        // does not change the output.
        boolean saved = false;
        if(bitmap != null) {
            OutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } catch (Exception e) {
                Logger.error(TAG, "savePngDataToFile" + e.getMessage());
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Logger.error(TAG, e.getMessage());
                    }
                }
            }
        }
        return saved;
    }
    /**
     * Description :if exif information has thumnail, read it. If not, read thumb nail from file 
     * 
     * @param file
     * @return
     */
    public static Bitmap getExifThumbnail(final String file) {
        // Returns null on an IOException while reading EXIF, or when the embedded thumbnail cannot
        // be decoded.
        Bitmap thumb = null;
 
        try {
            ExifInterface exif  = new ExifInterface(file);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            
            // The angle is read before the thumbnail check but is only used on the
            // embedded-thumbnail path; readScaledBitmap reads the EXIF orientation again on its
            // own.
            int angle = exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            
            if (!exif.hasThumbnail()) {
                Logger.info(TAG, "getThumbnailInJpeg not thumb");
                // Without an embedded thumbnail, the whole file is decoded subsampled and fitted
                // into 240x240 with its orientation applied.
                thumb = readScaledBitmap(file, 240, 240, Bitmap.Config.ARGB_8888);
            } else {
                bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; /** Bitmap.Config.ARGB_8888 */ 
                byte[] data = exif.getThumbnail();
                Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bmOptions);
                // rotateBitmap returns null when angle is 0, when decoding gave null, or on
                // OutOfMemoryError. Only a non-null rotated copy lets the decoded thumbnail be
                // recycled; otherwise the unrotated thumbnail itself is returned.
                if ((thumb = ImageUtils.rotateBitmap(tempBitmap, angle)) != null) {
                    tempBitmap.recycle();
                } else {
                    thumb = tempBitmap;
                }
            }
        } catch(IOException e) {
            Logger.error(TAG,"getThumbnailInJpeg err - " + e.getMessage());
        }
        
        return thumb;
    }
    
    /**
     * Get video thumnail 
     * 
     * @param contentResolver : contentResolver
     * @param filePath : filePath
     * @param kind : kind
     * @return Bitmap : Bitmap of thumnail
     */
    public static Bitmap getVideoThumbnail(ContentResolver contentResolver, String filePath, int kind) {  
         // Returns null when filePath is null, when the query gives no cursor, or when no video
         // row has a DATA value equal to filePath.
         Bitmap bitmap = null;  
         
         String whereClause = MediaStore.Video.Media.DATA + "=?";
         String[] whereArgs ={ filePath };

         Cursor cursor = null;
         if (filePath == null)  return bitmap;
         
         // The row is matched on its DATA column, which holds the stored file path. Only the first
         // matching row's _ID is used to request the thumbnail of the given kind.
         cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, whereClause, whereArgs, null);
         if (cursor == null) return bitmap;
         
         if (cursor.getCount() != 0) {
             cursor.moveToFirst();
 
             int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
             
             BitmapFactory.Options opt = new BitmapFactory.Options();
             // Sample size 1 keeps the thumbnail at its stored size.
             opt.inSampleSize = 1;
             opt.inPurgeable = true;
             
             Logger.info(TAG, "video thumb id = " + id);
             Logger.info(TAG, "video thumb file = " + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
             Logger.info(TAG, "video thumb BUCKET_DISPLAY_NAME = " + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
             bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id, kind, opt);
         }
         cursor.close();
         
         return bitmap;   
    }
   
    /**
     * exifOrientationToDegrees 
     * @param exifOrientation : orientation value
     * @return int : degree result
     */
    public static int exifOrientationToDegrees(final int exifOrientation)
    {
        // Only the four pure rotation values map to degrees. Mirrored, transposed and undefined
        // orientations fall to the default and give 0.
        int degree = 0;
        
        switch(exifOrientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                degree = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                degree = 0;
        }
        return degree;
    }

    /**
     * this function is transform that origin image(bitmap) has many pixels have large size 
     * so can occur out of memory
     *  
     * app2 rotateImage - err : out of memory
     * app2 rotate degree : 90
     * app2 rotate OutOfmemoryError : java.lang.OutofMemoryError
     * 
     * @param src  original bitmap 
     * @param degree degree to rotate
     * @return Bitmap : rotated bitmap
     */
    public static Bitmap rotateBitmap(Bitmap src, int degree)
    {   
        // Returns null rather than src when degree is 0, when src is null or when the rotated copy
        // runs out of memory. Callers can then tell whether a new bitmap exists and recycle src
        // only in that case.
        Bitmap bitmap = null;
        if (degree != 0 && src != null) {
            Matrix matrix = new Matrix();
            Logger.info(TAG, "app2 rotate degree: " + degree);
            // Rotation is about the center. createBitmap with a matrix sizes the result to the
            // rotated bounds, so 90 or 270 swaps the sides, for example 640x480 becomes 480x640.
            matrix.setRotate(degree, (float) src.getWidth() / 2, (float) src.getHeight() / 2);
            try {
                bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                Logger.error(TAG, "app2 rotate OutOfmemoryError : " + e.toString()); 
            }
        }
        return bitmap;
    }
    
    /**
     * Get file path from Uri
     * 
     * @param contentResolver : contentResolver
     * @param mediaURI : mediaURI
     * @return String : File path 
     */
    public static String getFilePath(ContentResolver contentResolver, Uri mediaURI) {
        // Only the DATA column of the first row is read. The method returns null if the provider
        // gives no cursor or the cursor is empty. getColumnIndexOrThrow throws
        // IllegalArgumentException when the column is absent, and the finally block still closes
        // the cursor.
        Cursor cursor = contentResolver.query(mediaURI, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) return null;
        String mediaPath = null;
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            if (cursor.moveToFirst()) {
                mediaPath = cursor.getString(columnIndex);
            }
        } finally {
            cursor.close();
        }
        return mediaPath;
    }
    
    /**
     * queryFilePath
     * 
     * @param contentResolver : contentResolver
     * @param uri : uri
     * @return String : File path 
     */
    public static String queryFilePath(ContentResolver contentResolver, Uri uri) {
        // Delegates unchanged to getFilePath, so the null cases are the same.
        return getFilePath(contentResolver, uri);
    }
    
    /**
     * Description : reads a sampled bitmap, rotated by its exif orientation and scaled to fit the target size
     * @param file
     * @param targetWidth
     * @param targetHeight
     * @param inPreferredConfig
     * @return
     */
    public static final Bitmap readScaledBitmap(String file, int targetWidth, int targetHeight, Bitmap.Config inPreferredConfig) {
        // Decodes subsampled, then applies the EXIF rotation and any downscale in a single
        // createBitmap pass. Returns null when the file cannot be decoded or the final pass runs
        // out of memory.
        Logger.info(TAG, "readImage start...");
        Bitmap result = null; 
        Bitmap source = null;
        Bitmap converted = null;
        int orientation = 0;
        
        source = readSampledBitmap(file, targetWidth, targetHeight, inPreferredConfig);
        orientation = readExifRotation(file);
        
        if(source != null) {
            Matrix matrix = new Matrix();
            
            float scale = 1.0f;
            int sourceWidth = 0;
            int sourceHeight = 0;
            
            // Sizes are compared as they will look after rotation, so for 90 or 270 the decoded
            // width and height are swapped.
            if(orientation == 90 || orientation == 270){
                sourceWidth = source.getHeight();
                sourceHeight = source.getWidth();
            } else {
                sourceWidth = source.getWidth();
                sourceHeight = source.getHeight();
            }
       

                // There is no upscaling: if both sides are already below the target, the bitmap is
                // only rotated. A source that reaches the target on one side still takes the fit
                // branch. For example, 240x100 against 240x240 gives scale min(1, 2.4) = 1.
                if (sourceWidth < targetWidth && sourceHeight < targetHeight) {
                    scale = 1.0f;
                } else {
                    int fitWidth;
                    // The longer target side is paired with the longer source side, so the box
                    // turns to match the image, and a square source counts as portrait. Example:
                    // target 320x240 and source 375x500 give fitWidth 240 and targetHeight 320,
                    // then scale min(240/375, 320/500) = 0.64, which yields 240x320.
                    if (sourceWidth > sourceHeight) {
                        fitWidth = (targetWidth > targetHeight ? targetWidth : targetHeight);
                        targetHeight = (targetWidth > targetHeight ? targetHeight : targetWidth);
                    } else {
                        fitWidth = (targetWidth > targetHeight ? targetHeight : targetWidth);
                        targetHeight = (targetWidth > targetHeight ? targetWidth : targetHeight);
                    }
                    
                    // Taking the smaller ratio keeps the whole image inside the box. Example:
                    // source 500x375 against target 240x240 gives min(0.48, 0.64) = 0.48, which
                    // yields 240x180.
                    scale = Math.min((float) fitWidth / (float) sourceWidth, (float) targetHeight / (float) sourceHeight);

                }
            Logger.info(TAG, "readImage rate = " + scale);
            // A uniform scale commutes with a rotation, so one matrix both turns the image upright
            // and fits it.
            matrix.setRotate(orientation); 
            matrix.postScale(scale, scale); 

            try{
                converted = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                // createBitmap can hand back the source object itself when the matrix changes
                // nothing (rotation 0 and scale 1). Recycling it then would destroy the result, so
                // the source is recycled only when a different bitmap came back.
                if (converted != source) {
                    source.recycle();
                }
                result = converted;
                Logger.info(TAG, "converted image (" + converted.getWidth() + ", " + converted.getHeight() + ")");
            } catch (OutOfMemoryError e) {
                Logger.error(TAG, "app2 rotate OutOfmemoryError : " + e.toString());  
            }
        }
        Logger.info(TAG, "readImage end... ");
        
        return result;
    }
    
    /**
     * readExifRotation
     * @param file
     * @return int
     */
    private static final int readExifRotation(String file) {
        // Returns 0 when the EXIF block cannot be read, so an unreadable file is treated as
        // upright.
        int rotation = 0;
        
        ExifInterface exif;
        try {
            exif = new ExifInterface(file);  
            int angle = exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            rotation = angle;
        } catch (IOException e) {  
            e.printStackTrace();  
        }
        
        return rotation;
    }
    
    /**
     * readSampledBitmap
     * @param file
     * @param targetWidth
     * @param targetHeight
     * @param inPreferredConfig
     * @return Bitmap object
     */
    private static final Bitmap readSampledBitmap(String file, int targetWidth, int targetHeight, Bitmap.Config inPreferredConfig) {
        int bmOrgWidth = 0;
        int bmOrgHeight = 0;
        int sampleSize = 1;
        Bitmap orgBitmap = null;
        int reloadCount = 0;
        
        /** Get origin sizes */
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
        // is allocated.
        BitmapFactory.decodeFile(file, options);
        bmOrgWidth = options.outWidth;
        bmOrgHeight = options.outHeight;
        Logger.info(TAG, "photo (" + bmOrgWidth + ", " + bmOrgHeight + "), target (" + targetWidth + ", " + targetHeight + ")");
        
        /** Determine how much to scale down the image */ 
        sampleSize = Math.min(bmOrgWidth / targetWidth, bmOrgHeight / targetHeight);  
          
        /** Decode the image file into a Bitmap sized to fill the view */
        options.inPreferredConfig = inPreferredConfig; /** Bitmap.Config.ARGB_8888 */ 
        options.inJustDecodeBounds = false;
        // sampleSize is the smaller of the two integer ratios, so neither side drops below its
        // target. Example: a 4000x3000 photo with target 240x240 gives min(16, 12) = 12. A photo
        // smaller than the target, or a failed bounds decode that left -1 sizes, gives 0, and 1 is
        // used instead. Both target sizes must be non-zero, since the division runs outside the
        // try block.
        options.inSampleSize = (sampleSize == 0) ? 1 : sampleSize;
        
        Logger.info(TAG, "readImageWithSampling() ==> bmOptions.inSampleSize : " + options.inSampleSize);
        
        try{
        	// If decoding gives null, it is retried up to five more times with 200 ms pauses. That
        	// means at most six decodes and about one second of sleeping before null is returned.
        	orgBitmap = BitmapFactory.decodeFile(file, options);

            // retry decoding up to five times
            while(orgBitmap == null && reloadCount++ < 5) {
            	Logger.info(TAG, "reload... ");
            	// An interruption during the sleep reaches the generic catch and returns null. An
            	// OutOfMemoryError falls through to the return while orgBitmap is still null, so
            	// that path also ends in null.
            	Thread.sleep(200);
            	orgBitmap = BitmapFactory.decodeFile(file, options);
            }
        } catch (OutOfMemoryError e) {
            Logger.info(TAG, "app2 readImageWithSampling OutOfMemoryError : " + e.toString());
        } catch (Exception e) {
        	Logger.info(TAG,"app2 readImageWithExif - err : " + e.getMessage());
        	return null;
        }
        
        return orgBitmap;
    }
    
    /**
     * resizeBitmap
     * 
     * @param bitmap
     * @return Bitmap
     */
    public static final Bitmap resizeBitmap(Bitmap bitmap) {
        // The scale fits the longer side to 1024. Example: 4000x3000 gives min(1024/3000,
        // 1024/4000) = 0.256, which yields 1024x768.
        float _1024 = 1024;
        float scale = 0;
        int newH = 0;
        int newW = 0;
        int bmW = bitmap.getWidth();
        int bmH = bitmap.getHeight();
        
        scale = Math.min(_1024 / bmH, _1024 / bmW);
        Logger.info(TAG, "resizeBitmap  #1 new width = 1024, height = 1024, rate = " + scale);
        
        newW = (int) (bitmap.getWidth() * scale);
        newH = (int) (bitmap.getHeight() * scale);

        Logger.info(TAG, "resizeBitmap  #2 new width = " + newW + ", height = " + newH + ", rate = " + scale);
        
        Bitmap srcBitmap = null;
        // When the fitted size would have at least as many pixels, meaning the bitmap already fits
        // within 1024, a same-size copy is made instead of enlarging. Example: 800x600 gives scale
        // 1.28 and 1024x768, so it is copied at 800x600. Both branches produce a different bitmap
        // and leave the input for the caller to recycle.
        if (bmW * bmH <= newW * newH) {
        	
            Bitmap.Config config = bitmap.getConfig();
            // getConfig can be null for bitmaps whose pixel format has no public config, and
            // ARGB_8888 is then used for the copy.
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            srcBitmap = bitmap.copy(config, false);
        } else {
            srcBitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
        }
        
        return srcBitmap;
    }
    
    /**
     * readBitmapWithExif
     * 
     * @param file filePath
     * @param targetWidth target width  
     * @param targetHeight targetHeight 
     * @param inPreferredConfig config
     * @return  Bitmap
     */
    public synchronized static Bitmap readBitmapWithExif(String file, int targetWidth, int targetHeight, Bitmap.Config inPreferredConfig) {
        // Synchronized on the ImageUtils class, so concurrent calls of this method run one at a
        // time, while the other static methods take no lock. Sampling matches readSampledBitmap
        // but without retries, and the result is rotated but not scaled any further.
        int bmOrgWidth = 0;
        int bmOrgHeight = 0;
        int sampleSize = 1;
        Bitmap rotateBitmap = null;
        Bitmap orgImage = null;
        
        /** Get origin sizes */
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        
        bmOrgWidth = options.outWidth;
        bmOrgHeight = options.outHeight;
        
        /** Determine how much to scale down the image */ 
        sampleSize = Math.min(bmOrgWidth / targetWidth, bmOrgHeight / targetHeight);  
          
        /** Decode the image file into a Bitmap sized to fill the view */
        options.inPreferredConfig = inPreferredConfig; /** Bitmap.Config.ARGB_8888 */ 
        options.inJustDecodeBounds = false;
        options.inSampleSize = (sampleSize == 0) ? 1 : sampleSize;
        
        Logger.info(TAG,"readImageWithSampling() ==> bmOptions.inSampleSize : " + options.inSampleSize);
        
        try {
            /** no target image */
            orgImage = BitmapFactory.decodeFile(file, options);
            if (orgImage == null) {
                return null;
            }
            Logger.info(TAG, "orgImage is " + orgImage);
            // EXIF is read only after a successful decode. An IOException here goes to the generic
            // catch and returns null.
            int angle = exifOrientationToDegrees(new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            Logger.info(TAG, "rotate start >> ");
            
            // Same contract as in getExifThumbnail: a rotated copy replaces and frees the
            // original, and with angle 0 or a failed rotation the unrotated decode is returned.
            if ((rotateBitmap = ImageUtils.rotateBitmap(orgImage, angle)) != null) {
                orgImage.recycle();
            } else {
                rotateBitmap = orgImage;
            }
            
            Logger.info(TAG,"rotate  >> ");
            
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError from the decode falls through to return rotateBitmap, which is
            // still null at that point.
            Logger.info(TAG,"app2 readImageWithSampling OutOfMemoryError : " + e.toString());
        } catch (Exception e) {
            Logger.info(TAG,"app2 readImageWithExif - err : " + e.getMessage());
            return null;
        }
        
        return rotateBitmap;
    }
    
    /**
     * Returns a scaled-to-fit bitmap. 
     * 
     * @param filePath image源
     * @return  Bitmap
     */
    public static Bitmap decodeBitmapSafely(String filePath) {
        // Returns null when the bounds decode reports a cancel or leaves -1 sizes, which is how an
        // undecodable file shows up. It also returns null after an OutOfMemoryError in the full
        // decode.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            if (options.mCancel || options.outWidth == -1
                    || options.outHeight == -1) {
                return null;
            }
            // The sample size depends only on the image's pixel count, not on any target size.
            options.inSampleSize = computeSampleSize(options);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(filePath, options);

        } catch (OutOfMemoryError e) {
            Logger.error(TAG, "Got oom exception " + e.getMessage());
        }

        return bitmap;
    }

    /**
     * 
     * @param options bitmap options
     * @return size of scale
     */
    private static int computeSampleSize(BitmapFactory.Options options) {

        // initialSize is the side divisor that brings the pixel count down to about 50 x 1024 =
        // 51,200. Example: 4000x3000 gives 12,000,000 / 51,200 = 234.4, whose square root 15.3
        // rounds up to 16.
        int initialSize = (int) Math.ceil(Math.sqrt((double) (options.outWidth)
                * options.outHeight / 50 / 1024));
        int roundedSize;
        // Up to 8, the size is rounded up to a power of two, so 3 becomes 4 and 5 becomes 8. Above
        // 8 it is rounded up to a multiple of 8, so 16 stays 16 and 17 becomes 24. A 1x1 image
        // gives 1.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }
    
    /**
     * readBitmapOptions
     * @param filePath
     * @return Opions
     */
    public static BitmapFactory.Options readBitmapOptions(String filePath) {
        
        BitmapFactory.Options options = null;
        
        // Returns null for a null or empty path or for a file that does not exist. Otherwise the
        // options hold only the bounds, with outWidth and outHeight at -1 if the file is not a
        // decodable image.
        if ((filePath != null) && (filePath.length() != 0)) {

            File noMediaFile = new File(filePath);
            if (noMediaFile.exists()) {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
            }
        }
        
        return options;
    }
    
    /**
     * getFingerSpacing
     * 
     * @param event event
     * @return spacing
     */
    public static float getFingerSpacing(MotionEvent event) {
        // Distance between the pointers at indices 0 and 1, so the event must carry at least two
        // pointers. Example: points (0,0) and (3,4) give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * midPoint
     * 
     * @param point point
     * @param event event
     */
    public static void midPoint(PointF point, MotionEvent event) {
        // Writes the average of the first two pointer positions into the caller's point instead of
        // allocating one.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    
    /** The most heap this app may use, in bytes. */
    public static long getMaxMemory(Context context) {
        // The context argument is not used. The value is the VM heap limit, not what is currently
        // free.
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Gets the memory data from system
     * @param applicationContext  context object
     * @return free memory, bigger is better
     */
    public static long getAvailableMemory(Context applicationContext) {
        Debug.getNativeHeapAllocatedSize();
        ActivityManager manager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);

        Debug.MemoryInfo pinfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(pinfo);

        long availableMemory;
        // Before API 11, the estimate uses native heap figures: the larger of the native heap size
        // and min(threshold, availMem), minus the native bytes allocated, floored at 0.
        if (Build.VERSION.SDK_INT < 11) {
            Logger.info(TAG, "available memory = " + memoryInfo.availMem);
            Logger.info(TAG, "threshold memory = " + memoryInfo.threshold);
            availableMemory = Math.max(Math.min(memoryInfo.threshold, memoryInfo.availMem), Debug.getNativeHeapSize()) - Debug.getNativeHeapAllocatedSize();
            if (availableMemory < 0) {
                availableMemory = 0;
            }
        } else {
            // From API 11 on, the estimate is the smaller of the heap limit and system-wide
            // available memory, minus the Java heap in use (total minus free). This branch has no
            // floor, so it goes negative when the used heap exceeds that minimum.
            availableMemory = Math.min(Runtime.getRuntime().maxMemory(), memoryInfo.availMem) -
                    (Runtime.getRuntime().totalMemory() -Runtime.getRuntime().freeMemory());
        }
        return availableMemory;
    }
}
