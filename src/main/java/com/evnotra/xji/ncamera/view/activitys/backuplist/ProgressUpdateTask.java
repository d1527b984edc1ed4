/*
 * Applies one upload progress report to the backup list screen. It reads the percentage from the
 * progress object and stores it on the activity. It then updates the progress text, passes the
 * file path and percentage to the adapter for later row binds, and sets the progress bar of the
 * row that is currently visible.
 */
package com.evnotra.xji.ncamera.view.activitys.backuplist;

import android.view.View;
import android.widget.ProgressBar;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.containers.UploadProgress;

/**
 * 진행률 업데이트 처리
 */
final class ProgressUpdateTask implements Runnable {
	private ProgressUpdateTask(final BackupListViewActivity activity, final UploadProgress progress) {
		this.activity = activity;
		this.progress = progress;
	}

	// 액티비티에서 생성할 때 쓰는 생성자. byte 인자는 쓰이지 않는다.
	ProgressUpdateTask(final BackupListViewActivity activity, final UploadProgress progress, final byte unused) {
		this(activity, progress);
	}

	final BackupListViewActivity activity;

	private final UploadProgress progress;

	@Override
	public final void run() {
		progress.getTask();
		final int uploadProgress = progress.getTotalCount();
		// A stored value of 0 marks a new file, so the whole list is rebound once. After 100 the
		// value is reset below, so the next file rebinds again; for example reports of 40, 100 and
		// then 5 rebind at 40 and at 5.
		if (activity.currentProgress == 0) {
			activity.adapter.notifyDataSetChanged();
		}

		activity.currentProgress = uploadProgress;

		BackupListViewActivity.updateProgressText(activity, uploadProgress);

		activity.adapter.setSelectedPath(progress.getFileName());
		activity.adapter.setProgress(uploadProgress);
		final int parentIndex = activity.adapter.indexOfPath(progress.getFileName());
		final int childIndex = BackupListViewActivity.findChildIndex(activity.listView, parentIndex);
		Logger.log(BackupListViewActivity.TAG, "child Index : " + childIndex);
		// Rows that are not among the list's current children are skipped here. They take the
		// progress from the adapter when they are next bound.
		if (0 <= childIndex && childIndex < activity.listView.getChildCount()) {
			final View view = activity.listView.getChildAt(childIndex);
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.status_progress);
			progressBar.setProgress(uploadProgress);
		}

		if (activity.currentProgress >= 100) {
			activity.currentProgress = 0;
		}

	}

}
