/*
 * Background upload queue for the backup screens. Binder calls add or reset rows of the history
 * table, whose status is 1 waiting, 2 done or 0 failed, and start or stop the queue; sendNext
 * picks the oldest waiting path and send hands it to DataManager as transaction 4, one file at a
 * time tracked by sendingFile. The UploadListener of that transaction calls finish, which writes
 * the outcome, notifies on failure and calls sendNext again, so the queue drains itself. stopped
 * and onlyOne, guarded by the service lock, halt that chain, and stop clears sendingFile so late
 * callbacks of the abandoned file are ignored.
 */
package com.obbevia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.common.util.NetworkHelper;
import com.evnotra.xji.ncamera.model.datamanager.DataManagerApi;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.UiCallbackRelay;
import com.evnotra.xji.ncamera.model.datamanager.UiInterfaceAIDLWrapper;
import com.evnotra.xji.ncamera.model.datamanager.UiListener;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.backuplist.BackupListViewActivity;
import com.evnotra.xji.ncamera.view.common.helper.NCBroadcastReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * The backup service: works the history queue (status 1 waiting, 2 done, 0 failed) one file at a
 * time through DataManager's upload transaction (type 4, the path under 1077).
 */
public class NCService extends Service {
    static final String TAG = NCService.class.getSimpleName();
    /** Notification that tells of a failed upload and opens the backup list. */
    static final int FAILED_NOTIFICATION_ID = 101;

    /**
     * Path of the file in flight; the empty string means idle, and finish ignores any callback
     * whose path differs from it.
     */
    private String sendingFile = "";
    /**
     * Set by stop and after a single-file send finishes; cleared only by start or a new single
     * send.
     */
    private boolean stopped = false;
    /**
     * True while a single-file send runs; it blocks sendNext so no queued file follows it.
     */
    private boolean onlyOne = false;
    /**
     * Screen given to setBackupActivity; each send wraps it in a new relay so the transaction's
     * callbacks reach it.
     */
    private UiInterfaceAIDLWrapper backupActivity;

