package com.evnotra.xji.ncamera.common.util;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * @brief 파일선택
 */
public interface FileChooserListener {
    /**
     * open the file chooser
     *
     * @param filePathCallback a callback to handle the activity
     */
    void onFileChooser(ValueCallback<Uri> filePathCallback);
}
