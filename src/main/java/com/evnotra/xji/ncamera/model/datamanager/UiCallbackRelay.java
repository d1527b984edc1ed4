/*
 * Fans each callback out to two targets: a local UiListener, which gets the raw object first, and
 * a wrapped UiInterfaceAIDLWrapper, which gets a ResponseData built from that object. Results and
 * failures pass through toResponseData before forwarding, while progress values go through
 * unchanged. A RemoteException from the wrapped side is printed and swallowed, so it never reaches
 * the caller. Either target may be null, and a null target is skipped.
 */
package com.evnotra.xji.ncamera.model.datamanager;

import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;

import com.evnotra.xji.ncamera.model.datamanager.containers.UploadProgress;

/**
 * 이벤트를 다른 UI 컴폰넌트로 전달은 릴레이 역할 수행
 * 
 * 
 */
public final class UiCallbackRelay implements UiInterfaceAIDLWrapper, UiListener {

    private UiInterfaceAIDLWrapper wrapped;
    private UiListener listener;

    /**
     * @param wrapped 래핑한 UiInterfaceAIDLWrapper
     * @param listener 리스너
     */
    public UiCallbackRelay(final UiInterfaceAIDLWrapper wrapped, final UiListener listener) {
        this.wrapped = wrapped;
        this.listener = listener;
    }

    @Override
    public void onResult(final Parcelable responseInfo) {
        // The local listener runs before forwarding, so an unchecked exception thrown by it stops
        // the wrapped side from being notified.
        if (this.listener != null) {
            this.listener.onResult(responseInfo);
        }
        final ResponseData responseData = toResponseData(responseInfo);
        try {
            this.onSuccess(responseData);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(final Object responseInfo) {
        if (this.listener != null) {
            this.listener.onResult(responseInfo);
        }
        final ResponseData responseData = toResponseData(responseInfo);
        try {
            this.onSuccess(responseData);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(final int progress, final int progressMax) {
        if (this.listener != null) {
            this.listener.onProgress(progress, progressMax);
        }
        try {
                if (this.wrapped != null) {
                    this.wrapped.onProgress(progress, progressMax);
                }
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(final int serviceCode, final Parcelable parcelable, final String requestTag, String errorMessage) {
        if (this.listener != null) {
            this.listener.onFailure(serviceCode, parcelable, requestTag, errorMessage);
        }
        final ResponseData responseData = toResponseData(parcelable);

        try { this.onError(serviceCode, responseData, requestTag, errorMessage);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(final ResponseData responseData) throws RemoteException {
        if (this.wrapped != null) {
            this.wrapped.onSuccess(responseData);
        }
    }

    @Override
    public void onError(final int serviceCode, final ResponseData responseData,  final String requestTag, String errorMessage) throws RemoteException {
        if (this.wrapped != null) {
            this.wrapped.onError(serviceCode, responseData, requestTag, errorMessage);
        }
    }

    /**
     * Pass-through only: neither onResult overload routes here, so the class-name variant is sent
     * only when a caller invokes it directly.
     */
    @Override
    public void onSuccessWithClassName(String className, final ResponseData responseData) throws RemoteException {
        if (this.wrapped != null) {
            this.wrapped.onSuccessWithClassName(className, responseData);
        }
    }

    private static ResponseData toResponseData(final Object input) {
        final ResponseData responseData = new ResponseData();
        // ResponseInfo fills responseInfo and UploadProgress fills uploadProgress; anything else,
        // including null, yields a ResponseData with both fields left at their defaults.
        if (input instanceof ResponseInfo) {
            responseData.responseInfo = (ResponseInfo)input;
        } else if (input instanceof UploadProgress) {
            responseData.uploadProgress = (UploadProgress) input;
        }
        return responseData;
    }

  

    @Override
    public IBinder asBinder() {
        // Null when there is no wrapped target, since the relay has no binder of its own.
        return this.wrapped != null ? this.wrapped.asBinder() : null;
    }
}
