/*
 * Cross-process callback contract for progress, success and error; extending IInterface ties it to
 * a binder, and each method declares RemoteException because a call may go through one.
 */
package com.evnotra.xji.ncamera.model.datamanager;

import android.os.IInterface;
import android.os.RemoteException;

public interface UiInterfaceAIDLWrapper extends IInterface {
    void onProgress(int progress, int progressMax) throws RemoteException;

    void onSuccess(final ResponseData responseData) throws RemoteException;

    void onError(int serviceCode, final ResponseData responseData,  final String requestTag, String errorMessage) throws RemoteException;

    void onSuccessWithClassName(String className, final ResponseData responseData) throws RemoteException;

}
