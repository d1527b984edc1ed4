/*
 * Lists backup files with one row per item, showing a thumbnail, the file name and a tap area that
 * asks to resend that file. Each row chooses image or video thumbnail loading from the path's
 * extension. It also stores the path in the tap area's tag, and the single click listener reads
 * that tag, so a recycled row acts on the file it currently shows. Resend requests reach the
 * RetryListener only when DataManager reports ready; otherwise a toast is shown.
 */
package com.evnotra.xji.ncamera.view.activitys.backuplist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.containers.UploadRecord;
import com.evnotra.xji.ncamera.view.common.BackupFileItem;
import com.evnotra.xji.ncamera.view.common.widget.AsyncLoadImageView;

import java.util.ArrayList;

/**
 * 백업된 파일을 표시하는 어댑터
 */
public class BackupFileAdapter extends BaseAdapter {
	private ArrayList<BackupFileItem> items;
	Context context;
	RetryListener retryListener;

	private LayoutInflater inflater;

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public BackupFileAdapter(final Context context, final ArrayList<BackupFileItem> items, final RetryListener listener) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		retryListener = listener;
	}

	/**
	 * @param items
	 *            세팅할 items
	 */
	public final void setItems(final ArrayList<BackupFileItem> items) {
		// Replaces the list reference without calling notifyDataSetChanged, so the caller has to
		// do that for the rows to change.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	static final String tag = BackupFileAdapter.class.getSimpleName();

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		boolean justify = false;
		final BackupFileItem item = items.get(position);
		final String path = item.getPath();
		final UploadRecord record = new UploadRecord();
		record.setPath(item.getPath());
		// Takes the text after the last dot; for example "a/b.jpg" gives "jpg". With no dot,
		// lastIndexOf is -1 and the whole path is used.
		final String fileName = path.substring(path.lastIndexOf(".") + 1, path.length());
		// A substring test on the joined list: "jpg" or "GIF" match and are treated as images,
		// while "png" or "mp4" fall to the video branch.
		if ("jpeg JPEG jpg JPG gif GIF".contains(fileName)) {
			record.setRawName("image/*");
		} else {
			record.setRawName("video/*");
		}

		if (convertView == null) {
			justify = true;
			convertView = inflater.inflate(R.layout.layout_ndrive_child_default, null);
		}
		final TextView titleText = (TextView) convertView.findViewById(R.id.text);
		final AsyncLoadImageView imageThumbnail = (AsyncLoadImageView) convertView.findViewById(R.id.thumnail);
		final View deleteIcon = convertView.findViewById(R.id.delete_layout);
		titleText.setText(FileUtils.getFileName(path));
		if ("image".equals(record.getEncodedName())) {
			imageThumbnail.loadImage(record.getPath());
		} else {
			imageThumbnail.loadVideoThumbnail(record.getPath());
		}
		deleteIcon.setTag(item.getPath());
		// justify is true only for a freshly inflated view. As a result the thumbnail flag and
		// click listener are set once per view, not on every rebind.
		if (justify) {
			imageThumbnail.setThumbnailEnabled(true);
			deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					Logger.log(tag, "실패 파일 재전송");
					if (DataManager.isReady()) {
						retryListener.retry((String) view.getTag());
					} else {
						Toast.makeText(context, "로그인후 이용해주세요.", Toast.LENGTH_SHORT).show();
					}
				}
			});

		}

		return convertView;
	}

	/**
	 * @param position
	 *            업로드 기록 아이템을 가져온다.
	 * @return index에 해당되는 BackupFileItem
	 */
	public final BackupFileItem getItemAt(final int position) {
		// Returns null for positions at or past the end. A negative position still throws from
		// ArrayList.get.
		return items.size() <= position ? null : items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}
}
