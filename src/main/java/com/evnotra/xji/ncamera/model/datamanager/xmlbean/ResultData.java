package com.evnotra.xji.ncamera.model.datamanager.xmlbean;

/**
 * The drive's answer to an upload step (resultcode 0 is success), with the file it is about.
 */
public final class ResultData {
    private int resultcode = -1;
    private String message;
    private String fileName;

    public int getResultcode() {
        return resultcode;
    }

    public void setResultcode(int resultcode) {
        this.resultcode = resultcode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
