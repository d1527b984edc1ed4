/*
 * Turns upload progress callbacks into UploadProgress objects that carry the file name, a position
 * count and a percentage, and passes them to two listeners. The backup listener is fixed at
 * construction and gets starting, in-progress, completed and cancelled events. The UI listener is
 * set later, may be null, and gets every one of these events except cancelled. Other event types
 * are ignored.
 */
package com.evnotra.xji.ncamera.model.datamanager.transaction;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.constants.TransferEvent;
import com.evnotra.xji.ncamera.model.datamanager.UiListener;
import com.evnotra.xji.ncamera.model.datamanager.containers.UploadProgress;
import com.evnotra.xji.ncamera.model.network.bearer.ProgressListener;

public final class UploadProgressListener implements ProgressListener {

	private UiListener uiListener;
	/**
	 * Used without a null check on every handled event, so it must be non-null.
	 */
	private UiListener backupListener; // 백업 리스너
	private String fileName;

	public UploadProgressListener(UiListener backupUiListener, String fileName) {
		this.backupListener = backupUiListener;
		this.fileName = fileName;
	}

	public final void setUiListener(UiListener backupUiListener) {
		this.uiListener = backupUiListener;
	}

	@Override
	public final void onProgress(int currentPosition, long pBytesRead, long pContentLength, TransferEvent uploadStatus) {
		Logger.i("UIProgressListener",
				"pBytesRead : " + pBytesRead + "/ pContentLength : " + pContentLength + ", uploadStatus == " + uploadStatus);
		Logger.i("UIProgressListener", "backupActivityUilistener : " + uiListener + "|" + fileName);

		// 백업 업데이트
		UploadProgress updateProgress = new UploadProgress();
		// A new progress object is built for each callback, so listeners never see a shared
		// instance change.
		updateProgress.setFileName(fileName);

		// 업로드 시작 이벤트
		if (uploadStatus == TransferEvent.FILE_UPLOAD_STARTING) { // 시작
			updateProgress.setUploadedCount(currentPosition);
			updateProgress.setTotalCount(0); // 0~100% 중 0%
			updateProgress.setTask(TransferEvent.FILE_UPLOAD_STARTING);

			backupListener.onResult(updateProgress);

			if (uiListener != null) {
				uiListener.onResult(updateProgress);
			}

		} // 업로드 중
		else if (uploadStatus == TransferEvent.FILE_UPLOAD_STARTED) {

			// An in-progress event at full length is dropped, so 100 percent arrives only with the
			// completed event.
			if (pBytesRead == pContentLength) { // 데이터 전송이 끝난 경우
				return;
			}
			// 변화된 데이터 전송 내용을 전달
			updateProgress.setUploadedCount(currentPosition);
			updateProgress.setTotalCount(percent(pBytesRead, pContentLength));
			updateProgress.setTask(TransferEvent.FILE_UPLOAD_STARTED); // started

			backupListener.onResult(updateProgress);

			if (uiListener != null) {
				uiListener.onResult(updateProgress);
			}

		} // 업로드 끝
		else if (uploadStatus == TransferEvent.FILE_UPLOAD_COMPLETED) { // 한 파일 끝
			updateProgress.setUploadedCount(currentPosition);
			updateProgress.setTotalCount(percent(pBytesRead, pContentLength));
			updateProgress.setTask(TransferEvent.FILE_UPLOAD_COMPLETED);

			backupListener.onResult(updateProgress);
			// finish!
			if (uiListener != null) {
				uiListener.onResult(updateProgress);
			}
			Logger.i("UIProgressListener", "uploadStatus : " + uploadStatus);
		} else if (uploadStatus == TransferEvent.FILE_UPLOAD_CANCELLED) {
			updateProgress.setUploadedCount(currentPosition);
			updateProgress.setTotalCount(percent(pBytesRead, pContentLength));
			updateProgress.setTask(TransferEvent.FILE_UPLOAD_CANCELLED);

			// only the backup listener is told about a cancel
			backupListener.onResult(updateProgress);
		}

	}

	/**
	 * Returns an integer percent truncated toward zero: 512 of 2048 gives 25, and 2047 of 2048
	 * gives 99. A zero length counts as 100 instead of dividing by zero. Multiplying in long keeps
	 * 100 times a large byte count from overflowing.
	 */
	private static int percent(long bytesRead, long contentLength) {
		if (contentLength == 0) {
			return 100;
		}
		return (int) (100L * bytesRead / contentLength);
	}
}
