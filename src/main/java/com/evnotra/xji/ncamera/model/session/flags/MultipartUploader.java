/*
 * Turns a request's map payload into a multipart form and sends it to the URL held in the
 * request's tag. The caller's listener gets STARTING, then every block MultipartForm reports, then
 * COMPLETED or CANCELLED. After each block the forwarding listener checks DataManager and aborts
 * the form when it is disabled. The form is closed however the upload ends.
 */
package com.evnotra.xji.ncamera.model.session.flags;

import com.evnotra.xji.ncamera.constants.TransferEvent;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.network.bearer.MultipartForm;
import com.evnotra.xji.ncamera.model.network.bearer.ProgressListener;
import com.evnotra.xji.ncamera.model.network.exception.UploadStopException;
import com.evnotra.xji.ncamera.model.request.RequestState;
import com.evnotra.xji.ncamera.model.request.payload.MapPayload;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.util.EntityUtils;

/**
 * Uploads the request's MapPayload to its tag (the URL) as a multipart form: the "file" entry is
 * the file, the rest are fields. Stops when DataManager is disabled.
 */
public final class MultipartUploader {
    private final RequestState state;

    public MultipartUploader(RequestState state) {
        this.state = state;
    }

    /**
     * Returns the server's answer.
     */
    public String upload(final ProgressListener listener) throws IOException {
        final MultipartForm form = new MultipartForm(state.getTag());
        String path = null;
        // A map holds the key "file" at most once, so the form carries at most one file.
        for (Map.Entry<String, String> param : ((MapPayload) state.getPayload()).getParams().entrySet()) {
            if ("file".equals(param.getKey())) {
                path = param.getValue();
                form.addFile("file", path);
            } else {
                form.addParam(param.getKey(), param.getValue());
            }
        }
        // Without a file the reported size is 0.
        long size = path == null ? 0 : new File(path).length();
        listener.onProgress(0, 0, size, TransferEvent.FILE_UPLOAD_STARTING);
        try {
            String answer = EntityUtils.toString(form.execute(new ProgressListener() {
                @Override
                public void onProgress(int currentPosition, long bytesRead, long contentLength, TransferEvent event) {
                    listener.onProgress(currentPosition, bytesRead, contentLength, event);
                    // When this aborts, the form stops after the current block and throws
                    // UploadStopException.
                    if (!DataManager.getInstance().isEnabled()) {
                        form.abort();
                    }
                }
            }), "UTF-8");
            // Completion is reported only after the whole answer has been read as UTF-8.
            listener.onProgress(100, size, size, TransferEvent.FILE_UPLOAD_COMPLETED);
            return answer;
        } catch (UploadStopException e) {
            // Only a stop is reported as CANCELLED; any other IOException passes on with no final
            // event.
            listener.onProgress(0, 0, size, TransferEvent.FILE_UPLOAD_CANCELLED);
            throw e;
        } finally {
            form.close();
        }
    }
}
