/*
 * Builds the app's alert dialogs from string resources through one private builder helper, and
 * returns them unshown. Instance methods use the Context passed to the constructor, while the
 * static ones take an Activity or a Context. Many public methods only forward to another one and
 * return the same dialog under a second name. A null negative listener decides the button set: it
 * gives a single confirm button instead of yes and no. For that reason NOTHING is passed wherever
 * a No button must stay.
 */
package com.evnotra.xji.ncamera.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.camera.CameraActivity;

/**
 * Builds the app's dialogs. Each method returns the dialog unshown (the two backup builders
 * return the builder), and the caller shows it.
 */
public class DialogHelper {
    private final Context context;

    public DialogHelper(Context context) {
        this.context = context;
    }

    /**
     * With a null negative the dialog gets only a confirm button. Otherwise it gets yes and no. A
     * null positive still shows its button, which then just closes the dialog.
     */
    private static AlertDialog.Builder builder(Context context, int message, DialogInterface.OnClickListener positive,
            DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(negative == null ? R.string.confirm : R.string.yes, positive);
        if (negative != null) {
            builder.setNegativeButton(R.string.no, negative);
        }
        return builder;
    }

    private AlertDialog dialog(int message, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        return builder(context, message, positive, negative).create();
    }

    /**
     * Always passes NOTHING, so the dialog has both yes and no, and no only closes it.
     */
    private AlertDialog question(int message, DialogInterface.OnClickListener positive) {
        return builder(context, message, positive, NOTHING).create();
    }

    /**
     * This is a no-op listener rather than null, because builder treats a null negative as "no No
     * button at all".
     */
    private static final DialogInterface.OnClickListener NOTHING = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    /* ---- guides ---- */
    public GuideDialog create() {
        // A new GuideDialog is created on every call; none is cached.
        return new GuideDialog(context);
    }

    public GuideDialog createGuideDialog() {
        return create();
    }

    /**
     * With a null no this builder has a single confirm button, not yes and no.
     */
    public AlertDialog.Builder createBackupGuideDialog(DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        return builder(context, R.string.dialog_backup_guide, yes, no);
    }

    /** The caller sets the message. */
    public AlertDialog.Builder createBackupAlarmDialog(DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        // Both buttons are always added here, even with null listeners, and no message is set.
        return new AlertDialog.Builder(context).setPositiveButton(R.string.yes, yes).setNegativeButton(R.string.no, no);
    }

    /* ---- login and logout ---- */
    public static AlertDialog createLoginDialog(Activity activity) {
        // Neither listener is given, so this is a single confirm button that only closes the
        // dialog.
        return builder(activity, R.string.dialog_login_busy, null, null).create();
    }

    /**
     * This one and the next two return the same busy-login dialog as createLoginDialog.
     */
    public static AlertDialog createBusyDialog(Activity activity) {
        return createLoginDialog(activity);
    }

    public static AlertDialog createLoginBlockedDialog(Activity activity) {
        return createLoginDialog(activity);
    }

    public static AlertDialog showLogoutDialog(Activity activity) {
        return createLoginDialog(activity);
    }

    public static AlertDialog showLoginRequiredDialog(Activity activity) {
        return builder(activity, R.string.dialog_login_required, null, null).create();
    }

    public static AlertDialog createDialog(Context context, int title, int message) {
        // The title is set on the builder before create(), on top of the one-button message
        // dialog.
        return builder(context, message, null, null).setTitle(title).create();
    }

    /** Logging out while uploads wait: stop them and log out? */
    public AlertDialog buildLogoutDialog(DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        // Turning a null no into NOTHING keeps the No button. Passing null on would leave only a
        // confirm button.
        return dialog(R.string.dialog_logout_waiting, yes, no == null ? NOTHING : no);
    }

    public AlertDialog showConfirm(DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        return buildLogoutDialog(yes, no);
    }

    public AlertDialog createLogoutConfirmDialog(DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        return buildLogoutDialog(yes, no);
    }

