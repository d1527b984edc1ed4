/*
 * Client side of the callback binder: each method packs its arguments into a Parcel and sends it
 * with transact, and UiInterfaceStub.onTransact unpacks it. Every call writes the interface token
 * first, then the arguments in a fixed order that must match the stub's reads exactly. An optional
 * ResponseData is preceded by an int flag of 1 or 0. Flags 0 make each call wait for the reply,
 * and both parcels are recycled in finally even when transact throws.
 */
package com.evnotra.xji.ncamera.model.datamanager;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * UiInterface AIDL 의 Proxy 구현
 * 
 */
final class UiInterfaceProxy implements UiInterfaceAIDLWrapper {
    /* ==================== [ INSTANCE (FIELDS | METHODS) ] ==================== */
    private IBinder remote;

    /**
     * Receives the binder that UiInterfaceStub.asInterface wraps when no local object is attached
     * under the descriptor.
     */
    UiInterfaceProxy(final IBinder remote) {
        this.remote = remote;
    }

    // see IInterface
    @Override
    public IBinder asBinder() {
        return this.remote;
    }


    @Override
    public void onSuccessWithClassName(String className, final ResponseData responseData) throws RemoteException {
        final Parcel parcelData = Parcel.obtain();
        final Parcel parcelReply = Parcel.obtain();

        try {
            parcelData.writeInterfaceToken(UiInterfaceStub.DESCRIPTOR);
            parcelData.writeString(className);
            // The presence flag lets the stub tell a null ResponseData apart from a real one
            // before it reads anything further.
            if (null != responseData) {
                parcelData.writeInt(1);
                responseData.writeToParcel(parcelData, 0);
            } else {
                parcelData.writeInt(0);
            }

            this.remote.transact(UiInterfaceStub.TRANSACTION_ON_SUCCESS_WITH_CLASS_NAME, parcelData, parcelReply, 0);
            // readException rethrows here any exception the stub's handler reported through the
            // reply parcel.
            parcelReply.readException();
        } finally {
            parcelReply.recycle();
            parcelData.recycle();
        }
    }
    @Override
    public void onSuccess(final ResponseData responseData) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(UiInterfaceStub.DESCRIPTOR);
            if (null != responseData) {
                data.writeInt(1);
                responseData.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            this.remote.transact(UiInterfaceStub.TRANSACTION_ON_SUCCESS, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    @Override
    public void onProgress(final int progress, final int progressMax) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(UiInterfaceStub.DESCRIPTOR);
            data.writeInt(progress);
            data.writeInt(progressMax);

            this.remote.transact(UiInterfaceStub.TRANSACTION_ON_PROGRESS, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onError(final int serviceCode, final ResponseData responseData, final String requestTag, String errorMessage) throws RemoteException {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(UiInterfaceStub.DESCRIPTOR);
            data.writeInt(serviceCode);
            if (null != responseData) {
                data.writeInt(1);
                responseData.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // For onError(5, null, "tag", "msg") the parcel holds token, 5, 0, "tag", "msg", which
            // is the order the stub reads them in.
            data.writeString(requestTag);

            data.writeString(errorMessage);

            this.remote.transact(UiInterfaceStub.TRANSACTION_ON_ERROR, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
