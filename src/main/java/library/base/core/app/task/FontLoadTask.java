/*
 * Shows a progress dialog on the main thread, runs the callback's work in the background, then
 * closes the dialog and passes the boolean result back on the main thread.
 */
package library.base.core.app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs a FontLoadCallback off the main thread with a progress dialog showing the message.
 */
public final class FontLoadTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final FontLoadCallback callback;
    private String message;
    private ProgressDialog dialog;

    public FontLoadTask(Context context, FontLoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        // The dialog reads the message here, so setMessage has to come before execute; without it,
        // the message is null.
        dialog = ProgressDialog.show(context, null, message);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return callback.execute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Dismisses only a dialog that is still showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        callback.onFinished(result);
    }
}
