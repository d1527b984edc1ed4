/*
 * Capture flow on the android.hardware.Camera callbacks. shoot checks state through the subclass
 * hooks initShoot and prepareShoot; prepareShoot calls scheduleShoot, which posts takePicture on
 * the handler. The JPEG callback then restarts the preview and passes the bytes to a
 * PictureProcessThread that calls processPicture. shoot, scheduleShoot, isShooting2, cancelShoot
 * and notifyResult share the shooting flag and lastShootTime.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.os.Handler;

import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.settings.CameraSettings;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.error.AppErrorLog;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class PhotoCapture implements Camera.PictureCallback, Camera.ShutterCallback {
	static final String TAG = PhotoCapture.class.getSimpleName();

	/**
	 * In milliseconds. Both the duplicate guard in shoot and the timeout in isShooting2 measure it
	 * from lastShootTime.
	 */
	protected final long shootTimeout = 5000L;
	protected final Context context;
	protected long lastShootTime;
	protected CameraDevice camera = null;
	protected String savePath = null;
	protected ShotListener callback = null;
	protected boolean shooting = false;
	protected CameraSettings cameraSettings = null;
	protected long postViewTime;
	protected boolean mirror = false;
	/**
	 * Stays -1 until a subclass records the device orientation before a shot.
	 */
	protected int orientation = -1;
	/**
	 * Created without a looper argument, so its runnables run on the looper of the thread that
	 * built this object.
	 */
	protected Handler handler = new Handler();
	private Runnable pendingShot = null;

	public PhotoCapture(Context context) {
		this.context = context;
	}

	public final void setCallback(ShotListener shotListener) {
		this.callback = shotListener;
	}

	protected final void resetMirror() {
		this.mirror = false;
	}

	/**
	 * Returns true only when a capture was scheduled. While shooting, a call within 5 s of the
	 * last scheduled or taken picture is refused. Camera and path are stored even when refused.
	 */
	public final boolean shoot(CameraDevice cameraDevice, String savePath,
			boolean mirror) {
		this.camera = cameraDevice;
		this.savePath = savePath;

		// A false result from initShoot clears shooting and refuses the shot.
		if (!initShoot(cameraDevice, savePath, false)) {
			shooting = false;
		} else if ((shooting)
				&& (System.currentTimeMillis() - lastShootTime < this.shootTimeout)) {
			Logger.info(TAG, "shoot err : already shoot status...");
		} else {
			this.mirror = mirror;
			if (!camera.isPreviewing()) {
				Logger.info(TAG, "camera is not previewing.");
				shooting = false;
			} else if (!prepareShoot(cameraDevice)) {
				shooting = false;
			} else {
				// A click event is recorded only when the subclass accepted the shot.
				DataManager.getInstance().sendClick("pco.gen");
				return true;
			}
		}
		return false;
	}

	public void cancelShoot() {
		// Only scheduleShoot sets shooting to true, and it also assigns pendingShot, so the last
		// posted runnable is the one removed.
		if (shooting) {
			handler.removeCallbacks(pendingShot);
			if (camera != null) {
				camera.cancelCapture();
			}
			shooting = false;
		}
	}

	protected abstract boolean prepareShoot(CameraDevice cameraDevice);

	protected final void scheduleShoot(long delayTime) {
		shooting = true;
		lastShootTime = System.currentTimeMillis();
		pendingShot = new Runnable() {
			@Override
			public void run() {
				// Refreshed at the real capture, so the 5000 ms window counts from takePicture,
				// not from scheduling. A 1000 ms burst delay therefore does not shorten it.
				synchronized (PhotoCapture.this) {
					try {
						lastShootTime = System.currentTimeMillis();
						// This object is both the shutter and the JPEG callback. The raw and
						// postview stages go to the helper callbacks.
						camera.takePicture(PhotoCapture.this,
								new RawPictureCallback(PhotoCapture.this),
								new PostViewCallback(PhotoCapture.this),
								PhotoCapture.this);
					} catch (Exception e) {
						Logger.error(TAG, "shoot - takePicture err : " + e.toString());
						// Result code 2 with no data, and notifyResult also clears shooting.
						notifyResult(2, null, null, -1, null, 0L);
					}
				}
			}
		};
		handler.postDelayed(pendingShot, delayTime);
	}

	protected abstract boolean initShoot(CameraDevice cameraDevice,
			String savePath, boolean shutterSoundParam);

	@Override
	public void onPictureTaken(final byte[] jpegData, Camera camera) {
		Logger.info(TAG, "jpegPictureCallback");

		if (camera == null) {
			notifyResult(2, null, null, -1, null, 0L);
		} else {
			// Keeps the frozen frame about 1200 ms after postview. For example, a JPEG 300 ms
			// after postview gives a 900 ms delay; past 1200 ms the delay is negative and the
			// restart runs at once.
			long delayTime = 1200L - (System.currentTimeMillis() - postViewTime);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						PhotoCapture.this.camera.restartPreview();
					} catch (Exception e) {
						Logger.error(TAG, "restartPreview err : " + e.toString());
					}
				}
			}, delayTime);
			new PictureProcessThread(this, jpegData).start();
		}
	}

	@Override
	public void onShutter() {
		Logger.info(TAG, "onShutter");
	}

	public final boolean isShooting2() {
		// For example, with the last shot at T, a call at T+6000 clears shooting and returns false
		// even if no result arrived.
		if (System.currentTimeMillis() - lastShootTime > this.shootTimeout) {
			Logger.info(TAG, "isShooting() timeout = "
					+ (System.currentTimeMillis() - lastShootTime));
			shooting = false;
		}
		return shooting;
	}

	public abstract void processPicture(byte[] data, Camera camera);

	private static void createParentDirs(String filePath) {
		// filePath must contain '/'. Otherwise lastIndexOf gives -1 and substring throws.
		String filePfx = filePath.substring(0, filePath.lastIndexOf("/"));

		if (filePfx != null) {
			File parentFile = new File(filePfx);
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
		}
	}

	protected static boolean saveJpegData(String filePath, byte[] jpegData) {
		createParentDirs(filePath);

		boolean result = false;
		FileOutputStream outStream = null;
		try {
			try {
				outStream = new FileOutputStream(filePath);
				outStream.write(jpegData);
				// result becomes true once write returns, even if close later fails. A failed
				// write deletes the partial file below.
				result = true;
			} catch (IOException e) {
				AppErrorLog.write(TAG,
						"saveJpegDataToFile() err : " + e.getMessage());
			}
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					Logger.error(TAG, e.getMessage());
				}
			}
		}

		if (!result) {
			deleteFile(filePath);
		}

		return result;
	}

	protected static boolean saveBitmap(String filePath, Bitmap bitmap) {
		createParentDirs(filePath);

		boolean result = false;
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(filePath);
			// Uses JPEG quality 75. A false return from compress also deletes the file.
			result = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outStream);
		} catch (FileNotFoundException e) {
			Logger.error(TAG, e.getMessage());
		} catch (IOException e) {
			Logger.error(TAG, e.getMessage());
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					Logger.error(TAG, e.getMessage());
				}
			}
		}

		if (!result) {
			deleteFile(filePath);
		}

		return result;
	}

	private static Bitmap decodeAndFlip(byte[] jpegData, boolean flipHorizontal,
			boolean flipVertical) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap tempBitmap = BitmapFactory.decodeByteArray(jpegData, 0,
				jpegData.length, options);
		Bitmap flippedBitmap = flipBitmap(tempBitmap, flipHorizontal,
				flipVertical);

		// The decoded source is recycled, and only the flipped copy is returned.
		tempBitmap.recycle();

		return flippedBitmap;
	}

	private static Bitmap flipBitmap(Bitmap tempBitmap,
			boolean flipHorizontal, boolean flipVertical) {
		Matrix matrix = new Matrix();
		// A scale of -1 mirrors the image across that axis without rotating it.
		matrix.setScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);

		return Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(),
				tempBitmap.getHeight(), matrix, false);
	}

	private static void deleteFile(String filePath) {
		try {
			new File(filePath).delete();
		} catch (Exception e) {
			Logger.error(TAG, "del file err : " + e.toString());
		}
	}

	protected static Bitmap decodeRotated(byte[] jpegData, int orientation) {
		Bitmap outBitmap = null;
		// No rotation is applied here. 90 and 270 flip vertically, and every other value,
		// including -1, flips horizontally.
		switch (orientation) {
		case 90:
		case 270:
			outBitmap = decodeAndFlip(jpegData, false, true);
			return outBitmap;
		default:
			outBitmap = decodeAndFlip(jpegData, true, false);
		}

		return outBitmap;
	}

	protected final void notifyResult(final int result, final String saveUri,
			final String path, final int orientation,
			final Location location, final long date) {
		if (callback != null) {
			callback.onShotSaved(result, saveUri, path, orientation, location,
					date);
		}

		// Cleared whether or not a callback is set.
		shooting = false;
	}

	protected static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		Bitmap flippedBitmap = null;
		switch (orientation) {
		case 90:
		case 270:
			flippedBitmap = flipBitmap(bitmap, false, true);
			return flippedBitmap;
		default:
			flippedBitmap = flipBitmap(bitmap, true, false);
		}
		return flippedBitmap;
	}

	protected static int modTwo(int value) {
		// The sign is kept: -3 gives -1 and 5 gives 1.
		return value == 0 ? 0 : value % 2;
	}

	protected static int halve(int value) {
		// Truncates toward zero: 7 gives 3 and -3 gives -1.
		return value == 0 ? 0 : value / 2;
	}
}
