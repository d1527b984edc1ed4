package com.evnotra.xji.ncamera.view.activitys.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.ndrive.Credential;

import java.util.List;

/**
 * Rows of the backup folder dialog: each folder's name (the credential's token), marked when it
 * is a shared folder (the credential's flag).
 */
public class FolderListAdapter extends ArrayAdapter<Credential> {

    public FolderListAdapter(Context context, List<Credential> folders) {
        super(context, android.R.layout.select_dialog_singlechoice, android.R.id.text1, folders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        Credential folder = getItem(position);
        if (folder.isAutoLogin()) {
            view.setText(folder.getToken() + getContext().getString(R.string.shared_folder));
        } else {
            view.setText(folder.getToken());
        }
        return view;
    }
}
