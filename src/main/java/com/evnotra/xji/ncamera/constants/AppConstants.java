package com.evnotra.xji.ncamera.constants;

import android.os.Build;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * App-wide values: the SDK level, the status code each network exception is reported with, and
 * the cloud drive folder that backups go to. Every setter of the folder (set on login, reset on
 * logout or a change of user, chosen in the settings) writes the one current folder.
 */
public final class AppConstants {
    public static final int sdkInt = Build.VERSION.SDK_INT;

    /** Status codes of the transactions' network exceptions, looked up by exact class. */
    public static final Map<Class<?>, Integer> EXCEPTION_STATUS_CODES = new HashMap<Class<?>, Integer>();

    static {
        EXCEPTION_STATUS_CODES.put(SocketTimeoutException.class, 1031);
        EXCEPTION_STATUS_CODES.put(ConnectException.class, 1032);
        EXCEPTION_STATUS_CODES.put(UnknownHostException.class, 1032);
        EXCEPTION_STATUS_CODES.put(SocketException.class, 1033);
    }

    private static String backupFolder = "/NaverCamera/";

    private AppConstants() {
    }

    public static String getBackupFolder() {
        return backupFolder;
    }

    public static String getUploadFolder() {
        return backupFolder;
    }

    public static void setBackupFolder(String folder) {
        backupFolder = folder;
    }

    /** Takes a folder's name as the folder list shows it: "Photos" is the folder "/Photos/". */
    public static void saveBackupFolder(String folder) {
        setBackupFolder("/" + folder + "/");
    }

    public static void reset(String folder) {
        setBackupFolder(folder);
    }

    public static void setRootPath(String folder) {
        setBackupFolder(folder);
    }

    public static void setSaveFolder(String folder) {
        setBackupFolder(folder);
    }

    public static void setStartPath(String folder) {
        setBackupFolder(folder);
    }

    public static void setStorageDirectory(String folder) {
        setBackupFolder(folder);
    }

    public static void setFolder(String folder) {
        setBackupFolder(folder);
    }

    public static void deleteFolder(String folder) {
        setBackupFolder(folder);
    }

    /** "/a/b/" is shown as "b". */
    public static String getFolderDisplayName(String folder) {
        String name = folder;
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public static String getBackupFolderName() {
        return getFolderDisplayName(backupFolder);
    }
}
