/*
 * Runs processPicture for one JPEG buffer on its own thread with the capture's current camera,
 * then drops the buffer reference.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

final class PictureProcessThread extends Thread {
	final PhotoCapture capture;
	private byte[] data;

	public PictureProcessThread(PhotoCapture capture,
			byte[] data) {
		this.capture = capture;
		this.data = data;
	}

	@Override
	public final void run() {
		this.capture.processPicture(this.data, this.capture.camera.getCamera());
		this.data = null;
	}
}
