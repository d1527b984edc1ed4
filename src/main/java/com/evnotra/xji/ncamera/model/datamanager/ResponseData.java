/*
 * Writes a ResponseInfo and an UploadProgress to a Parcel, each after an int flag that is 1 when
 * the part is present and 0 when it is null, so the reader knows whether to read it. writeToParcel
 * and createFromParcel must keep the same order, result first and progress second, or one part's
 * fields would be read as the other's.
 */
package com.evnotra.xji.ncamera.model.datamanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.evnotra.xji.ncamera.model.datamanager.containers.UploadProgress;

/**
 * What a UiInterfaceAIDLWrapper carries: a request result or an upload progress, either may be null.
 */
public final class ResponseData implements Parcelable {

    public static final Parcelable.Creator<ResponseData> CREATOR = new Parcelable.Creator<ResponseData>() {
        public ResponseData createFromParcel(Parcel in) {
            ResponseData data = new ResponseData();
            // A 0 flag reads nothing more for that part and leaves the field null.
            if (in.readInt() != 0) {
                data.responseInfo = ResponseInfo.CREATOR.createFromParcel(in);
            }
            if (in.readInt() != 0) {
                data.uploadProgress = UploadProgress.CREATOR.createFromParcel(in);
            }
            return data;
        }

        public ResponseData[] newArray(int size) {
            return new ResponseData[size];
        }
    };

    public ResponseInfo responseInfo;
    public UploadProgress uploadProgress;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(responseInfo != null ? 1 : 0);
        if (responseInfo != null) {
            responseInfo.writeToParcel(dest, flags);
        }
        dest.writeInt(uploadProgress != null ? 1 : 0);
        if (uploadProgress != null) {
            uploadProgress.writeToParcel(dest, flags);
        }
    }
}
