/*
 * Parcels a request's result as an int code followed by two Serializable values: the data returned
 * and then the data sent.
 */
package com.evnotra.xji.ncamera.model.datamanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Result of one request: a result code with the data it returned and the data it was sent with.
 */
public final class ResponseInfo implements Parcelable {

    public static final Parcelable.Creator<ResponseInfo> CREATOR = new Parcelable.Creator<ResponseInfo>() {
        public ResponseInfo createFromParcel(Parcel in) {
            ResponseInfo info = new ResponseInfo();
            // Reads in the exact order writeToParcel writes: the code, then the returned data,
            // then the sent data. Swapping two reads would put each value in the other's field.
            info.resultCode = in.readInt();
            info.responseData = in.readSerializable();
            info.txData = in.readSerializable();
            return info;
        }

        public ResponseInfo[] newArray(int size) {
            return new ResponseInfo[size];
        }
    };

    public int resultCode;
    public Serializable responseData;
    public Serializable txData;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeSerializable(responseData);
        dest.writeSerializable(txData);
    }
}
