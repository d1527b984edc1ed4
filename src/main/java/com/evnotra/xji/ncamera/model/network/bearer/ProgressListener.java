package com.evnotra.xji.ncamera.model.network.bearer;

import com.evnotra.xji.ncamera.constants.TransferEvent;

/**
 * Told how far an upload has come.
 */
public interface ProgressListener {
    void onProgress(int currentPosition, long bytesRead, long contentLength, TransferEvent event);
}
