package com.obbevia.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.evnotra.xji.ncamera.model.datamanager.UiInterfaceAIDLWrapper;

/**
 * What the screens ask of the backup service. History status: 1 waiting, 2 done, 0 failed.
 */
public interface NCServiceBinder extends IInterface {

    /** Queues a file for backup (a new history row, or a known row back to waiting) and starts the queue. */
    void sendNDrive(String path, String mimeType) throws RemoteException;

    /** Sends this one file now. */
    void sendNDriveOnlyOne(String path, String mimeType) throws RemoteException;

    /** Moves every failed row back to waiting and starts the queue. */
    void sendNDriveAllFailList() throws RemoteException;

    /** Stops the upload in progress; with moveToFailList the waiting rows go to the failed list. */
    void stopNDriveBackups(boolean moveToFailList) throws RemoteException;

    /** Stops the upload in progress and drops the waiting rows. */
    void stopNDriveBackupsAndClear() throws RemoteException;

    void terminatePendingTransactions() throws RemoteException;

    void removeFailList() throws RemoteException;

    void removeFinishList() throws RemoteException;

    void removeWaitList() throws RemoteException;

    /** Drops the history row of this file. */
    void delete(String path) throws RemoteException;

    /** The file being uploaded, or "" when none. */
    String getSendingFile() throws RemoteException;

    /** The screen that is shown the progress; null stops it. */
    void setBackupActivity(UiInterfaceAIDLWrapper backupActivity) throws RemoteException;

    void sendNClickRequest(String code) throws RemoteException;
}
