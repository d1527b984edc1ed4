/*
 * Reads and writes rows of a history table through a ContentResolver at
 * HistoryContract.historyUri, keyed by file path and an integer status. insertHistory adds rows
 * with status 1, which is the value existsByPath, isWaiting and getFirstPendingPath look for. The
 * update methods change status and date_modify, and getFirstPendingPath and getPathList order by
 * date_modify ascending, so the oldest change comes first. Every query closes its cursor before
 * returning, and a null cursor yields false, null, 0 or an empty list.
 */
package com.evnotra.xji.ncamera.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.provider.HistoryContract;
import com.evnotra.xji.ncamera.view.common.BackupFileItem;

import java.util.ArrayList;

/**
 * @brief 다운로드 결과 History.db를 추가하기 위한 부분.
 */
public class DownloadHistoryDb {

    private static final String TAG = DownloadHistoryDb.class.getSimpleName();

    // History Table.
    public static Uri insertHistory(ContentResolver resolver, String fileFullPath, long dateAdded, String mimeType) {
        ContentValues values = new ContentValues();
        values.put("path", fileFullPath);
        // The size is read from disk at insert time, and FileUtils.getFileSize gives 0 for a
        // missing file.
        values.put("size", FileUtils.getFileSize(fileFullPath));
        values.put("date_added", dateAdded);
        // date_modify starts equal to dateAdded, so a new row sorts by its insert time in the
        // date_modify ASC queries.
        values.put("date_modify", dateAdded);
        values.put("mime_type", mimeType);
        values.put("trans_type", 0);
        values.put("status", 1);
        return resolver.insert(HistoryContract.historyUri, values);
    }

    /**
     * 기정상태에 있는가를 돌려준다.
     */
    public static boolean existsWithStatus(ContentResolver resolver, String path, int status) {
        String[] projection = new String[]{"_id", "path"};
        // 경로는 선택인수로 넘겨 SQL에 직접 넣지 않는다.
        String selection = "path=? AND status==" + status;
        // String.valueOf turns a null path into the text "null", so a null path only matches rows
        // stored with that word.
        String[] selectionArgs = new String[]{String.valueOf(path)};
        Cursor cursor = resolver.query(HistoryContract.historyUri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return false;
        }
        // The count is read before the cursor is closed, since a closed cursor cannot be read.
        int size = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (size == 0) {
            return false;
        }
        return true;
    }