    private final NCServiceBinderStub binder = new NCServiceBinderStub() {
        @Override
        public void sendNDrive(String path, String mimeType) {
            queue(path, mimeType, false);
        }

        @Override
        public void sendNDriveOnlyOne(String path, String mimeType) {
            queue(path, mimeType, true);
        }

        @Override
        public void sendNDriveAllFailList() {
            // Turns failed rows (0) back into waiting (1) and restarts the queue;
            // stopNDriveBackups below passes the same two statuses the other way round.
            DownloadHistoryDb.updateStatusByStatus(resolver(), System.currentTimeMillis(), 0, 1);
            start();
        }

        @Override
        public void stopNDriveBackups(boolean moveToFailList) {
            // stop runs first, so the file cut off in flight is no longer sendingFile when its row
            // is changed.
            stop();
            if (moveToFailList) {
                DownloadHistoryDb.updateStatusByStatus(resolver(), System.currentTimeMillis(), 1, 0);
            }
        }

        @Override
        public void stopNDriveBackupsAndClear() {
            stop();
            // Only waiting rows go; done and failed rows stay.
            DownloadHistoryDb.deleteByStatus(resolver(), 1);
        }

        @Override
        public void terminatePendingTransactions() {
            dataManager().clearQueue();
        }

        @Override
        public void removeFailList() {
            DownloadHistoryDb.deleteByStatus(resolver(), 0);
        }

        @Override
        public void removeFinishList() {
            DownloadHistoryDb.deleteByStatus(resolver(), 2);
        }

        @Override
        public void removeWaitList() {
            DownloadHistoryDb.deleteByStatus(resolver(), 1);
        }

        @Override
        public void delete(String path) {
            DownloadHistoryDb.deleteByPath(resolver(), path);
        }

        @Override
        public String getSendingFile() {
            return sendingFile;
        }

        @Override
        public void setBackupActivity(UiInterfaceAIDLWrapper activity) {
            backupActivity = activity;
            // null clears DataManager's backup listener; otherwise the screen gets a relay for the
            // running transaction.
            dataManager().setBackupListener(activity == null ? null : new UiCallbackRelay(activity, null));
        }

        @Override
        public void sendNClickRequest(String code) {
            dataManager().sendClick(code);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Started by RegisterServiceReceiver when the network comes back: a queue held for Wi-Fi goes on.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sendNext();
        // Not sticky: if the process is killed the system does not recreate the service on its
        // own.
        return START_NOT_STICKY;
    }

    private ContentResolver resolver() {
        return getContentResolver();
    }

    private DataManagerApi dataManager() {
        return DataManager.getInstance(getApplicationContext());
    }

    /**
     * A known row goes back to waiting, an unknown path gets a new row; then the queue runs.
     */
    private void queue(String path, String mimeType, boolean single) {
        long now = System.currentTimeMillis();
        // A count of 0 updated rows means the path is new, so a row is inserted; resending a known
        // path reuses its row.
        if (DownloadHistoryDb.updateStatusByPath(resolver(), path, now, 1) == 0) {
            DownloadHistoryDb.insertHistory(resolver(), path, now, mimeType);
        }
        if (single) {
            synchronized (this) {
                // While another file is in flight the single request stays only as a waiting row;
                // it goes out later only if the queue runs.
                if (!"".equals(sendingFile)) {
                    return;
                }
                stopped = false;
                // onlyOne keeps sendNext from chaining after this file; finish then sets stopped.
                onlyOne = true;
            }
            send(path);
        } else {
            start();
        }
    }

    private synchronized void start() {
        stopped = false;
        onlyOne = false;
        sendNext();
    }

    private synchronized void stop() {
        stopped = true;
        // Disabling DataManager, dropping the screen listener and cancelling its transactions,
        // then clearing sendingFile, makes any later callback of the cut-off file fail finish's
        // path check.
        dataManager().setEnabled(false);
        dataManager().setBackupListener(null);
        dataManager().cancelTransactions();
        sendingFile = "";
    }

    /**
     * Starts the oldest waiting file unless one is being sent, the queue was stopped, only one
     * file was asked for or Wi-Fi only is chosen (the auto-backup network) and Wi-Fi is off.
     */
    synchronized void sendNext() {
        // Needs an idle queue, no stop, no single send, and either mobile data allowed or Wi-Fi
        // connected; with mobile data off and no Wi-Fi the queue waits for onStartCommand.
        if (!"".equals(sendingFile) || stopped || onlyOne
                || !(SettingsManager.getInstance(this).getShootSettings().isMobileDataAllowed()
                        || NetworkHelper.getInstance(getApplicationContext()).isWifiConnected())) {
            return;
        }
        String path = DownloadHistoryDb.getFirstPendingPath(resolver());
        // A null path means no row is waiting, and the queue simply ends.
        if (path != null) {
            send(path);
        }
    }

    private synchronized void send(String path) {
        sendingFile = path;
        DataManagerApi dm = dataManager();
        dm.setEnabled(true);
        Map<Integer, Object> params = new HashMap<Integer, Object>(1);
        // Key 1077 carries the path the transaction uploads.
        params.put(1077, path);
        UiListener relay = backupActivity == null ? null : new UiCallbackRelay(backupActivity, null);
        Logger.info(TAG, "send " + path);
        if (!dm.processTransaction2(4, params, new UploadListener(path), relay)) {
            // A transaction DataManager refuses fails at once: the row becomes 0 and the next file
            // is tried.
            finish(path, 0);
        }
    }

    /**
     * Records the outcome of one file and goes on with the queue; false, and nothing recorded, for
     * a file that is no longer being sent (a stop left its row failed or removed).
     */
    boolean finish(String path, int status) {
        synchronized (this) {
            // A file no longer being sent, after a stop or a newer send, changes nothing and
            // starts no next file.
            if (!path.equals(sendingFile)) {
                return false;
            }
            DownloadHistoryDb.updateStatusByPath(resolver(), path, System.currentTimeMillis(), status);
            sendingFile = "";
            // A single send ends the queue after its one file, whatever the outcome.
            if (onlyOne) {
                onlyOne = false;
                stopped = true;
            }
        }
        if (status == 0) {
            // The notification and the next send run outside the block; sendNext takes the lock
            // itself.
            notifyFailure(path);
        }
        sendNext();
        return true;
    }

    private void notifyFailure(String path) {
        Intent intent = new Intent(this, BackupListViewActivity.class);
        intent.putExtra("PARENT", "NCService");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        // From API 26 a notification needs a channel; creating one that already exists changes
        // nothing, so it is made on each failure.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(TAG, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(TAG);
        }
        builder.setSmallIcon(R.drawable.icon).setAutoCancel(true).setContentIntent(pending)
                .setContentTitle(getString(R.string.app_name)).setContentText(FileUtils.getFileName(path));
        // With the fixed id a newer failure replaces the earlier notice instead of adding another.
        manager.notify(FAILED_NOTIFICATION_ID, builder.build());
    }

    /**
     * Told by the upload transaction: progress (an UploadProgress) is left to the screens, a
     * result means the file is stored, a failure other than a stop (1042) marks it failed and is
     * told to the screens (NCBroadcastReceiver.ACTION_HELPER_EVENT); neither counts for a file that
     * a stop let go.
     */
    private final class UploadListener implements UiListener {
        private final String path;

        UploadListener(String path) {
            this.path = path;
        }

        /**
         * Progress is not tracked here; the screens get it through their own relay.
         */
        @Override
        public void onProgress(int progress, int progressMax) {
        }

        /**
         * A Parcelable result is ignored; only the Object form below finishes the file.
         */
        @Override
        public void onResult(Parcelable parcelable) {
        }

        /**
         * Any result counts as success and marks the row done (2).
         */
        @Override
        public void onResult(Object object) {
            finish(path, 2);
        }

        @Override
        public void onFailure(int requestCode, Parcelable parcelable, String requestTag, String message) {
            Logger.info(TAG, "upload failed " + requestCode + " " + path);
            // Code 1042, a stop, only drops sendingFile if this file still holds it; the row stays
            // as the stop left it and no next file starts.
            if (requestCode == 1042) {
                synchronized (NCService.this) {
                    if (path.equals(sendingFile)) {
                        sendingFile = "";
                    }
                }
            } else if (finish(path, 0)) {
                Intent event = new Intent(NCBroadcastReceiver.ACTION_HELPER_EVENT);
                // Limiting the broadcast to this package keeps the path and code from reaching
                // other apps' receivers.
                event.setPackage(getPackageName());
                event.putExtra("resultCode", requestCode);
                event.putExtra("message", path);
                sendBroadcast(event);
            }
        }
    }
}
