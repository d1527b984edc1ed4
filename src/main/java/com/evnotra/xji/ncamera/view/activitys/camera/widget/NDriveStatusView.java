package com.evnotra.xji.ncamera.view.activitys.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;

/**
 * The backup status button: 0 backup off, 3 offline, 4 backup on, 5 logged in (0-5, the words of
 * R.array.camera_ndrive_status). The detail state marks it while the backup menu is open.
 */
public class NDriveStatusView extends TextView {
    private int status = 0;

    public NDriveStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStatus(0);
    }

    public final void setStatus(int status) {
        this.status = status;
        String[] words = getResources().getStringArray(R.array.camera_ndrive_status);
        setText(words[Math.max(0, Math.min(status, words.length - 1))]);
    }

    public final int getStatus() {
        return status;
    }

    public final void setDetailVisible(boolean visible) {
        setSelected(visible);
    }

    public final void setRotationIndex(int index) {
        setRotation(-index * 90);
    }
}