    public static String getFirstPendingPath(ContentResolver resolver) {
        // A null projection returns all columns; only the first row is read, which is the status 1
        // row with the oldest date_modify.
        Cursor cursor = resolver.query(HistoryContract.historyUri, null,
                "status=1", null,
                "date_modify ASC");
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                String path = cursor.getString(cursor.getColumnIndex("path"));
                cursor.close();
                return path;
            }
        }
        // The result is null when the cursor is null or no row has status 1.
        return null;
    }

    public static boolean existsByPath(ContentResolver resolver, String path) {
        String[] projection = new String[]{"_id", "path"};
        // 경로는 선택인수로 넘겨 SQL에 직접 넣지 않는다.
        String selection = "path=? AND status=1";
        String[] selectionArgs = new String[]{String.valueOf(path)};
        Cursor cursor = resolver.query(HistoryContract.historyUri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return false;
        } else {
            Logger.debug(TAG, "query result - " + cursor.getCount());
        }
        int size = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (size == 0) {
            return false;
        }
        return true;
    }

    /**
     * Whether the file waits for backup; the same as existsByPath.
     */
    public static boolean isWaiting(ContentResolver resolver, String path) {
        return existsByPath(resolver, path);
    }

    public static int updateStatusByPath(ContentResolver resolver, String path, long dateModify, int status) {
        String selection = "path=?";
        // Every row with this path is updated, so duplicate rows for one file all get the new
        // status; the return value is how many rows changed.
        String[] selectionArgs = new String[]{path};
        ContentValues values = new ContentValues();
        values.put("date_modify", dateModify);
        values.put("status", status);
        Logger.info(TAG, "update history selection = " + selection);
        Logger.info(TAG, "update history selectionArgs = " + path);
        Logger.info(TAG, "update history status = " + status);
        int i = resolver.update(HistoryContract.historyUri,
                values, selection, selectionArgs);
        Logger.debug(TAG, "i : " + i);
        return i;
    }

    public static int updateStatusByStatus(ContentResolver resolver, long dateModify, int whereStatus, int status) {
        String selection = "status=?";
        // Every row is moved from whereStatus to status at once: whereStatus 2 and status 1 turns
        // all status 2 rows back to 1 with dateModify.
        String[] selectionArgs = new String[]{whereStatus + ""};
        ContentValues values = new ContentValues();
        values.put("date_modify", dateModify);
        values.put("status", status);
        Logger.info(TAG, "update history selection = " + selection);
        Logger.info(TAG, "update history whereStatus = " + whereStatus);
        int i = resolver.update(HistoryContract.historyUri,
                values, selection, selectionArgs);
        Logger.debug(TAG, "i : " + i);
        return i;
    }

    public static ArrayList<BackupFileItem> getPathList(ContentResolver resolver, int status, String opr) {
        String[] projection = new String[]{"_id", "path", "status"};
        String selection;
        // Only the exact string "NOT" inverts the test, and null or any other opr matches
        // equality; (1, "NOT") lists every row whose status is not 1.
        if ("NOT".equals(opr))
            selection = "status!=?";
        else
            selection = "status=?";
        String[] selectionArgs = new String[]{status + ""};
        ArrayList<BackupFileItem> pathList = new ArrayList<BackupFileItem>();
        Cursor cursor = resolver.query(HistoryContract.historyUri, projection, selection, selectionArgs,
                "date_modify ASC");
        if (cursor != null) {
            Logger.debug(TAG, "query result - " + cursor.getCount());
        } else {
            return pathList;
        }
        while (cursor.moveToNext()) {
            BackupFileItem item = new BackupFileItem(cursor.getString(cursor
                    .getColumnIndex("path")));
            item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            pathList.add(item);
            Logger.debug(TAG, "_id = "
                    + cursor.getString(cursor.getColumnIndex("_id")));
            Logger.debug(TAG, "path = "
                    + cursor.getString(cursor.getColumnIndex("path")));
            Logger.debug(TAG, "status = "
                    + cursor.getInt(cursor.getColumnIndex("status")));
        }
        Logger.debug(TAG, "pathList size : " + pathList.size());
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return pathList;
    }

    public static int deleteByPath(ContentResolver resolver, String path) {
        String selection = "path=?";
        String[] selectionArgs = new String[]{path};
        // The literal path "ALL" clears the table, because a null selection deletes every row; a
        // row whose path is "ALL" cannot be removed alone.
        if ("ALL".equals(path)) {
            selection = null;
            selectionArgs = null;
        }
        return resolver.delete(HistoryContract.historyUri,
                selection, selectionArgs);
    }

    public static void deleteByStatus(ContentResolver resolver, int status) {
        String selection = "status=?";
        String[] selectionArgs = new String[]{status + ""};
        resolver.delete(HistoryContract.historyUri,
                selection, selectionArgs);
    }

    public static int getWaitCount(ContentResolver contentResolver, int status) {
        // With COUNT(*) as the projection, the first column of the first row holds the number of
        // rows with that status.
        String[] projection = new String[]{"COUNT(*)"};
        String[] strArgs = new String[]{status + ""};
        Cursor cursor = contentResolver.query(HistoryContract.historyUri,
                projection, "status=?", strArgs, null);
        if (cursor == null) {
            Logger.error(TAG, "getHistoryWaitCount() cursor is null");
            return 0;
        }

        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }
}
