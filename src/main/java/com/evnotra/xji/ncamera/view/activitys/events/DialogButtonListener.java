package com.evnotra.xji.ncamera.view.activitys.events;

/**
 * Receives the answer of an EventDialog.
 */
public interface DialogButtonListener {
    void onPositive();

    void onNegative();
}
