/*
 * Parcelable holder for upload progress: an uploaded count, a total count and a file name, plus a
 * transfer event that is kept in memory only. writeToParcel and CREATOR must handle the three
 * parcelled fields in the same order (int, int, string), because a Parcel is read back by
 * position.
 */
package com.evnotra.xji.ncamera.model.datamanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

import com.evnotra.xji.ncamera.constants.TransferEvent;

public class UploadProgress implements Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. task is not in the parcel,
     * so a rebuilt object has a null task.
     */
    public static final Parcelable.Creator<UploadProgress> CREATOR = new Parcelable.Creator() {
        public UploadProgress createFromParcel(Parcel in) {
            UploadProgress tmp = new UploadProgress();
            tmp.uploadedCount = in.readInt();
            tmp.totalCount = in.readInt();
            tmp.fileName = in.readString();
            return tmp;
        }

        public UploadProgress[] newArray(int size) {
            return new UploadProgress[size];
        }
    };

    int uploadedCount;
    int totalCount;
    private transient TransferEvent task;
    String fileName;

    public final void setUploadedCount(int uploadedCount) {
        this.uploadedCount = uploadedCount;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public final int getTotalCount() {
        return totalCount;
    }

    public final TransferEvent getTask() {
        return task;
    }

    public final void setTask(TransferEvent task) {
        this.task = task;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uploadedCount);
        dest.writeInt(totalCount);
        dest.writeString(fileName);
    }
}
