/*
 * Wraps another NCServiceBinder and forwards each call to it unchanged, returning its result and
 * letting its RemoteException pass through. Before the send, stop and delete calls it writes a
 * debug line naming the calling screen; the clear, status, screen-registration and click calls go
 * through without a log line.
 */
package com.obbevia.service;

import android.app.Activity;
import android.os.IBinder;
import android.os.RemoteException;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.UiInterfaceAIDLWrapper;

/**
 * The binder a screen keeps: passes each call to the service and logs which screen made it.
 */
public final class NCServiceProxy2 implements NCServiceBinder {
    /**
     * The screen whose simple class name tags each log line.
     */
    private final Activity activity;
    private final NCServiceBinder binder;

    public NCServiceProxy2(Activity activity, NCServiceBinder binder) {
        this.activity = activity;
        this.binder = binder;
    }

    /**
     * Builds lines such as "GalleryActivity -> sendNDrive /sdcard/a.jpg": the caller's simple
     * class name, an arrow, then the call text.
     */
    private void log(String call) {
        Logger.debug("NCServiceProxy2", activity.getClass().getSimpleName() + " -> " + call);
    }

    @Override
    public void sendNDrive(String path, String mimeType) throws RemoteException {
        // Logs before forwarding, so the line is written even when the call then throws.
        log("sendNDrive " + path);
        binder.sendNDrive(path, mimeType);
    }

    @Override
    public void sendNDriveOnlyOne(String path, String mimeType) throws RemoteException {
        log("sendNDriveOnlyOne " + path);
        binder.sendNDriveOnlyOne(path, mimeType);
    }

    @Override
    public void sendNDriveAllFailList() throws RemoteException {
        log("sendNDriveAllFailList");
        binder.sendNDriveAllFailList();
    }

    @Override
    public void stopNDriveBackups(boolean moveToFailList) throws RemoteException {
        log("stopNDriveBackups " + moveToFailList);
        binder.stopNDriveBackups(moveToFailList);
    }

    @Override
    public void stopNDriveBackupsAndClear() throws RemoteException {
        log("stopNDriveBackupsAndClear");
        binder.stopNDriveBackupsAndClear();
    }

    @Override
    public void terminatePendingTransactions() throws RemoteException {
        binder.terminatePendingTransactions();
    }

    @Override
    public void removeFailList() throws RemoteException {
        binder.removeFailList();
    }

    @Override
    public void removeFinishList() throws RemoteException {
        binder.removeFinishList();
    }

    @Override
    public void removeWaitList() throws RemoteException {
        binder.removeWaitList();
    }

    @Override
    public void delete(String path) throws RemoteException {
        log("delete " + path);
        binder.delete(path);
    }

    @Override
    public String getSendingFile() throws RemoteException {
        return binder.getSendingFile();
    }

    @Override
    public void setBackupActivity(UiInterfaceAIDLWrapper backupActivity) throws RemoteException {
        binder.setBackupActivity(backupActivity);
    }

    @Override
    public void sendNClickRequest(String code) throws RemoteException {
        binder.sendNClickRequest(code);
    }

    @Override
    public IBinder asBinder() {
        // Hands out the wrapped binder's IBinder rather than one of its own, so code that works
        // from the binder object reaches the service directly and skips this wrapper's logging.
        return binder.asBinder();
    }
}
