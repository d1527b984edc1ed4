/*
 * Streams a multipart/form-data POST: text fields first, then each file part, then the closing
 * boundary. execute() measures the whole body before opening the connection, so it can send with a
 * fixed length. While the files are copied it reports progress and checks the abort flag after
 * every block. abort() may be called from another thread.
 */
package com.evnotra.xji.ncamera.model.network.bearer;

import com.evnotra.xji.ncamera.constants.TransferEvent;
import com.evnotra.xji.ncamera.model.network.exception.UploadStopException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;

/**
 * A multipart/form-data POST of text fields and files.
 */
public final class MultipartForm {
    private final String url;
    /**
     * The boundary is built from the hex form of the nanosecond clock, so each form instance gets
     * its own.
     */
    private final String boundary = "----NCameraBoundary" + Long.toHexString(System.nanoTime());
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final List<String[]> params = new ArrayList<String[]>();
    private final List<String[]> files = new ArrayList<String[]>();
    private HttpURLConnection connection;
    /**
     * Volatile so that a flag set on another thread is seen by the sending loop.
     */
    private volatile boolean aborted = false;

    public MultipartForm(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addParam(String name, String value) {
        params.add(new String[] { name, value });
    }

    public void addFile(String name, String path) {
        files.add(new String[] { name, path });
    }

    public HttpEntity execute() throws IOException {
        return execute(null);
    }

    /**
     * Sends the form; the listener is told each written block of the files. After abort() the
     * sending stops with UploadStopException.
     */
    public HttpEntity execute(ProgressListener listener) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String[] param : params) {
            // A null value is sent as an empty field.
            text.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(param[0]).append("\"\r\n\r\n").append(param[1] == null ? "" : param[1]).append("\r\n");
        }
        List<byte[]> fileHeads = new ArrayList<byte[]>();
        long total = 0;
        for (String[] file : files) {
            byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file[0]
                    + "\"; filename=\"" + new File(file[1]).getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
            fileHeads.add(head);
            // Only the file bytes count toward the progress total; heads, fields and tail do not.
            total += new File(file[1]).length();
        }
        byte[] textBytes = text.toString().getBytes("UTF-8");
        byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
        // The declared length must match the bytes written exactly. Each file adds its head plus 2
        // for the CRLF after it. Example: 50 bytes of fields, a 40-byte tail, one 1000-byte file
        // with a 120-byte head gives 50+40+1000+120+2 = 1212. This depends on each file keeping
        // the size measured here.
        long length = textBytes.length + tail.length + total;
        for (byte[] head : fileHeads) {
            length += head.length + 2;
        }

        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setFixedLengthStreamingMode(length);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        OutputStream out = connection.getOutputStream();
        out.write(textBytes);
        long written = 0;
        byte[] buffer = new byte[8192];
        // fileHeads and files share indexes, because both were filled in the same order.
        for (int i = 0; i < files.size(); i++) {
            out.write(fileHeads.get(i));
            InputStream in = new FileInputStream(files.get(i)[1]);
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    if (listener != null) {
                        // The percent is 100*written/total. For example, 4096 of 8192 bytes gives
                        // 50. Every block is reported with the FILE_UPLOAD_STARTED event.
                        listener.onProgress((int) (100L * written / total), written, total, TransferEvent.FILE_UPLOAD_STARTED);
                    }
                    // Checked after the listener, so a listener that calls abort() stops the send
                    // at this same block.
                    if (aborted) {
                        connection.disconnect();
                        throw new UploadStopException("upload stopped: " + url);
                    }
                }
            } finally {
                // The file stream is closed on every path, including an abort.
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(tail);
        out.close();
        // Reading the status ends the sending; any status of 400 or above becomes an IOException.
        int status = connection.getResponseCode();
        if (status >= 400) {
            throw new IOException("HTTP " + status + " from " + url);
        }
        // The body stream is returned without a known length.
        return new InputStreamEntity(connection.getInputStream());
    }

    /**
     * Stops a send in progress after the block being sent, also the last: the form is not completed.
     */
    public void abort() {
        aborted = true;
    }

    /**
     * Disconnects the connection execute() opened. It does nothing before execute().
     */
    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
