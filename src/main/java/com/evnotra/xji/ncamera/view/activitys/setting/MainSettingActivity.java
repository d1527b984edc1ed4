/*
 * Settings screen for a camera app. It shows stored camera, shooting and account settings as
 * checkboxes and labels, and writes each user change back through the shared settings object; many
 * handlers also send a click-log key through DataManager. onResume binds the background NCService
 * and refreshes the views from storage, and onPause unbinds. The service proxy obtained on
 * connection is used to stop or clear pending drive backups. Login and logout broadcasts, received
 * between onStart and onStop, re-run the account and auto-login view updates. The backup-folder
 * chooser uses managed dialogs: a progress dialog starts a loader whose handler message replaces
 * it with the folder list dialog or an error toast.
 */
package com.evnotra.xji.ncamera.view.activitys.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.CameraManager;
import com.nhn.android.device.camera.CameraParameterKeys;
import com.nhn.android.device.camera.media.CameraCompat;
import com.nhn.android.naver.login.LoginAccountManager;
import com.nhn.android.navernotice.NaverNoticeArchiveActivity;
import com.nhn.android.navernotice.NaverNoticeData;
import com.nhn.android.navernotice.NoticeManager;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginCallback;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginEventReceiver;
import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.common.util.NetworkHelper;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.ndrive.Credential;
import com.evnotra.xji.ncamera.ndrive.LoginErrorHandler;
import com.evnotra.xji.ncamera.view.dialog.DialogHelper;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;
import com.evnotra.xji.ncamera.view.activitys.InAppBrowser;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CameraHelper2;
import com.evnotra.xji.ncamera.view.activitys.setting.adapter.FolderListAdapter;
import com.evnotra.xji.ncamera.webdav.response.FolderItem;
import com.obbevia.service.NCService;
import com.obbevia.service.NCServiceBinder;
import com.obbevia.service.NCServiceBinderStub;
import com.obbevia.service.NCServiceProxy2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainSettingActivity extends BaseActivity {

    /**
     * Log tag for the debug calls in this class.
     */
    static final String TAG = MainSettingActivity.class.getSimpleName();

    /**
     * Indeterminate progress dialog built for dialog id 601. It stays on screen while the folder
     * list loader runs and is dismissed by folderListHandler.
     */
    ProgressDialog progressDialog;

    /**
     * Builds the single-choice, GPS, backup and shortcut dialogs. It is created in onCreate,
     * before any click handler can run.
     */
    protected DialogHelper dialogs;
    /**
     * Sizes offered by the picture-size dialog. It is a field because the dialog's click listener
     * indexes into it after onClickPictureSize has returned, and onDestroy clears it.
     */
    protected List<Camera.Size> pictureSizes;
    /**
     * Refreshes the drive session, or logs in and shows an error dialog. Auto-save or folder
     * selection is switched on only when its check passes.
     */
    LoginErrorHandler driveAgreement;
    /**
     * Folder list dialog built for id 600. onPrepareDialog attaches the dismiss listener that
     * discards it.
     */
    Dialog folderDialog;

    /**
     * Loader created anew each time dialog 601 is prepared. It reports back through
     * folderListHandler.
     */
    FolderListLoader folderLoader;

    /**
     * Working brightness while the brightness dialog is open. -1 means follow the device;
     * otherwise it is a percentage from 10 upward. It is persisted only by the dialog's positive
     * button.
     */
    int brightness;

    /**
     * Matches the logout broadcast. It is registered in onStart together with loginFilter on the
     * same receiver.
     */
    private IntentFilter logoutFilter;
    /**
     * Matches the login broadcast. It is routed to the same loginReceiver as logoutFilter.
     */
    private IntentFilter loginFilter;

    /**
     * One receiver registered under both filters. The single unregisterReceiver call in onStop
     * removes both registrations, because Android drops every filter of a receiver at once.
     */
    private LoginEventReceiver loginReceiver;

    /**
     * Proxy to the background service, assigned in onServiceConnected. Before the first connection
     * made after onResume binds, it is null.
     */
    NCServiceBinder serviceBinder;

    /**
     * Target for loginReceiver. Any login-state change repaints the account label and re-evaluates
     * which login and backup controls are enabled.
     */
    LoginCallback loginListener = new LoginCallback() {

        @Override
        public void onLoginStateChanged() {
            updateAccountViews();
            updateAutoLoginViews();
        }

        // On logout, pending drive backups are stopped and cleared through the service proxy. The
        // backup folder is then reset to the default path, so a later login starts from that
        // folder.
        @Override
        public void onLoggedOut() {
            try {
                serviceBinder.stopNDriveBackupsAndClear();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            AppConstants.setBackupFolder("/NaverCamera/");
        }
    };

    /**
     * Folder entries read by the id 600 dialog when it is built. Each entry supplies an href,
     * compared against the saved backup folder, and a shared-info property.
     */
    List<FolderItem> folderItems = new ArrayList<FolderItem>();

    /**
     * Inflates the layout and, outside the Korean locale, hides the account, backup, camera-help,
     * help, inquiry and notice rows. It then prepares the dialog helper, the drive checker and the
     * broadcast filters; receiver registration waits until onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_navercamera);

        if(!AppUtils.isKoreanLocale(this)) {
            findViewById(R.id.login_title_view).setVisibility(View.GONE);
            findViewById(R.id.naver_account).setVisibility(View.GONE);
            findViewById(R.id.naver_account_seperate).setVisibility(View.GONE);

            findViewById(R.id.nc_setting_auto_login_layout).setVisibility(View.GONE);
            findViewById(R.id.ndrive_auto_backup_title_view).setVisibility(View.GONE);
            findViewById(R.id.nc_setting_ndrive_auto_backup).setVisibility(View.GONE);
            findViewById(R.id.ndrive_auto_backup_seperate).setVisibility(View.GONE);
            findViewById(R.id.auto_save_env).setVisibility(View.GONE);
            findViewById(R.id.auto_save_env_seperate).setVisibility(View.GONE);
            findViewById(R.id.ndrive_backup_folder_env).setVisibility(View.GONE);

            findViewById(R.id.camera_help_view).setVisibility(View.GONE);

            findViewById(R.id.service_help).setVisibility(View.GONE);
            findViewById(R.id.service_help_seperate).setVisibility(View.GONE);
            findViewById(R.id.service_inquiry).setVisibility(View.GONE);
            findViewById(R.id.service_inquiry_seperate).setVisibility(View.GONE);
            findViewById(R.id.announcement_view).setVisibility(View.GONE);
        }

        // The helpers are created after setContentView because they take this activity as their
        // context for later dialogs.
        dialogs = new DialogHelper(this);
        driveAgreement = new LoginErrorHandler(this);

        logoutFilter = new IntentFilter("com.evnotra.xji.ncamera.login.action.LOGOUTED");
        loginFilter = new IntentFilter("com.evnotra.xji.ncamera.login.action.LOGINED");
        loginReceiver = new LoginEventReceiver();

    }

    /**
     * The listener is attached before registration, so a broadcast delivered right after
     * registering already reaches loginListener.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loginReceiver.setListener(loginListener);
        registerReceiver(loginReceiver, logoutFilter);
        registerReceiver(loginReceiver, loginFilter);
    }

    /**
     * Binds the service, then repaints every setting row from stored values. Changes made on other
     * screens, such as the storage path or the notice flag, appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, NCService.class);
        // The binding lasts only while the screen is resumed. serviceBound records whether onPause
        // must unbind.
        serviceBound = this.bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        ((CheckBox) findViewById(R.id.nc_setting_grid_guide_confirm)).setChecked(settings.getCameraSettings().isGridGuideOn());
        ((CheckBox) findViewById(R.id.nc_setting_shoot_confirm)).setChecked(settings.getShootSettings().isShootConfirm());
        ((CheckBox) findViewById(R.id.nc_setting_shoot_gotofilter)).setChecked(settings.getShootSettings().isGoToFilter());
        ((CheckBox) findViewById(R.id.nc_setting_shoot_gps)).setChecked(settings.getShootSettings().isGpsEnabled());
        ((CheckBox) findViewById(R.id.nc_setting_naver_auto_login)).setChecked(settings.getAccountSettings().isAutoLoginEnabled());

        String s;

        // The auto-save comment names the networks a backup may use: the two-network label when
        // mobile data is allowed, Wi-Fi alone otherwise. The resource string supplies the
        // surrounding sentence through a format placeholder.
        if (settings.getShootSettings().isMobileDataAllowed()) {
        	s = "이동통신망/Wi-Fi";
        } else {
            s = "Wi-Fi";
        }

        s = String.format(getResources().getString(R.string.nc_setting_ndrive_auto_save_setting_comment), s);
        ((TextView) findViewById(R.id.nc_setting_ndrive_auto_save_setting_comment)).setText(s);

        // The self-shooting row is set visible only when the device reports more than one camera;
        // otherwise its visibility is left as the layout defines it.
        if (CameraDevice.getNumberOfCameras() > 1) {
            ((LinearLayout) findViewById(R.id.nc_setting_self_layout)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.nc_setting_self_divider)).setVisibility(View.VISIBLE);
            ((CheckBox) findViewById(R.id.nc_setting_self_shooting_confirm)).setChecked(settings.getCameraSettings().isSelfShootingOn());
        }

        // The box shows checked only when the stored flag is on and DataManager is ready. A
        // logged-out state therefore displays it unchecked without changing the stored flag.
        boolean on = settings.getShootSettings().isNDriveAutoSave() && DataManager.isReady();
        ((CheckBox) findViewById(R.id.nc_setting_ndrive_auto_save)).setChecked(on);

        updateAccountViews();
        updateAutoLoginViews();

        // Time of the last recorded notice, read from the notice library.
        long lastTime = NoticeManager.getNoticeTime(this);

        Date date = new Date(lastTime);
        SimpleDateFormat sdfNow = new SimpleDateFormat("y/M/d");

        // A stored time of 0 means no notice is recorded, so the label is blank rather than
        // showing the epoch date. Otherwise the pattern y/M/d prints month and day without zero
        // padding.
        if(lastTime == 0) {
            s = "";
        } else {
            s = String.format(getResources().getString(R.string.nc_setting_pg_notification_comment), sdfNow.format(date));
        }

        ((TextView) findViewById(R.id.nc_setting_pg_notification)).setText(Html.fromHtml(s));

        ImageView icon = (ImageView) findViewById(R.id.notice_new_icon);
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
        // the badge toggles.
        if (settings.getShootSettings().hasNewNotice()) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }

        updatePgInfo();

        // The storage row is shown unconditionally and labelled with the directory CameraHelper2
        // reports for getSaveDirectory(false).
        View optionStorage = findViewById(R.id.layout_nc_setting_enable_save_to_micro_sd);
        optionStorage.setVisibility(View.VISIBLE);
        String saveDir = CameraHelper2.getSaveDirectory(false);
        TextView directory = (TextView) findViewById(R.id.text_nc_setting_enable_save);
        directory.setText(saveDir);
    }

    /**
     * Shows the installed version beside the newest version announced by the notice library. The
     * newest value falls back to the installed one when there is no notice, when the notice
     * version is empty, or when it compares lower.
     */
    private void updatePgInfo() {
        TextView text = (TextView) findViewById(R.id.nc_setting_pg_info);

        String currentVer = "";
        String newVer = "";
        try {
            PackageInfo info = MainSettingActivity.this.getPackageManager().getPackageInfo(MainSettingActivity.this.getPackageName(), 0);
            currentVer = info.versionName;

            NaverNoticeData notice = NoticeManager.getNewestNotice(this);
            // With no notice, both columns show the installed version.
            if (notice == null) {
                Logger.debug(TAG, "notice newversion is null");
                newVer = currentVer;
            } else {
                newVer = notice.getVersion();
            }

            // An empty notice version is treated like a missing notice.
            if(newVer.equalsIgnoreCase("")) {
                Logger.debug(TAG, "notice newversion is a empty string");
                newVer = currentVer;
            } else {
                // Each dot-separated part is zero-padded to two digits and the results are joined,
                // so versions compare as plain integers.
                if (!newVer.equals(currentVer)) {

                    String[] newNumbers = newVer.split("\\.");
                    String newComp = "";
                    int tempNum = 0;
                    for (int i = 0; i < newNumbers.length; i++) {
                        tempNum = Integer.parseInt(newNumbers[i]);
                        newComp = newComp + String.format("%02d", tempNum);
                    }
                    String[] currentNumbers = currentVer.split("\\.");
                    String currentComp = "";
                    tempNum = 0;
                    for (int i = 0; i < currentNumbers.length; i++) {
                        tempNum = Integer.parseInt(currentNumbers[i]);
                        currentComp = currentComp + String.format("%02d", tempNum);
                    }
                    // Only a strictly lower notice version is replaced. Example: installed 1.10.2
                    // becomes 011002 = 11002 and notice 1.9.5 becomes 010905 = 10905, so the
                    // notice value is replaced by 1.10.2. A part of 100 or more gives three
                    // digits. A result beyond int range makes parseInt throw, the catch below
                    // takes it, and newVer keeps the notice's version.
                    if (Integer.parseInt(newComp) < Integer.parseInt(currentComp)) {
                        newVer = currentVer;
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The resource string takes the installed version first and the newest second. Its result
        // is parsed with Html.fromHtml, so markup in the resource renders.
        String s = String.format(getResources().getString(R.string.nc_setting_pg_info_comment), currentVer, newVer);
        text.setText(Html.fromHtml(s));
    }

    /**
     * When DataManager is ready the label shows the stored account name in opaque green; otherwise
     * it shows the sign-in hint in opaque grey.
     */
    void updateAccountViews() {
        String id;
        int color;
        TextView textAccount = (TextView) findViewById(R.id.nc_setting_naver_account_comment);

        if (DataManager.isReady()) {
            id = settings.getAccountSettings().getAccountName();
            color = 0xFF32A800;
        } else {
            id = getResources().getString(R.string.nc_setting_naver_account_comment);
            color = 0xFF909090;
        }

        textAccount.setTextColor(color);
        textAccount.setText(id);

    }

    /**
     * Sets the enabled state and text colours of the auto-login and drive-backup controls.
     * Everything is disabled with a half-transparent dark colour while DataManager is not ready.
     * Once ready, the backup controls are enabled, and auto-login is enabled unless the login type
     * is SimpleLogin.
     */
    void updateAutoLoginViews() {

        LinearLayout autoLoginLayout = (LinearLayout) findViewById(R.id.nc_setting_auto_login_layout);

        TextView autoLoginText = (TextView) findViewById(R.id.nc_setting_naver_auto_login_text);
        CheckBox autoLogin = (CheckBox) findViewById(R.id.nc_setting_naver_auto_login);

        findViewById(R.id.nc_setting_ndrive_auto_backup);

        CheckBox autoSave = (CheckBox) findViewById(R.id.nc_setting_ndrive_auto_save);
        findViewById(R.id.nc_setting_auto_backup_label);
        LinearLayout autoSaveEnv = (LinearLayout) findViewById(R.id.auto_save_env);
        TextView autoSaveEnvTitle = (TextView) findViewById(R.id.nc_setting_auto_backup_env_label);
        TextView autoSaveCpmment = (TextView) findViewById(R.id.nc_setting_ndrive_auto_save_setting_comment);
        LinearLayout backupFolderEnv = (LinearLayout) findViewById(R.id.ndrive_backup_folder_env);
        TextView backupFolderLabel = (TextView) findViewById(R.id.nc_setting_backup_folder_label);
        TextView backupFolderName = (TextView) findViewById(R.id.nc_setting_backup_folder_name);
        TextView autoLoginCommentText = (TextView) findViewById(R.id.nc_setting_auto_save_comment_text);
        // The folder name is filled before branching, so it appears in both the enabled and the
        // disabled look.
        backupFolderName.setText(AppConstants.getBackupFolderName());

        if (!DataManager.isReady()) {
            // Half-transparent dark text marks a disabled row in this screen; the enabled branch
            // uses opaque colours instead.
            int color = 0x88010101;
            autoLoginText.setTextColor(color);
            autoLoginLayout.setEnabled(false);
            autoLogin.setEnabled(false);
            autoLoginCommentText.setVisibility(View.GONE);

            autoSave.setEnabled(false);
            autoSaveEnv.setEnabled(false);
            autoSaveEnvTitle.setTextColor(color);
            autoSaveCpmment.setTextColor(color);
            backupFolderEnv.setEnabled(false);
            backupFolderLabel.setTextColor(color);
            backupFolderName.setTextColor(color);
        } else {

            // A SimpleLogin account cannot toggle auto-login. The row is greyed and an explanatory
            // comment is shown, while the backup controls below are still enabled.
            if (((Controller) getApplicationContext()).loginAccountManager.getLoginType() == LoginAccountManager.LoginType.SimpleLogin) {
                int color = 0x88010101;
                autoLoginText.setTextColor(color);
                autoLoginLayout.setEnabled(false);
                autoLogin.setEnabled(false);
                autoLoginCommentText.setVisibility(View.VISIBLE);
            } else {
            	autoLoginText.setTextColor(0xFF010101);
                autoLoginLayout.setEnabled(true);
                autoLogin.setEnabled(true);
                autoLoginCommentText.setVisibility(View.GONE);
            }

            autoSave.setEnabled(true);
            autoSaveEnv.setEnabled(true);
            autoSaveEnvTitle.setTextColor(0xFF010101);
            autoSaveCpmment.setTextColor(0xFF32A800);
            backupFolderEnv.setEnabled(true);
            backupFolderLabel.setTextColor(0xFF010101);
            backupFolderName.setTextColor(0xFF009000);
        }
    }

    /**
     * Undoes the bind from onResume. Each onResume binds again, so bind and unbind stay paired.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (serviceBound) {
            // An exception from unbinding is only logged. serviceBound is cleared either way, so
            // onPause does not try the same unbind twice.
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            serviceBound = false;
        }
    }

    /**
     * Clears the listener and unregisters, mirroring onStart; a broadcast is no longer delivered
     * to this stopped screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        loginReceiver.setListener(null);
        unregisterReceiver(loginReceiver);
    }

    /**
     * Drops the size list kept for the picture-size dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (pictureSizes != null) {
            pictureSizes.clear();
            pictureSizes = null;
        }
    }

    /**
     * Builds a single-choice list of picture sizes, preselecting the one closest in area to the
     * stored target rectangle. The camera device is opened here and released once the dialog is
     * shown.
     */
    public void onClickPictureSize(View view) {
        CameraDevice device = CameraManager.getDevice();
        device.setParameterKey(CameraParameterKeys.PICTURE_SIZE);

        // Only sizes above the library's minimum area are offered.
        pictureSizes = CameraCompat.getSizesAboveMinArea(device);

        final String[] items = new String[pictureSizes.size()];
        int selection = 0;

        Rect target = settings.getCameraSettings().getTargetRect();
        // The closest size is found by pixel area, e.g. a 2048 x 1536 target looks for an area
        // near 3,145,728.
        Camera.Size selected = CameraCompat.findClosestSize(target.width() * target.height(), device);
        boolean found = false;

        Logger.debug(TAG, "targetSize = " + target.width() + ", " + target.height());

        // Sorting comes before labelling, so items[] and the listener's pictureSizes.get(which)
        // refer to the same order.
        CameraCompat.sortSizesByArea(pictureSizes);

        int i = 0;
        for (Camera.Size size : pictureSizes) {
            // The label rounds megapixels by adding 0.05 before %.1f. Example: 2048 x 1536 =
            // 3.145728 M, plus 0.05 = 3.195728, shown as (3.2M) 2048 x 1536.
            items[i] = String.format("(%.1fM) %d x %d",
                    size.width * size.height / (1000.0f * 1000.0f) + 0.05f,
                    size.width, size.height);

            // selection counts the entries before the first one equal to the closest size; once
            // found is set, the count stops.
            if (size.equals(selected)) {
                found = true;
            } else if (!found) {
                ++selection;
            }
            i++;
        }

        DataManager.getInstance().sendClick("set.picsize");
        dialogs.showSingleChoiceDialog(items, selection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen size is stored as the new picture size and logged with a key derived
                // from its megapixels.
                Camera.Size selected = pictureSizes.get(which);
                settings.getCameraSettings().setPictureSize(selected.width, selected.height);
                String logMsg = "set.picsize";
                // formatted with a fixed locale so the decimal point always parses
                Double tempMega = Double.parseDouble(String.format(Locale.US, "%.1f",(selected.width * selected.height) / (1000.0f * 1000.0f) + 0.05f));
                // Example: 3.2 megapixels times 10 gives 32, so the click key becomes
                // set.picsize32.
                logMsg = logMsg+ Integer.toString((int)(tempMega * 10));

                DataManager.getInstance().sendClick(logMsg);
                Logger.debug(TAG, "selected item = " + which + " size = " + selected.width + ", " + selected.height);
                dialog.cancel();
            }
        }).show();

        // Releasing here is possible because the click listener uses only pictureSizes and
        // settings, not the device.
        device.release();
    }

    /**
     * Opens a dialog with a device-brightness checkbox and a slider. Every change is applied to
     * the window at once; the positive button stores the working value, and the negative button
     * re-applies the stored one.
     */
    public void onClickDisplayBrightness(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        int storedBrightness = settings.getShootSettings().getBrightness();
        brightness = storedBrightness;

        final LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.dialog_brightness, null);
        final CheckBox deviceBrightness = (CheckBox) layout.findViewById(R.id.chkUseDeviceBrightness);
        final SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekbar_brightness);

        // A negative stored value means device brightness: the box is checked and the slider
        // hidden. Otherwise the slider starts at stored minus 10, e.g. 50 gives progress 40.
        if (storedBrightness < 0) {
            deviceBrightness.setChecked(true);
            seekbar.setVisibility(View.GONE);
        } else {
            seekbar.setProgress(storedBrightness - 10);
        }

        deviceBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeekBar seekbar = (SeekBar) layout.findViewById(R.id.seekbar_brightness);

                // Checking the box switches to device brightness (-1) and restores
                // originalBrightness. Unchecking resumes from the slider, e.g. progress 40 gives
                // 50 and a window level of 0.5.
                if (((CheckBox) v).isChecked()) {
                    brightness = -1;
                    seekbar.setVisibility(View.GONE);
                    setScreenBrightness(originalBrightness);
                } else {
                    brightness = seekbar.getProgress() + 10;
                    seekbar.setVisibility(View.VISIBLE);
                    setScreenBrightness(brightness / 100.0f);
                }
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress p maps to brightness p + 10, so the lowest slider position still gives
                // 10 percent. For example, 0 gives a window level of 0.10.
                brightness = seekBar.getProgress() + 10;
                setScreenBrightness(brightness / 100.0f);
            }
        });

        builder.setView(layout).setTitle(R.string.dialog_setting_brightness_title).setPositiveButton(R.string.dialog_setting_brightness_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only here does the working brightness reach storage.
                settings.getShootSettings().setBrightness(brightness);
            }
        }).setNegativeButton(R.string.dialog_setting_brightness_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the stored value rather than the working field, so the window returns to
                // the level saved before the dialog opened.
                int brightness = settings.getShootSettings().getBrightness();
                if (brightness < -1) {
                    setScreenBrightness(originalBrightness);
                } else {
                    setScreenBrightness(brightness / 100.0f);
                }
            }
        });

        builder.show();

        DataManager.getInstance().sendClick("set.bri");
    }

    /**
     * The checkbox has already toggled itself, so its state is stored as is; no click key is sent.
     */
    public void onClickTimer(View view) {
        boolean on;

        on = ((CheckBox) view).isChecked();
        settings.getShootSettings().setTimerEnabled(on);
    }

    /**
     * Called from the row or from its checkbox. A row click toggles the checkbox by hand because
     * the click lands on the container; a checkbox click reads the state it already switched to.
     */
    public void onClickShootConfirm(View view) {
        boolean on;

        if (view instanceof LinearLayout) {
            CheckBox checker = (CheckBox) findViewById(R.id.nc_setting_shoot_confirm);
            on = !checker.isChecked();
            settings.getShootSettings().setShootConfirm(on);
            checker.setChecked(on);
        } else {
            on = ((CheckBox) view).isChecked();
            settings.getShootSettings().setShootConfirm(on);
        }

        // Shoot confirmation and go-to-filter are kept exclusive: turning this on unchecks and
        // clears go-to-filter.
        if (on) {
            CheckBox checker = (CheckBox) findViewById(R.id.nc_setting_shoot_gotofilter);
            if (checker.isChecked()) {
                checker.setChecked(false);
                settings.getShootSettings().setGoToFilter(false);
            }
        }

        if (on) {
            DataManager.getInstance().sendClick("set.preon");
        } else {
            DataManager.getInstance().sendClick("set.preoff");
        }
    }

    /**
     * Mirror of onClickShootConfirm. Turning go-to-filter on clears shoot confirmation, and no
     * click key is sent.
     */
    public void onClickGoToFilter(View view) {
        boolean on;

        if (view instanceof LinearLayout) {
            CheckBox checker = (CheckBox) findViewById(R.id.nc_setting_shoot_gotofilter);
            on = !checker.isChecked();
            settings.getShootSettings().setGoToFilter(on);
            checker.setChecked(on);
        } else {
            on = ((CheckBox) view).isChecked();
            settings.getShootSettings().setGoToFilter(on);
        }

        if (on) {
            CheckBox checker = (CheckBox) findViewById(R.id.nc_setting_shoot_confirm);
            if (checker.isChecked()) {
                checker.setChecked(false);
                settings.getShootSettings().setShootConfirm(false);
            }
        }
    }

    public void onClickGridGuideConfirm(View view) {
        boolean on;

        if (view instanceof LinearLayout) {
            // The checkbox is looked up inside the clicked row rather than across the whole
            // activity.
            CheckBox checker = (CheckBox) view.findViewById(R.id.nc_setting_grid_guide_confirm);
            on = !checker.isChecked();
            settings.getCameraSettings().setGridGuideOn(on);
            checker.setChecked(on);
        } else {
            on = ((CheckBox) view).isChecked();
            settings.getCameraSettings().setGridGuideOn(on);
        }

        if (on) {
            DataManager.getInstance().sendClick("set.gridon");
        } else {
            DataManager.getInstance().sendClick("set.gridoff");
        }
    }

    /**
     * Same row-or-checkbox toggle pattern for self-shooting. The row exists only on devices with
     * more than one camera.
     */
    public void onClickSelfShootingConfirm(View view) {
        boolean on;

        if (view instanceof LinearLayout) {
            CheckBox checker = (CheckBox) findViewById(R.id.nc_setting_self_shooting_confirm);
            on = !checker.isChecked();
            settings.getCameraSettings().setSelfShootingOn(on);
            checker.setChecked(on);
        } else {
            on = ((CheckBox) view).isChecked();
            settings.getCameraSettings().setSelfShootingOn(on);
        }

        if (on) {
            DataManager.getInstance().sendClick("set.selfon");
        } else {
            DataManager.getInstance().sendClick("set.selfoff");
        }
    }

    /**
     * Toggles location tagging. Turning it on while the GPS provider is off opens a dialog instead
     * of saving, and the stored GPS flag is left unchanged on that path.
     */
    public void onClickUseGPS(View view) {
        boolean on;

        if (view instanceof LinearLayout) {
            CheckBox check = (CheckBox) findViewById(R.id.nc_setting_shoot_gps);
            on = !check.isChecked();
            check.setChecked(on);
        } else {
            on = ((CheckBox) view).isChecked();
        }

        LocationManager locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The dialog appears only when enabling; disabling never needs the provider.
        if (!locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) && on) {
            dialogs.showGpsDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive choice opens the system location settings; the checkbox stays
                    // checked.
                    Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(gpsOptionsIntent);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((CheckBox) findViewById(R.id.nc_setting_shoot_gps)).setChecked(false);
                    settings.getShootSettings().clearLocationInfo();
                    settings.getShootSettings().setLocationTagging(false);
                }
            }).show();
        } else {
            settings.getShootSettings().setGpsEnabled(on);

            if (on) {
                DataManager.getInstance().sendClick("set.locon");
            } else {
                // Turning off also wipes stored location info and disables tagging, so no old
                // coordinates remain.
                DataManager.getInstance().sendClick("set.locoff");
                settings.getShootSettings().clearLocationInfo();
                settings.getShootSettings().setLocationTagging(on);
            }
        }
    }

    /**
     * Opens the storage picker, passing the current storage path in canonical form under the
     * CurrentPath extra.
     */
    public void onClickEnableSaveToMicroSDCard(View view) {
        // 저장위치 지정 클릭
        DataManager.getInstance().sendClick("set.path");
        Intent i = new Intent(this, StorageFileListActivity.class);
        i.putExtra("CurrentPath", CameraHelper2.getCanonicalPathOrEmpty(settings.getShootSettings().getStoragePath()));
        startActivity(i);
    }

    /**
     * A logged-in user gets the logout dialog. A ready but not logged-in state opens simple-login
     * info. Otherwise the network is checked before starting the login flow with 600.
     */
    public void onClickNaverAccount(View view) {
        DataManager.getInstance().sendClick("set.id");

        if (settings.getAccountSettings().isLoggedIn()) {
            Dialog dlg = DialogHelper.showLogoutDialog(this);
            dlg.show();

        } else {
            if (DataManager.isReady()) {
                Controller.startSimpleLoginInfo(this);
            } else {
                NetworkHelper helper = NetworkHelper.getInstance(this);
                if (!helper.isNetworkAvailable()) {
                    Dialog dlg = DialogHelper.showNetworkErrorDialog(this);
                    dlg.show();
                } else {
                    Controller controller = (Controller) getApplicationContext();
                    controller.startLoginFlow(this, 600);
                }
            }
        }
    }

    /**
     * Handles results from login (3, 4), logout (5), the drive agreement (5000) and the notice
     * archive (2). The drive auto-save checkbox and stored flag are updated to match the outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CheckBox ndriveAutoSave = (CheckBox) findViewById(R.id.nc_setting_ndrive_auto_save);
        // A successful login returns ndrive_mode, which defaults to 600 when absent. Only 601
        // re-checks the drive session and sets auto-save from that result; 600 leaves auto-save
        // untouched.
        if (requestCode == 4 || requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Logger.debug("login1", "MainSettingActivity login ok");
                int ndriveMode = data.getIntExtra("ndrive_mode", 600);
                if (ndriveMode == 601) {
                    if (driveAgreement.refreshSession()) {
                        settings.getShootSettings().setNDriveAutoSave(true);
                        ndriveAutoSave.setChecked(true);
                    } else {
                        settings.getShootSettings().setNDriveAutoSave(false);
                        ndriveAutoSave.setChecked(false);
                    }
                }
            } else {

                // Any non-OK login result turns auto-save off in both storage and the checkbox.
                settings.getShootSettings().setNDriveAutoSave(false);
                ndriveAutoSave.setChecked(false);
                Logger.debug("login1", "MainSettingActivity login not ok");
            }
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                Logger.debug("login1", "MainSettingActivity logout ok");
            } else {
                Logger.debug("login1", "MainSettingActivity logout not ok");
            }
        } else if (requestCode == 5000) {
            Logger.debug("login1", "MainSettingActivity OnActivityResult");
            if (resultCode == RESULT_OK) {
                Logger.debug("login1", "MainSettingActivity confirm_ndrive_argreement result ok");
                // An accepted agreement turns auto-save on only if the session refresh also
                // succeeds.
                if (driveAgreement.refreshSession()) {
                    settings.getShootSettings().setNDriveAutoSave(true);
                    ndriveAutoSave.setChecked(true);
                } else {
                    settings.getShootSettings().setNDriveAutoSave(false);
                    ndriveAutoSave.setChecked(false);
                }
            } else {
                settings.getShootSettings().setNDriveAutoSave(false);
                ndriveAutoSave.setChecked(false);
                Logger.debug("login1", "MainSettingActivity confirm_ndrive_argreement result not ok");
            }
        } else if (requestCode == 2) {
            // Returning from the notice archive clears the new-notice flag, so the next onResume
            // hides the badge.
            settings.getShootSettings().setNewNotice(false);
        }
    }

    /**
     * Toggles auto-login from the row or the checkbox. A row click while DataManager is not ready
     * leaves on false, so auto-login is then stored as off.
     */
    public void onClickAutoLogin(View view) {
        boolean on = false;

        if (view instanceof LinearLayout) {
            if (DataManager.isReady()) {
                CheckBox autoLogin = (CheckBox) view.findViewById(R.id.nc_setting_naver_auto_login);
                on = !autoLogin.isChecked();
                autoLogin.setChecked(on);

                if (on) {
                    DataManager.getInstance().sendClick("set.autoon");
                } else {
                    DataManager.getInstance().sendClick("set.autooff");
                }
            }
        } else {
            on = ((CheckBox) view).isChecked();

            if (on) {
                DataManager.getInstance().sendClick("set.autoon");
            } else {
                DataManager.getInstance().sendClick("set.autooff");
            }
        }

        // The value is written to both the settings store and the login account manager, keeping
        // the two in step.
        settings.getAccountSettings().setAutoLogin(on);
        ((Controller) getApplicationContext()).loginAccountManager.setAutoLogin(on);
    }

    /**
     * Requires a ready DataManager, otherwise it shows the login-required dialog. With uploads
     * still waiting, the box is held checked while a dialog asks whether to stop them. Without
     * waiting uploads it switches auto-save off, or on after a login check.
     */
    public void onClickNDriveAutoSave(View view) {
        if (!DataManager.isReady()) {
            Dialog dlg = DialogHelper.showLoginRequiredDialog(this);
            dlg.show();
        } else {

            final CheckBox ndriveAutoSave = (CheckBox) findViewById(R.id.nc_setting_ndrive_auto_save);

            // Number of waiting transfers in the download history for category 1.
            int waitFileCount = DownloadHistoryDb.getWaitCount(getContentResolver(), 1);
            if (waitFileCount > 0) {
                // Confirming this dialog turns auto-save off, logs it through the service, stops
                // and clears pending backups, and unchecks the box.
                Dialog dlg = dialogs.showNDriveBackupDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settings.getShootSettings().setNDriveAutoSave(false);
                        try {
                            serviceBinder.sendNClickRequest("set.nbackoff");
                            serviceBinder.stopNDriveBackupsAndClear();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        ndriveAutoSave.setChecked(false);
                    }
                });
                dlg.show();

                // Default checked status is true.
                ndriveAutoSave.setChecked(true);
                settings.getShootSettings().setNDriveAutoSave(true);
            } else {
                // Switching off needs no check.
                if (settings.getShootSettings().isNDriveAutoSave()) {
                    DataManager.getInstance().sendClick("set.nbackoff");
                    ndriveAutoSave.setChecked(false);

                    settings.getShootSettings().setNDriveAutoSave(false);
                } else {
                    if (DataManager.isReady()) {
                        // Auto-save turns on only if the login check passes; on failure the box
                        // stays unchecked.
                        if (driveAgreement.loginAndShowError()) {
                            ndriveAutoSave.setChecked(true);
                            DataManager.getInstance().sendClick("set.nbackon");
                        } else {
                            ndriveAutoSave.setChecked(false);
                            DataManager.getInstance().sendClick("set.nbackoff");
                        }
                    } else {
                        Controller controller = (Controller) getApplicationContext();
                        controller.startLoginFlow(this, 601);
                    }

                    // Whatever state the checkbox ends in is persisted. A failed check therefore
                    // stores auto-save as off.
                    settings.getShootSettings().setNDriveAutoSave(ndriveAutoSave.isChecked());
                }
            }
        }
    }

    /**
     * Opens auto-backup settings with request code 1. onActivityResult has no branch for 1, so the
     * return only re-runs onResume.
     */
    public void onClickAutoBackupSetting(View view) {
        DataManager.getInstance().sendClick("set.nbset");
        Intent intent = new Intent(this, AutoBackupSettingActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Builds managed dialog 600 (folder list) and 601 (loading progress); other ids go to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        switch (id) {
        case 600:
            Logger.debug("Dialog", "getFolderListDialog");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Entries in display order. The default backup folder is moved to the front, and
            // defaultIndex follows the saved folder through that move.
            final ArrayList<Credential> list = new ArrayList<Credential>(); // sharedinfo
            int defaultIndex = -1;
            String selectedFolder = AppConstants.getBackupFolder();
            // Trace with folderItems [A, default, B]. If B is saved, A and the default give
            // [default, A], then B lands at index 2. If A is saved, defaultIndex becomes 0 and
            // then 1 when the default is inserted in front.
            for (int i = 0; i < folderItems.size(); i++) {
                String temp = folderItems.get(i).getHref();
                boolean isShare = folderItems.get(i).getProp().getSharedinfo().equalsIgnoreCase("N") ? true : false;

                Logger.debug("folderlist", "foder: " + temp + " share: " + isShare);

                if (temp.equalsIgnoreCase(selectedFolder)) {
                    defaultIndex = i;
                }

                if (temp.equalsIgnoreCase("/NaverCamera/")) {
                    list.add(0, new Credential(AppConstants.getFolderDisplayName(temp), isShare));

                    if (selectedFolder.equalsIgnoreCase("/NaverCamera/")) {
                        defaultIndex = 0;
                    } else {
                        if (defaultIndex != -1) {
                            defaultIndex++;
                        }
                    }
                } else {
                    list.add(new Credential(AppConstants.getFolderDisplayName(temp), isShare));
                }
            }

            // If the saved folder is not in the list, the default folder is put first, saved as
            // the backup folder and preselected.
            if (defaultIndex == -1) {
                // selected folder not in the list: fall back to the default folder
                list.add(0, new Credential(AppConstants.getFolderDisplayName("/NaverCamera/"), false));
                AppConstants.setBackupFolder("/NaverCamera/");
                defaultIndex = 0;
            }

            // Labels mirror the list. When an entry's isAutoLogin() is true, the shared-folder
            // suffix is appended.
            final CharSequence[] sequences = new CharSequence[list.size()];
            for (int i = 0; i < sequences.length; i++) {
                if (list.get(i).isAutoLogin()) {
                    sequences[i] = new StringBuilder().append(list.get(i).getToken()).append(getResources().getString(R.string.shared_folder)).toString();

                } else {
                    sequences[i] = list.get(i).getToken();
                }
            }

            // Marks the preselected entry before the adapter is built from the list.
            list.get(defaultIndex).markConsumed();
            builder.setTitle(getResources().getString(R.string.backup_folderlist_dialog_title));
            // Picking an entry updates the folder label, saves that entry's token as the backup
            // folder and closes the dialog.
            builder.setSingleChoiceItems(new FolderListAdapter(this, list), defaultIndex, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((TextView) findViewById(R.id.nc_setting_backup_folder_name)).setText(sequences[which]);
                    AppConstants.saveBackupFolder(list.get(which).getToken());

                    dialog.dismiss();
                }
            });
            folderDialog = builder.create();
            dialog = folderDialog;
            break;

        case 601:
            // Indeterminate because the loader reports no progress, only success or failure.
            progressDialog = new ProgressDialog(this);

            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getResources().getString(R.string.backup_folder_progress_dialog));
            dialog = progressDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Runs on every showDialog, even when the dialog is cached, so work placed here repeats on
     * each show.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {

        switch (id) {
        case 600:
            folderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    Logger.debug("Dialog", "onDismiss");
                    // Removing the dialog on dismiss forces the next showDialog(600) to rebuild it
                    // from the current folderItems instead of reusing the cached instance.
                    removeDialog(600);
                }
            });
            break;

        case 601:
            // Each showing of the progress dialog starts a fresh loader, which answers through
            // folderListHandler.
            folderLoader = new FolderListLoader(this, folderListHandler);
            folderLoader.start();
            break;

        default:
            super.onPrepareDialog(id, dialog);
            break;
        }

    }

    /**
     * Receives the loader's outcome in msg.arg1. 0 swaps the progress dialog for the folder list;
     * 1 closes it and shows a network error toast; other values are ignored.
     */
    final Handler folderListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
            case 0:
                dismissDialog(601);
                showDialog(600);
                break;
            case 1:
                dismissDialog(601);
                Toast.makeText(MainSettingActivity.this, getResources().getString(R.string.backup_folder_network_error), Toast.LENGTH_LONG).show();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Folder selection opens only when DataManager is ready and the drive login check passes.
     * Otherwise nothing happens beyond what the checker itself shows.
     */
    public void onClickSelectNdriveFolder(View view) {
        if (DataManager.isReady()) {
            if (driveAgreement.loginAndShowError()) {
                showDialog(601);
                DataManager.getInstance().sendClick("set.nfolder");
            }
        }
    }

    /**
     * Shows the shortcut dialog with no listeners attached.
     */
    public void onClickAddShortcutOnScreen(View view) {
        DataManager.getInstance().sendClick("set.iconad");
        dialogs.showShortcutDialog(null, null).show();
    }

    public void onClickCameraHelp(View view) {
        Intent intent = new Intent(this.getApplicationContext(), CameraHelpActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing help screen in the task rather than
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Opens the help page in the in-app browser.
     */
    public void onClickHelp(View view) {
        DataManager.getInstance().sendClick("set.help");
        startActivity(InAppBrowser.createIntent(this, AppInitializer.getHelpUrl()));
    }

    /**
     * Opens the inquiry page in the in-app browser.
     */
    public void onClickInquiry(View view) {
        DataManager.getInstance().sendClick("set.report");
        startActivity(InAppBrowser.createIntent(this, AppInitializer.getInquiryUrl()));
    }

    /**
     * Started for result with request code 2, so the return clears the new-notice flag in
     * onActivityResult.
     */
    public void onClickPgNotification(View view) {
        DataManager.getInstance().sendClick("set.notic");
        Intent i = new Intent(this, NaverNoticeArchiveActivity.class);
        startActivityForResult(i, 2);
    }

    /**
     * Opens the information screen through the application controller, then asks the service to
     * terminate pending transactions.
     */
    public void onClickInformation(View view) {
        DataManager.getInstance().sendClick("set.pinfo");
        Controller controller = (Controller) getApplicationContext();
        controller.performAction(InformationActivity.class);
        try {
            serviceBinder.terminatePendingTransactions();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Opens the tips page in the in-app browser; no click key is sent.
     */
    public void onClickBtnTip(View v) {
    	startActivity(InAppBrowser.createIntent(this, AppInitializer.getTipUrl()));
    }

    /**
     * True between a successful bindService in onResume and the unbind in onPause.
     */
    private boolean serviceBound = false;

    /**
     * onServiceDisconnected only logs, so serviceBinder keeps its last proxy until the next
     * connection replaces it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug(TAG, "onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug(TAG, "onServiceConnected");
            // Wraps the raw binder in the stub interface, then in NCServiceProxy2 together with
            // this activity.
            NCServiceBinder remote = NCServiceBinderStub.asInterface(service);
            serviceBinder = new NCServiceProxy2(MainSettingActivity.this, remote);
        }
    };

}
