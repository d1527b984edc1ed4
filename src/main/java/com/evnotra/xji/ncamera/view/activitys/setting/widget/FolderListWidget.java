/*
 * setCurrentPath is the single entry point: it sets current, shows that folder's path and refills
 * the list. A tap on a row feeds it the child's path, and getSelectedPath reads current.
 */
package com.evnotra.xji.ncamera.view.activitys.setting.widget;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder browser of the storage screen: shows the current folder's path and lists its visible
 * subfolders; tapping one opens it. The folder shown is the one a save picks.
 */
public class FolderListWidget implements AdapterView.OnItemClickListener {
    private final TextView pathView;
    private final ArrayAdapter<String> adapter;
    /**
     * Null until setCurrentPath has run once, so getSelectedPath must be called after it.
     */
    private File current;

    public FolderListWidget(Activity activity) {
        pathView = (TextView) activity.findViewById(R.id.current_path);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) activity.findViewById(R.id.storage_folder_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /** An empty or missing path opens the external storage root. */
    public void setCurrentPath(String path) {
        File dir = TextUtils.isEmpty(path) ? null : new File(path);
        // A path that points to a file or no longer exists also falls back to the storage root.
        if (dir == null || !dir.isDirectory()) {
            dir = Environment.getExternalStorageDirectory();
        }
        current = dir;
        pathView.setText(dir.getAbsolutePath());

        List<String> names = new ArrayList<String>();
        // listFiles gives null for an unreadable folder, which leaves the list empty.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !child.isHidden()) {
                    names.add(child.getName());
                }
            }
        }
        // The sort ignores case, so "DCIM" and "data" sort together under d.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        adapter.clear();
        adapter.addAll(names);
    }

    public String getSelectedPath() {
        return current.getAbsolutePath();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setCurrentPath(new File(current, adapter.getItem(position)).getAbsolutePath());
    }
}
