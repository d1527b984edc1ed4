/*
 * Shows each backup file in a row with a thumbnail, its name, a delete button, and either a status
 * label or a progress bar. The activity's progress task passes in the current file path and
 * percentage through setSelectedPath and setProgress. Each bind compares the row's path with those
 * values and with the service binder's sending file to decide what the row shows. Delete taps send
 * the path stored in the button's tag, which is rewritten on every bind, to the DeleteListener.
 */
package com.evnotra.xji.ncamera.view.activitys.backuplist.adapter;

import android.content.Context;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.model.datamanager.containers.UploadRecord;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.obbevia.service.NCServiceBinder;
import com.evnotra.xji.ncamera.view.common.BackupFileItem;
import com.evnotra.xji.ncamera.view.common.widget.AsyncLoadImageView;

import java.util.ArrayList;

/**
 * 현재 파일에 대해서 진행률을 표시하는 view
 */
public final class BackupProgressAdapter extends BaseAdapter {
	private ArrayList<BackupFileItem> items;
	private Context context;
	protected SettingsManager dataManager = null;
	private LayoutInflater inflater;
	private NCServiceBinder serviceBinder;
	DeleteListener listener;

	@Override
	public final Object getItem(final int position) {
		return getItemAt(position);
	}

	public BackupProgressAdapter(final Context context, final ArrayList<BackupFileItem> items, final DeleteListener listener, final NCServiceBinder serviceBinder) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		dataManager = SettingsManager.getInstance(context.getApplicationContext());
		this.serviceBinder = serviceBinder;
		this.listener = listener;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	/**
	 * @param serviceBinder
	 *            전송 중인 파일을 조회할 서비스의 binder
	 */
	public final void setServiceBinder(final NCServiceBinder serviceBinder) {
		// A null binder is allowed; updateProgressBar then matches rows against selectedPath
		// alone.
		this.serviceBinder = serviceBinder;
	}

	/**
	 * @param items
	 *            list에 표시할 item들
	 */
	public final void setItems(final ArrayList<BackupFileItem> items) {
		// Swaps the list reference only; the caller must call notifyDataSetChanged for the rows to
		// follow.
		this.items = items;
	}

	private void updateProgressBar(final BackupFileItem item, final ProgressBar progressBar) {
		try {
			// The stored percentage goes only to the row whose path is the selected one or the
			// file the service reports as sending. Other rows keep whatever value their bar
			// already held, which on a recycled view comes from its last binding.
			if (null != progressBar && (item.getPath().equals(selectedPath) || (null != serviceBinder && item.getPath().equals(serviceBinder.getSendingFile())))) {
				progressBar.setProgress(progress);
			}
		} catch (final RemoteException e) {
			e.printStackTrace();
		}

	}

	// status 2: 백업완료, 1: 대기중
	private void updateStatus(final ProgressViewHolder holder, final boolean isSending, final int status) {
		// Rows that are not sending, and any finished row, show the status label instead of the
		// bar. For example, status 1 on a row that is not selected shows 대기중, while status 2 shows
		// 백업완료 even on the selected row. Any other status keeps the label text from the previous
		// binding.
		if (!isSending || status == 2) {
			holder.progressBar.setVisibility(ProgressBar.GONE);
			holder.statusView.setVisibility(ProgressBar.VISIBLE);
			if (status == 2) {
				holder.statusView.setText("백업완료");
				holder.statusView.setTextColor(context.getResources().getColor(R.color.font_color_r));
			} else if (status == 1) {
				holder.statusView.setText("대기중");
				holder.statusView.setTextColor(context.getResources().getColor(R.color.font_color_s));
			}
		} else {
			holder.progressBar.setVisibility(ProgressBar.VISIBLE);
			holder.statusView.setVisibility(ProgressBar.GONE);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		boolean justify = false;
		final BackupFileItem item = items.get(position);
		// A new holder is built on every call and only groups the view lookups below; it is not
		// attached to the view.
		final ProgressViewHolder holder = new ProgressViewHolder(this);

		final String path = item.getPath();
		final UploadRecord record = new UploadRecord();
		record.setPath(item.getPath());
		final String fileName = path.substring(path.lastIndexOf(".") + 1, path.length());
		// 파일명으로 image와 video를 분별해서 선택.
		if ("jpeg JPEG jpg JPG gif GIF".contains(fileName)) {
			record.setRawName("image/*");
		} else {
			record.setRawName("video/*");
		}

		if (convertView == null) {
			justify = true;
			convertView = inflater.inflate(R.layout.layout_ndrive_child_progress, null);
		}
		holder.titleView = (TextView) convertView.findViewById(R.id.text);

		holder.statusView = (TextView) convertView.findViewById(R.id.text2);

		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.status_progress);

		holder.thumbnailView = (AsyncLoadImageView) convertView.findViewById(R.id.thumnail);
		holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
		holder.deleteLayout = convertView.findViewById(R.id.delete_layout);

		holder.deleteLayout.setTag(item.getPath());

		holder.titleView.setText(FileUtils.getFileName(path));

		if ("image".equals(record.getEncodedName())) {
			// The no-image drawable is set before loadImage is called, so a recycled row starts
			// from the placeholder rather than from the previous file's picture.
			holder.thumbnailView.setImageResource(R.drawable.thumb_noimage);
			holder.thumbnailView.loadImage(record.getPath());
		} else {
			holder.thumbnailView.loadVideoThumbnail(record.getPath());
		}
		// Both branches bind status and progress. A fresh view also gets its delete icon and its
		// one click listener, which reads the tag so it follows whichever file the recycled row
		// shows.
		if (!justify) {
			// isSending is judged from selectedPath only, not from the service binder.
			updateStatus(holder, path.equals(selectedPath), item.getStatus());
			updateProgressBar(item, holder.progressBar);
		} else {
			holder.thumbnailView.setThumbnailEnabled(true);
			holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_ndrive_delete));

			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final String path = (String) v.getTag();
					listener.delete(path);
				}
			});

			updateStatus(holder, path.equals(selectedPath), item.getStatus());
			updateProgressBar(item, holder.progressBar);
		}

		return convertView;
	}

	/**
	 * Null until set, and path.equals(null) is false, so until then no row counts as sending.
	 */
	private String selectedPath;

	/**
	 * @param selectedPath
	 *            현재 선택된 path 설정.
	 */
	public final void setSelectedPath(final String selectedPath) {
		this.selectedPath = selectedPath;
	}

	private int progress;

	/**
	 * @param progress
	 *            현재 progress 값.
	 */
	public final void setProgress(final int progress) {
		this.progress = progress;
	}

	/**
	 * @param position
	 *            업로드 기록 아이템을 가져온다.
	 * @return index에 해당되는 BackupFileItem
	 */
	public final BackupFileItem getItemAt(final int position) {
		return items.get(position);
	}

	/**
	 * @param fileName
	 *            찾을 파일 경로.
	 * @return 목록 내 index, 없으면 -1
	 */
	public final int indexOfPath(final String fileName) {
		// A linear scan that returns the first match, so with duplicate paths the earlier row
		// wins; a null list or null name gives -1.
		if (null != items && null != fileName) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getPath().equals(fileName)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}
}
