/*
 * Server side of the callback binder: a subclass implements the four UiInterfaceAIDLWrapper
 * methods, and onTransact turns incoming parcels into calls on them. The constructor attaches the
 * object under DESCRIPTOR, so asInterface returns the object itself for a binder in the same
 * process and no marshalling takes place. Any other binder is wrapped in UiInterfaceProxy. The
 * transaction codes and the read order in onTransact form the wire format shared with
 * UiInterfaceProxy.
 */
package com.evnotra.xji.ncamera.model.datamanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * UiInterface AIDL 의 stub 구현
 * 
 */
public abstract class UiInterfaceStub extends Binder implements UiInterfaceAIDLWrapper {
    /* ==================== [ STATIC (PUBLIC FIELDS | STATIC BLOCK | METHODS) ] ==================== */
    static final String DESCRIPTOR = "com.evnotra.xji.ncamera.model.datamanager.UiInterfaceAIDLWrapper";
    /**
     * The codes are FIRST_CALL_TRANSACTION plus 0 to 3, and UiInterfaceProxy sends these same
     * constants, so changing only one side misroutes calls.
     */
    static final int TRANSACTION_ON_SUCCESS_WITH_CLASS_NAME = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_ON_SUCCESS = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_ON_PROGRESS = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_ON_ERROR = IBinder.FIRST_CALL_TRANSACTION + 3;

    /**
     * UiInterfaceAIDLWrapper 로 자신을 등록한다.
     */
    public UiInterfaceStub() {
        this.attachInterface(this, DESCRIPTOR);
    }


    /**
     * IBinder 를 UiInterfaceAIDLWrapper 로 변환한다.
     * @param obj 바인더
     * @return UiInterface ui interface
     */
    public static UiInterfaceAIDLWrapper asInterface(final IBinder obj) {
        UiInterfaceAIDLWrapper result = null;

        // A null binder gives null; otherwise queryLocalInterface is non-null only for an object
        // attached under DESCRIPTOR in this process.
        if (obj == null) {
            result = null;
        } else {
            final IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);

            if (localInterface != null && localInterface instanceof UiInterfaceAIDLWrapper) {
                result = (UiInterfaceAIDLWrapper) localInterface;
            } else {
                result = new UiInterfaceProxy(obj);
            }
        }

        return result;
    }

    /* ==================== [ INSTANCE (FIELDS | METHODS) ] ==================== */
    // see IInterface

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        boolean result;

        switch (code) {

        case TRANSACTION_ON_SUCCESS_WITH_CLASS_NAME:
            result = true;
            // enforceInterface rejects a parcel whose token is not DESCRIPTOR, throwing before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            final String className = data.readString();
            ResponseData responseData = null;
            if (0 != data.readInt()) {
                responseData = ResponseData.CREATOR.createFromParcel(data);
            }
            this.onSuccessWithClassName(className, responseData);
            reply.writeNoException();
            break;

        case TRANSACTION_ON_SUCCESS:
            result = true;
            data.enforceInterface(DESCRIPTOR);
            final ResponseData info;
            if (0 != data.readInt()) {
                info = ResponseData.CREATOR.createFromParcel(data);
            } else {
                info = null;
            }
            this.onSuccess(info);
            reply.writeNoException();
            break;

        case TRANSACTION_ON_PROGRESS:
            result = true;
            data.enforceInterface(DESCRIPTOR);
            // Java evaluates arguments left to right, so the first int read is progress and the
            // second is progressMax, matching the proxy's write order.
            this.onProgress(data.readInt(), data.readInt());
            reply.writeNoException();
            break;

        case TRANSACTION_ON_ERROR:
            result = true;
            data.enforceInterface(DESCRIPTOR);
            final int serviceCode = data.readInt();
            final ResponseData errorResponseData;
            if (0 != data.readInt()) {
                errorResponseData = ResponseData.CREATOR.createFromParcel(data);
            } else {
                errorResponseData = null;
            }
            String requestTag = data.readString();

            String errorMessage = data.readString();
            this.onError(serviceCode, errorResponseData, requestTag,errorMessage);
            reply.writeNoException();
            break;

        // Answers the standard descriptor query, so a caller can check which interface this binder
        // implements.
        case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            result = true;
            break;

        default:
            // Other codes go to Binder, which handles system transactions and returns false for
            // codes it does not know.
            result = super.onTransact(code, data, reply, flags);
            break;
        }

        return result;
    }
}
