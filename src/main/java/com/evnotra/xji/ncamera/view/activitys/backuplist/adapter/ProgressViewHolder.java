/*
 * Groups the child views of one progress row, looked up in BackupProgressAdapter.getView, so its
 * status and progress helpers receive them as one object.
 */
package com.evnotra.xji.ncamera.view.activitys.backuplist.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnotra.xji.ncamera.view.common.widget.AsyncLoadImageView;

/**
 * 뷰를 쉽게 참조하기 위한 객체
 */
final class ProgressViewHolder {
	ProgressViewHolder(final BackupProgressAdapter adapter) {
		this.adapter = adapter;
	}

	final BackupProgressAdapter adapter;
	ImageView iconView;
	AsyncLoadImageView thumbnailView;
	ProgressBar progressBar;
	TextView titleView;
	TextView statusView;
	View deleteLayout;
}
