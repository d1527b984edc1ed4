/*
 * IntentService that handles taps on notice notifications. createPendingIntent wraps a URI string
 * in an immutable service PendingIntent. When that intent fires, onHandleIntent runs on the worker
 * thread and hands URIs with authority commNoticeNotiClick to DefaultNoticeActionHandler. If the
 * handler throws any exception, a toast is posted through the Handler made in onCreate.
 */
package com.evnotra.xji.ncamera.notification;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;

public class DataIntensiveIntentService extends IntentService {
    private static final String TAG = DataIntensiveIntentService.class.getSimpleName();

    private Handler handler = null;

    public DataIntensiveIntentService() {
        super(TAG);
        Logger.info(TAG, "DataIntensiveIntentService");
    }

    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this handler posts to the main looper;
        // onHandleIntent runs on a worker thread and cannot show a Toast directly.
        handler = new Handler();
    }

    public static PendingIntent createPendingIntent(Context context, String uriStr) {
        Intent intent = new Intent(context, DataIntensiveIntentService.class);
        Uri uri = Uri.parse(uriStr);
        intent.setData(uri);
        // The request code is always 0, but the data URI is part of intent equality, so different
        // URIs still yield separate PendingIntents.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    protected void onHandleIntent(Intent intent) {
        Logger.info(TAG, "on handle intent");
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        Logger.debug(TAG, "auth : " + uri.getAuthority());
        Logger.debug(TAG, "path : " + uri.getPath());
        Logger.debug(TAG, "query : " + uri.getQuery());

        String authority = uri.getAuthority();
        if (TextUtils.isEmpty(authority)) {
            return;
        }

        NoticeActionHandler actionHandler = null;

        // Any other authority leaves actionHandler null, so the intent is ignored.
        if ("commNoticeNotiClick".equals(authority))
            actionHandler = new DefaultNoticeActionHandler();
        if (actionHandler != null) {
            try {
                actionHandler.handle(getApplicationContext(), intent.getData());
            } catch (Exception e) {
                Handler handler = this.handler;
                Runnable r = new Runnable() {
                    public void run() {
                        Toast.makeText(
                                DataIntensiveIntentService.this.getApplicationContext(),
                                R.string.blog_notice_notification_message_need_update,
                                Toast.LENGTH_LONG).show();
                    }
                };
                handler.post(r);
            }
        }
    }
}
