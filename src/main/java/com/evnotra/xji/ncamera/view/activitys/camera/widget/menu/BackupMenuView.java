/*
 * Builds a horizontal bar with two buttons, a backup toggle whose label shows the backup state and
 * a button that opens the backup list, both reporting to the ShootModeListener given at
 * construction. The bar never flips its own state: a toggle click only reports the current state,
 * and the label changes only when setBackupOn is called. Showing or hiding the bar also notifies
 * the listener.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.R;

/**
 * The backup menu over the status button: turn backup on or off, open the backup list.
 */
public class BackupMenuView extends LinearLayout {
    private final ShootModeListener listener;
    private final Button toggleButton;
    private boolean backupOn = false;

    public BackupMenuView(Context context, final ShootModeListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xcc202020);
        toggleButton = new Button(context);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the state before the click; the label changes only once setBackupOn is
                // called with the new state.
                listener.onBackupToggled(backupOn);
            }
        });
        addView(toggleButton);
        Button listButton = new Button(context);
        listButton.setText(R.string.camera_backup_list);
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openBackupList();
            }
        });
        addView(listButton);
        setBackupOn(false);
    }

    public final void setBackupOn(boolean on) {
        backupOn = on;
        toggleButton.setText(on ? R.string.camera_backup_on : R.string.camera_backup_off);
    }

    /**
     * Turns each button rather than the bar, so the buttons stay upright while the bar keeps its
     * layout; index 1 gives -90 degrees.
     */
    public final void setRotationIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setRotation(-index * 90);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Every call reports, even one that repeats the current visibility; INVISIBLE and GONE
        // both count as hidden.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            listener.onBackupMenuOpened();
        } else {
            listener.hideNDriveStatus();
        }
    }
}
