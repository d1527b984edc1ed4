package com.evnotra.xji.ncamera.view.dialog;

/** Hears the close button of a GuideDialog. */
public interface GuideDialogListener {
    void onClose();
}
