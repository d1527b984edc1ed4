package com.evnotra.xji.ncamera.common.util;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * @brief 다운로드를 위해 WebChromeClient 클라스를 파생시켜 만든 클라스
 */
public class DownloadableWebChromeClient extends WebChromeClient {

    /** 파일선택기능. */
    private FileChooserListener fileChooserListener;

    /**
     * open the file chooser
     *
     * @param filePathCallback a callback to handle the activity
     * @param acceptType       Type requested by a page's input element or file extensions
     */
    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
        // acceptType is not used here; every request is handed to the one-argument overload.
        openFileChooser(filePathCallback);
    }

    /**
     * open the file chooser
     *
     * @param filePathCallback a callback to handle the activity
     */
    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> filePathCallback) {
        // When no listener has been set, the callback is left untouched.
        if (fileChooserListener != null) {
            fileChooserListener.onFileChooser(filePathCallback);
            return;
        }
    }

    /**
     * 파일선택을 위한 콤퍼넌트의 세트
     *
     * @param listener 파일선택시 리용
     */
    public void setOpenFileChooserListener(FileChooserListener listener) {
        // A later call replaces the earlier listener, and passing null turns file choosing off.
        this.fileChooserListener = listener;
    }
}