    public AlertDialog createConfirmDialog(DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        return buildLogoutDialog(yes, no);
    }

    /* ---- network ---- */
    public static AlertDialog createNetworkDialog(Activity activity) {
        return builder(activity, R.string.dialog_network_error, null, null).create();
    }

    public static AlertDialog showNetworkErrorDialog(Activity activity) {
        return createNetworkDialog(activity);
    }

    public AlertDialog createNetworkDialog(DialogInterface.OnClickListener retry, DialogInterface.OnClickListener cancel) {
        // Unlike buildLogoutDialog, a null cancel is passed as is, giving one confirm button that
        // runs retry.
        return dialog(R.string.dialog_network_error, retry, cancel);
    }

    /* ---- backup ---- */
    public AlertDialog createBackupDialog(DialogInterface.OnClickListener yes) {
        return question(R.string.dialog_backup_off_waiting, yes);
    }

    public AlertDialog showNDriveBackupDialog(DialogInterface.OnClickListener yes) {
        return createBackupDialog(yes);
    }

    public AlertDialog showConfirmDialog(String message, DialogInterface.OnClickListener yes) {
        // Takes the message as a ready string instead of a resource id, and always has yes and a
        // no-op no.
        return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.yes, yes)
                .setNegativeButton(R.string.no, NOTHING).create();
    }

    /** A failed upload: item 0 sends it again, item 1 deletes it. */
    public AlertDialog showItemMenuDialog(DialogInterface.OnClickListener listener) {
        // The listener's which argument is the tapped index in the backup_item_menu array.
        return new AlertDialog.Builder(context).setItems(R.array.backup_item_menu, listener).create();
    }

    public AlertDialog showSendConfirmDialog(DialogInterface.OnClickListener yes) {
        return question(R.string.dialog_send_confirm, yes);
    }

    public AlertDialog showWarningDialog() {
        // Both listeners are null, so the result is a single confirm button that only closes the
        // dialog.
        return dialog(R.string.dialog_send_busy, null, null);
    }

    public AlertDialog showUploadingNotice(DialogInterface.OnClickListener ok) {
        // With no negative the dialog shows only a confirm button, which runs ok.
        return dialog(R.string.dialog_uploading_notice, ok, null);
    }

    /* ---- files and settings ---- */
    public AlertDialog showDeleteConfirm(DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        // A null no here drops the No button, since dialog() does not substitute NOTHING.
        return dialog(R.string.dialog_delete_confirm, yes, no);
    }

    public AlertDialog showGpsDialog(DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        return dialog(R.string.dialog_gps_off, yes, no);
    }

    public AlertDialog showSingleChoiceDialog(String[] items, int selected, DialogInterface.OnClickListener listener) {
        // The platform treats a selected value of -1 as no item checked. The listener gets the
        // tapped index.
        return new AlertDialog.Builder(context).setSingleChoiceItems(items, selected, listener).create();
    }

    /** Without a listener of its own, yes puts a camera shortcut on the home screen. */
    public AlertDialog showShortcutDialog(DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        // A null yes is replaced by a listener that asks the launcher for a home-screen shortcut.
        // A null no becomes NOTHING, so both buttons always appear.
        return dialog(R.string.dialog_shortcut, yes != null ? yes : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The shortcut opens CameraActivity with ACTION_MAIN, as a launcher icon would.
                Intent launch = new Intent(context, CameraActivity.class).setAction(Intent.ACTION_MAIN);
                // The request goes out as the launcher's INSTALL_SHORTCUT broadcast, carrying the
                // launch intent, the app name and the icon resource.
                Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                        .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch)
                        .putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name))
                        .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
                context.sendBroadcast(install);
            }
        }, no != null ? no : NOTHING);
    }

    /** Another app is needed and is not installed. */
    public static AlertDialog create(Activity activity) {
        // This is a static overload of create(); the instance create() with no arguments builds a
        // GuideDialog instead.
        return builder(activity, R.string.dialog_app_not_installed, null, null).create();
    }
}
