/*
 * Callbacks that DataManager attaches to transactions and UiCallbackRelay forwards: progress,
 * results and failures.
 */
package com.evnotra.xji.ncamera.model.datamanager;

import android.os.Parcelable;

public interface UiListener {

    void onProgress(int progress, int progressMax);

    void onResult(Parcelable parcelable);

    void onResult(Object object);

    void onFailure(int requestCode, Parcelable parcelable, String requestTag, String message);

}
