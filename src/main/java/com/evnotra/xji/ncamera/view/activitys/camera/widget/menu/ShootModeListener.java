package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

/**
 * Told about the camera screen's option and backup menus.
 */
public interface ShootModeListener {
    /** A button of the top options: 2 settings, 3 switch camera. */
    void onClickItem(int index);

    /** A flash mode, by its position in the activity's flash mode list. */
    void onFlashModeSelected(int position);

    /** 0 timer off, 1 3 s, 2 5 s, 3 10 s. */
    void onTimerSelected(int index);

    /** @param backupEnabled the backup state before the toggle */
    void onBackupToggled(boolean backupEnabled);

    void openBackupList();

    void hideNDriveStatus();

    void onBackupMenuOpened();
}
