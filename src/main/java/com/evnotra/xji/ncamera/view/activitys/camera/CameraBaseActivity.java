/*
 * Base camera screen that ties the lifecycle, touch and key input, the shoot timer and the NDrive
 * backup status around hooks that do nothing here. onCreate binds NCService and passes itself to
 * h.d(); onStart registers the login broadcasts and looks up the widgets; onStarted builds the
 * bottom menus, applies the saved timer and starts orientation tracking, and onPause and onStop
 * release these. Touches, keys and menu choices go through updateLastTouchTime, which also arms
 * the double-back exit. A shot runs onClickShoot, then CaptureTimer, then onTimeout and shoot, and
 * setTimerDuration drives the countdown view. Backup state flows from settings, the login flag,
 * DataManager and the network into updateNDriveStatus, and service calls go through serviceBinder
 * only while it is connected.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.naver.login.LoginAccountManager;
import com.nhn.android.navernotice.NaverNoticeData;
import com.nhn.android.navernotice.j;
import com.nhn.android.navernotice.k;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginCallback;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginEventReceiver;
import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.config.AppConfig;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.tracking.ActivityStack;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.common.util.NetworkHelper;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.ndrive.LoginErrorHandler;
import com.obbevia.service.NCService;
import com.obbevia.service.NCServiceBinder;
import com.obbevia.service.NCServiceBinderStub;
import com.obbevia.service.NCServiceProxy2;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;
import com.evnotra.xji.ncamera.view.activitys.backuplist.BackupListViewActivity;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CameraHelper2;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CaptureTimer;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.ShutterController;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.TimerListener;
import com.evnotra.xji.ncamera.view.activitys.camera.guide.AlarmCallback;
import com.evnotra.xji.ncamera.view.activitys.camera.guide.AlarmGuide;
import com.evnotra.xji.ncamera.view.activitys.camera.guide.GuideCallback;
import com.evnotra.xji.ncamera.view.activitys.camera.guide.StorageGuide;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.NDriveStatusView;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.RotateImageAnimationView;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.ThumbnailView;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.ToastView;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.TouchMsgView;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.BackupMenuView;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.BottomNoticeView;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.MenuItemListener;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.OnHideListener;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.ShootModeListener;
import com.evnotra.xji.ncamera.view.activitys.preview.PreviewActivity;
import com.evnotra.xji.ncamera.view.activitys.setting.MainSettingActivity;
import com.evnotra.xji.ncamera.view.common.helper.HelperEventCallback;
import com.evnotra.xji.ncamera.view.common.helper.NCBroadcastListener;
import com.evnotra.xji.ncamera.view.common.helper.NCBroadcastReceiver;
import com.evnotra.xji.ncamera.view.common.widget.CameraMessageDialog;
import com.evnotra.xji.ncamera.view.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class CameraBaseActivity
        extends BaseActivity
        implements ScaleGestureDetector.OnScaleGestureListener,
        com.nhn.android.navernotice.i, j, k, GuideCallback, TimerListener,
        OnHideListener, ShootModeListener, NCBroadcastListener {

    static final String TAG = CameraBaseActivity.class.getSimpleName();
    /**
     * Read once when the class is loaded, so every instance shares this value and a camera
     * attached later is not counted.
     */
    protected static final int cameraType = com.nhn.android.device.camera.CameraDevice.getCameraCount();
    /**
     * Static, so the notice last shown by showMessage is shared by all instances and outlives a
     * recreated activity; it starts empty and onKeyUp resets it to empty on exit.
     */
    protected static String currentMessage = "";
    protected ThumbnailView thumbnailView;
    protected BackupMenuView backupMenu;
    protected BottomNoticeView noticeView;
    protected NDriveStatusView nDriveStatusView;
    /**
     * Milliseconds of the last user interaction, set by updateLastTouchTime and by onKeyUp;
     * onKeyUp measures its 3500 ms back-exit window from here.
     */
    protected long lastTouchTime;
    protected Uri outputUri;
    protected CameraMessageDialog messageDialog;
    protected DialogHelper dialogHelper;
    LoginErrorHandler accountChecker;
    BroadcastReceiver registeredReceiver;
    LoginAccountManager accountManager;
    private android.media.MediaPlayer mediaPlayer;
    private IntentFilter logoutFilter;
    private IntentFilter loginFilter;
    private LoginEventReceiver loginReceiver;
    /**
     * Set in onPause when another package's activity is on top; onResume then repeats the last
     * h.d() call from onCreate and clears the flag.
     */
    private boolean wasInBackground;
    /**
     * Finger span at the last applied zoom step; onScale measures movement from this baseline.
     */
    private float lastScaleSpan;
    private Animation timerAnimation;
    private ScaleGestureDetector scaleDetector;
    /**
     * Countdown length in milliseconds: setTimerDuration sets it from seconds, and onTick rounds
     * it down to whole seconds as time passes.
     */
    protected int timerMillis;
    protected NCBroadcastReceiver ncReceiver;
    protected RelativeLayout rootLayout;
    protected RotateImageAnimationView changeModeView;
    protected TouchMsgView touchMsgView;
    protected int toastStringId;
    protected ImageView focusingView;
    protected com.evnotra.xji.ncamera.view.activitys.camera.widget.TimerView timerView;
    protected com.evnotra.xji.ncamera.view.activitys.camera.widget.ShootButton shootButton;
    protected android.widget.ImageView shootModeButton;
    /**
     * Null here; onScale and onFlashModeSelected use it without a null check, so it must be set
     * before a pinch or a flash choice reaches them.
     */
    protected com.nhn.android.device.camera.CameraDevice cameraDevice = null;

    /**
     * Receives zoom steps from onScale and a reset from onScaleEnd; both calls are skipped while
     * it is null.
     */
    protected ShutterController zoomController = null;

    /**
     * Tracks whether the shoot options are on screen, so animateShootOptions only animates a real
     * change.
     */
    protected boolean shootOptsShown = true;

    /**
     * Flash mode names indexed by the position onFlashModeSelected receives; onPause empties the
     * list.
     */
    protected ArrayList<String> flashModes = new ArrayList<String>();


    protected int messageIndex = 0;


    protected OrientationEventListener orientationListener = null;


    protected int orientationOffset = 0;

    /**
     * Angles passed to onOrientationUpdate are 0, 90, 180 or 270, so -1 makes the first update
     * always apply.
     */
    protected int lastRotation = -1;

    /**
     * Quarter-turn index 0 to 3 last applied to the widgets.
     */
    protected int shootRotation = 0;
    protected int mediaType = 0;
    /**
     * Cleared by onSdCardChanged(false); onClickShoot does nothing while it is false.
     */
    protected boolean shootEnabled = true;
    /**
     * True after a first back press; a second back press within the window then exits.
     */
    protected boolean exitPending = false;
    protected boolean isStarted = true;
    /**
     * Set from the launching action or by enterShootRequest; while true there is no options menu,
     * no thumbnail load, and setControlsEnabled leaves the controls as they are.
     */
    protected boolean shootRequestMode = false;

    /**
     * Path of a file saved in this session; onClickThumbImage prefers it over the latest media,
     * and onStart and onStop reset it to null.
     */
    protected String savedFilePath = null;
    /**
     * Set by onActivityResult after a login that returned ndrive_mode 601; initBackupMenu consumes
     * it by running onClickNDriveStatus once.
     */
    private boolean pendingBackupToggle = false;

    /**
     * True only for a fixed landscape request; a sensor or unspecified orientation counts as not
     * landscape.
     */
    protected final boolean isLandscape() {
        return (this.getRequestedOrientation()
                == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Logger.debug( TAG, "broadcast camerabaseactivity onCreate()" );
        // Assumes the application object is a Controller; any other Application type throws
        // ClassCastException here.
        accountManager = ( (Controller) getApplicationContext() ).loginAccountManager;

        // Both filters feed the same loginReceiver, registered in onStart and unregistered in
        // onStop.
        logoutFilter = new IntentFilter( "com.evnotra.xji.ncamera.login.action.LOGOUTED" );
        loginFilter = new IntentFilter( "com.evnotra.xji.ncamera.login.action.LOGINED" );
        loginReceiver = new LoginEventReceiver();
        // Keeps the display on for as long as this window is shown, so the screen timeout does not
        // dim the preview.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        dialogHelper = new DialogHelper( this );
        toastView = new ToastView( this );

        // Used by onActivityResult through refreshSession and by onBackupToggled through
        // loginAndShowError.
        accountChecker = new LoginErrorHandler( this );

        // Records whether the bind succeeded so unbindNCService only unbinds a live binding;
        // serviceBinder itself is filled in later, asynchronously, by serviceConnection.
        serviceBound = bindService(new Intent( this, NCService.class),
                this.serviceConnection, Context.BIND_AUTO_CREATE );

        String action = getIntent().getAction();
        // Only a launcher start (ACTION_MAIN) reloads settings, records the app version, turns
        // auto-login off and counts a launch.
        if ( Intent.ACTION_MAIN.equals( action ) ) {
            settings = SettingsManager.getInstance( getApplicationContext() );

            settings.getShootSettings().setAppVersion( getAppVersionName() );
            settings.getLoginSettings().setAutoLogin( false );

            DataManager.getInstance().sendClick( "exe.cnt" );
        }

        // This activity is its own scale listener, through onScaleBegin, onScale and onScaleEnd
        // below.
        this.scaleDetector = new ScaleGestureDetector( this, this );

        com.nhn.android.navernotice.h noticeHelper = com.nhn.android.navernotice.h.d();
        com.nhn.android.navernotice.h.a( AppInitializer.getServerType(), "camera",
                "notice/1.2.0 (android " + android.os.Build.VERSION.RELEASE + "; " + android.os.Build.MODEL,
                "client://notice" );
        // Passes this activity to h.d() three times: through a as an i, as a j, and as (this,
        // this); onResume calls b(this) and, after a return from the background, repeats the last
        // call.
        noticeHelper.a( (com.nhn.android.navernotice.i) this );
        noticeHelper.a( (j) this );
        noticeHelper.a( this, this );

        // buildUserAgent returns null when the package lookup fails.
        com.nhn.android.navernotice.h.a( buildUserAgent() );
        // A null action is not shoot-request mode; otherwise the action must equal
        // action.request.shoot exactly.
        this.shootRequestMode = ( getIntent().getAction() == null )
                ? false
                : ( "action.request.shoot".compareTo( getIntent().getAction() ) == 0 );
    }

    /**
     * Example: versionName 2.1, OS release 4.4 and model M give SnapLens/2.1 (Android OS 4.4; M).
     * When the package is not found the result is null.
     */
    private String buildUserAgent() {
        String versionName = null;
        try {
            android.content.pm.PackageInfo packageInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
            versionName = packageInfo.versionName;
        } catch ( android.content.pm.PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        }

        String userAgent = null;
        if ( versionName != null ) {
            userAgent = String.format( "SnapLens/%s (Android OS %s; %s)"
                    , versionName
                    , android.os.Build.VERSION.RELEASE
                    , android.os.Build.MODEL );
        }

        return userAgent;
    }

    /**
     * Looks only at the single top task: the app counts as in the background when that task's top
     * activity belongs to another package. A null context or an empty task list gives false.
     */
    private static boolean isAppInBackground( final Context context )
    {
        if ( context == null )
            return false;

        boolean isInBackground = false;
        ActivityManager am = (ActivityManager) context.getSystemService( ACTIVITY_SERVICE );
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks( 1 );
        if ( !runningTaskInfos.isEmpty() ) {
            ComponentName componentName = runningTaskInfos.get( 0 ).topActivity;
            if ( !componentName.getPackageName().equals( context.getPackageName() ) )
                isInBackground = true;
        }

        return isInBackground;
    }

    @Override
    protected void onDestroy()
    {

        // Unbinds before super.onDestroy so the binding made in onCreate does not outlive the
        // activity; the serviceBound flag makes this a no-op after stopNCService has already
        // unbound.
        unbindNCService();

        super.onDestroy();
    }

    /**
     * Looks up the fixed name com.evnotra.xji.ncamera rather than getPackageName(); when that
     * lookup fails the result stays 0.0.0.
     */
    private String getAppVersionName() {
        String versionName = "0.0.0";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo( "com.evnotra.xji.ncamera", 0 );
            versionName = packageInfo.versionName;
        } catch ( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The listener is attached before registering here and detached before unregistering in
        // onStop, so broadcasts reach it only between onStart and onStop.
        loginReceiver.setListener( loginListener );
        registerReceiver( loginReceiver, logoutFilter );
        registerReceiver( loginReceiver, loginFilter );

        this.isStarted = true;
        this.savedFilePath = null;

        // Views are looked up again on every start; onOrientationUpdate, setTimerDuration and
        // other methods use them without null checks.
        this.timerView = (com.evnotra.xji.ncamera.view.activitys.camera.widget.TimerView)
                findViewById( R.id.layout_timer );
        this.changeModeView = (RotateImageAnimationView) findViewById( R.id.chk_change_mode );
        this.nDriveStatusView = (NDriveStatusView) findViewById( R.id.btn_ndrive_status );
        this.shootButton = (com.evnotra.xji.ncamera.view.activitys.camera.widget.ShootButton)
                findViewById( R.id.btn_shoot );
        this.shootModeButton = (android.widget.ImageView) findViewById( R.id.btn_shoot_mode );
        this.thumbnailView = (ThumbnailView) findViewById( R.id.thumb_image );
        this.focusingView = (android.widget.ImageView) findViewById( R.id.foucsing_view );

        // The NDrive status button is hidden unless the configured language is Korean; only the
        // language is compared, so any Korean region matches.
        java.util.Locale currLocale = java.util.Locale.KOREAN;
        java.util.Locale curLoc = getResources().getConfiguration().locale;
        if ( !currLocale.getLanguage().equals( curLoc.getLanguage() ) )
            findViewById( R.id.btn_ndrive_status ).setVisibility( View.INVISIBLE );
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The touch hint is set up again on every resume, which also restarts its 3000 ms hide
        // when the hint is enabled.
        initTouchMsgView();

        // Resetting the touch time also cancels a back-press exit armed before the pause.
        updateLastTouchTime();

        com.nhn.android.navernotice.h noticeHelper = com.nhn.android.navernotice.h.d();
        noticeHelper.b( this );

        // The call from onCreate is repeated only when onPause saw another package on top.
        if ( wasInBackground ) {
            noticeHelper.a( this, this );
            wasInBackground = false;
        }
    }

    @Override
    protected void onStarted()
    {
        // Removes the three managed dialogs by id so none left from an earlier session is shown
        // again.
        removeDialog( 76465 );
        removeDialog( 76466 );
        removeDialog( 76467 );

        updateNDriveStatus();

        // A new receiver is made on each start; onPause unregisters and drops it, so register and
        // unregister stay paired.
        this.ncReceiver = new NCBroadcastReceiver( this, this );
        this.ncReceiver.register();

        // initBackupMenu may call onClickNDriveStatus here to replay a toggle left pending by
        // onActivityResult.
        initBackupMenu();
        initNoticeView();
        readIntentExtras();


        if ( this.shootRequestMode )
            enterShootRequest();

        // A disabled timer gives a 0 s duration, which hides the countdown; otherwise the saved
        // delay in seconds is shown.
        boolean timerEnabled = settings.getShootSettings().isTimerEnabled();
        int timerDelay = settings.getShootSettings().getTimerDelay();

        setTimerDuration( timerEnabled ? timerDelay : 0 );

        android.view.Display display = getWindowManager().getDefaultDisplay();
        // Stores the display size reported at this moment, which follows the current orientation.
        AppConfig.setScreenSize( display.getWidth(), display.getHeight() );

        Logger.debug( TAG, "onStarted" );

        // A new listener is made on each start; onPause disables and drops it.
        orientationListener = new OrientationEventListener( this, SensorManager.SENSOR_DELAY_UI ) {

            @Override
            public void onOrientationChanged( int orientation )
            {
                // offset that maps the sensor angle onto the current display rotation
                int baseAngle = 90;

                // Display.getOrientation is used below API 8, where getRotation does not exist;
                // both return a Surface.ROTATION_* value.
                int displayOrientation = AppConstants.sdkInt < 8
                        ? getWindowManager().getDefaultDisplay().getOrientation()
                        : getWindowManager().getDefaultDisplay().getRotation();
                // Rotations 0 and 90 keep the offset 90, 180 uses 180, and 270 or any other value
                // uses 0.
                switch ( displayOrientation ) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_90:
                        break;

                    case Surface.ROTATION_180:
                        baseAngle = 180;
                        break;

                    case Surface.ROTATION_270:
                        baseAngle = 0;
                        break;

                    default:
                        baseAngle = 0;
                        break;
                }

                // Example: a sensor reading of 100 snaps to 90; on a display at ROTATION_180 that
                // gives (90 + 180) % 360 = 270.
                int angle = (CameraBaseActivity.normalizeOrientation(orientation) + baseAngle) % 360;
                CameraBaseActivity.this.onOrientationUpdate( angle );
            }
        };

        orientationListener.enable();

        // onPause clears every CaptureTimer listener, so the activity has to add itself again on
        // each start to receive onTick and onTimeout.
        CaptureTimer.getInstance().addListener( this );

        shootButton.resetState();
        // Starts the thumbnail load for savedFilePath, which onStart has just reset to null.
        showStartToast();

        // The mode hook runs last, once the timer, orientation tracking and shoot button are set
        // up.
        onEnterMode();
    }

    /**
     * Rounds an angle to the nearest multiple of 90 in 0 to 270. Examples: 50 gives (95 / 90) * 90
     * = 90; 330 gives 360 % 360 = 0; OrientationEventListener's unknown value -1 gives 44 / 90 =
     * 0.
     */
    protected static int normalizeOrientation( int orientation ) {
        return ((orientation + 45) / 90) * 90 % 360;
    }

    /**
     * True only while the bindService call from onCreate holds a binding.
     */
    private boolean serviceBound = false;
    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound; the catch
     * keeps that from ending teardown, and the flag is cleared either way.
     */
    private void unbindNCService() {
        if ( serviceBound ) {
            try {
                unbindService( serviceConnection );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            serviceBound = false;
        }
    }

    /**
     * Fetches the hint view and sets the touch-mode text, then lets updateTouchMsgVisibility
     * decide whether it shows.
     */
    protected final void initTouchMsgView()
    {
        this.touchMsgView = (TouchMsgView) findViewById( R.id.touch_msg_view );
        this.toastStringId = com.evnotra.xji.ncamera.R.string.toast_camera_touch_mode_msg;

        this.touchMsgView.setText( getResources().getString( this.toastStringId ) );
        updateTouchMsgVisibility();
    }

    protected final void showStartToast()
    {
        if ( !this.shootRequestMode ) {
            runOnUiThread( new Runnable() {
                @Override
                public void run()
                {
                    new ThumbnailLoadTask( CameraBaseActivity.this, savedFilePath
                            , mediaType == 0 ? "image/*" : "video/*" ).execute();
                }
            } );
        }
    }

    /**
     * Takes the caller's output Uri from the output extra when extras exist, then disables the
     * thumbnail, NDrive status and mode switch; setControlsEnabled will not enable them again
     * while shootRequestMode is true.
     */
    protected void enterShootRequest()
    {
        Bundle params = getIntent().getExtras();
        this.shootRequestMode = true;

        if ( params != null ) {
            this.outputUri = params.getParcelable( "output" );
        }

        this.thumbnailView.setEnabled( false );
        this.thumbnailView.setImageBitmap( null );
        this.nDriveStatusView.setEnabled( false );
        this.changeModeView.setEnabled( false );
        this.changeModeView.setAlpha( 102 );
    }

    /**
     * Both branches center x on the shoot-mode button. Portrait puts y 68.33 dp above the bottom
     * of rootLayout and leaves the last two Rect values at 0; landscape takes y as the layout top
     * plus the button top plus half the button's width, and the third value as rootLayout's width
     * less 68.33 dp.
     */
    protected final Rect getShootArea()
    {
        View layoutShootBg = findViewById( R.id.layout_shoot_bg );

        int w = 0;
        int h = 0;
        int x = 0;
        int y = 0;

        if ( getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT ) {
            x =
                    layoutShootBg.getLeft() + shootModeButton.getLeft() + shootModeButton.getWidth()
                            / 2;
            y = rootLayout.getHeight() - AppUtils.dipToPx(
                    getResources()
                    , 68.33f );
        }
        else {
            x =
                    layoutShootBg.getLeft() + shootModeButton.getLeft() + shootModeButton.getWidth()
                            / 2;
            y = layoutShootBg.getTop() + shootModeButton.getTop() + shootModeButton
                    .getWidth() / 2;
            w = rootLayout.getWidth() - AppUtils.dipToPx( getResources(),
                    68.33f );
        }

        return new Rect( x, y, w, h );
    }



    /**
     * Skips work when the angle is unchanged, then turns it into a quarter-turn index relative to
     * orientationOffset. Any negative result maps to 3: with an offset of 90, angle 0 gives (0 -
     * 90) / 90 = -1, so index 3, and angle 180 gives index 1.
     */
    protected final void onOrientationUpdate(int orientation)
    {
        if ( orientation != this.lastRotation ) {
            int rotAngle = ( orientation - this.orientationOffset ) / 90;
            this.lastRotation = orientation;

            rotAngle = ( rotAngle < 0 ) ? 3 : rotAngle;

            // The thumbnail and the mode switch take degrees; the other widgets take the 0 to 3
            // index.
            this.thumbnailView.setRotationAngle( rotAngle * 90 );
            this.changeModeView.setRotationAngle( rotAngle * 90 );
            this.backupMenu.setRotationIndex( rotAngle );
            this.noticeView.setRotationIndex( rotAngle );
            this.nDriveStatusView.setRotationIndex( rotAngle );
            this.touchMsgView.setRotationIndex( rotAngle );
            this.timerView.setRotationIndex( rotAngle );
            this.shootButton.setRotationIndex( rotAngle );

            this.shootRotation = rotAngle;
        }
    }

    @Override
    protected void onPause()
    {
        removeDialog( 76466 );

        // Stops any running countdown and drops all timer listeners, so a pending onTimeout cannot
        // shoot while the activity is paused.
        CaptureTimer.getInstance().stop();
        CaptureTimer.getInstance().clearListeners();

        if ( orientationListener != null ) {
            orientationListener.disable();
            orientationListener = null;
        }

        // A storage dialog from onSdCardChanged is cancelled rather than left over the next
        // screen.
        if ( this.messageDialog != null ) {
            this.messageDialog.cancel();
            this.messageDialog = null;
        }

        // Dropping the animation makes onTick load a fresh one after the restart.
        this.timerAnimation = null;

        if ( ncReceiver != null ) {
            ncReceiver.unregister();
            ncReceiver = null;
        }

        // Once emptied, the list has to be filled again before onFlashModeSelected can be called
        // with any position.
        flashModes.clear();

        hideNotices();

        // Unregistered and cleared only when some code has set it.
        if ( this.registeredReceiver != null ) {
            unregisterReceiver( this.registeredReceiver );
            this.registeredReceiver = null;
        }

        if ( this.mediaPlayer != null ) {
            this.mediaPlayer.stop();
            this.mediaPlayer = null;
        }


        // The background check runs before super.onPause and compares the top task's package with
        // this one, so moving between screens of this app does not count.
        Logger.debug( TAG, "sc bringToBack: " + isAppInBackground( this ) );

        if ( isAppInBackground( this ) )
            wasInBackground = true;

        super.onPause();
    }

    /**
     * Detaches and unregisters the receiver registered in onStart; unregistering a receiver that
     * is not registered throws, so onStart and onStop must stay paired.
     */
    @Override
    protected void onStop()
    {
        loginReceiver.setListener( null );
        unregisterReceiver( loginReceiver );

        this.isStarted = false;

        super.onStop();

        this.savedFilePath = null;
    }


    /**
     * Hides the notice views, unless the NDrive guide is showing, and then runs the onMenuHide
     * hook; most user actions pass through here.
     */
    protected void hideNotices()
    {
        hideNoticeViews();
        onMenuHide();
    }

    protected void hideNoticeViews()
    {
        // While the current message is the NDrive guide notice nothing is hidden, so that notice
        // survives touches and key presses until another showMessage or onClickCloseDialog changes
        // it.
        if ( !getResources().getString( R.string.notice_ndrive_guide ).equals( currentMessage ) ) {
            if ( this.noticeView != null ) {
                this.noticeView.setVisibility( View.GONE );
            }

            if ( this.backupMenu != null ) {
                this.backupMenu.setVisibility( View.INVISIBLE );
            }

            // nDriveStatusView has no null check, so this must not run before onStart has looked
            // it up.
            this.nDriveStatusView.setDetailVisible( false );
        }
    }


    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // In shoot-request mode no menu is inflated, although true is still returned.
        if ( !shootRequestMode ) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate( com.evnotra.xji.ncamera.R.menu.camera, menu );
        }

        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        // Only the login item changes: it reads logout with icon 04 when DataManager.isReady(),
        // and login with icon 03 otherwise.
        if ( !shootRequestMode ) {
            int count = menu.size();
            for ( int i = 0; i < count; ++i ) {
                MenuItem menuItem = menu.getItem( i );
                if ( menuItem.getItemId() == com.evnotra.xji.ncamera.R.id.menu_login ) {
                    if ( DataManager.isReady() ) {
                        menuItem.setTitle( com.evnotra.xji.ncamera.R.string.menu_logout );
                        menuItem.setIcon( com.evnotra.xji.ncamera.R.drawable.ic_option04 );
                    }
                    else {
                        menuItem.setTitle( com.evnotra.xji.ncamera.R.string.menu_login );
                        menuItem.setIcon( com.evnotra.xji.ncamera.R.drawable.ic_option03 );
                    }
                }
            }

            return super.onPrepareOptionsMenu( menu );
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem menuItem )
    {
        switch ( menuItem.getItemId() ) {
            // Shows the storage guide's backup dialog and counts two clicks.
            case R.id.menu_add_shot_cut:
                StorageGuide storageGuide = new StorageGuide( this, settings );
                storageGuide.showBackupDialog();
                DataManager.getInstance().sendClick( "hdk.cnt" );
                DataManager.getInstance().sendClick( "hdk.homead" );
                break;

            case R.id.menu_setting:
                DataManager.getInstance().sendClick( "set.approach" );
                startActivity( new Intent( this, MainSettingActivity.class ) );
                DataManager.getInstance().sendClick( "hdk.cnt" );
                DataManager.getInstance().sendClick( "hdk.set" );
                break;

            // isLoggedIn reads the saved login flag and, when it is set, shows the login dialog.
            // Otherwise a ready DataManager leads to a logout and one that is not ready starts the
            // login flow.
            case R.id.menu_login:
                if ( isLoggedIn() ) {
                    DialogHelper.createLoginDialog( this ).show();
                }
                else {
                    if ( DataManager.isReady() ) {
                        hideNotices();

                        // With backup on and pending items (getWaitCount type 1 above 0) the
                        // logout waits for the user to confirm; cancelling only refreshes the
                        // touch time.
                        if ( settings.getShootSettings().isBackupEnabled() ) {
                            int waitCount = DownloadHistoryDb.getWaitCount( getContentResolver(), 1 );
                            if ( waitCount > 0 ) {
                                dialogHelper.createConfirmDialog(
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick( DialogInterface dialog, int which )
                                            {
                                                // Stopping and clearing backups is skipped when the
                                                // service is not connected, but the logout still
                                                // goes ahead.
                                                if ( serviceBinder != null ) {
                                                    try {
                                                        serviceBinder.stopNDriveBackupsAndClear();
                                                    } catch ( RemoteException e )
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                settings.getLoginSettings().setAutoLogin( false );
                                                settings.getLoginSettings().setLoggedIn( false );

                                                // All three logout paths reset the save folder to
                                                // /SnapLens/ and refresh the status button before
                                                // the controller's logout.
                                                AppConstants.setSaveFolder( "/SnapLens/" );
                                                updateNDriveStatus();
                                                getController().logout(
                                                        CameraBaseActivity.this );
                                            }
                                        }
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick( DialogInterface dialog, int which )
                                            {
                                                updateLastTouchTime();
                                            }
                                        }
                                ).show();
                            }
                            else {
                                if ( serviceBinder != null ) {
                                    try {
                                        serviceBinder.stopNDriveBackupsAndClear();
                                    } catch ( RemoteException e )
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                settings.getLoginSettings().setAutoLogin( false );
                                settings.getLoginSettings().setLoggedIn( false );

                                AppConstants.setSaveFolder( "/SnapLens/" );
                                updateNDriveStatus();
                                ( (Controller) getApplicationContext() ).logout( this );
                            }
                        }
                        else {
                            // With backup off there is nothing to stop, so only the login flags,
                            // folder and status are reset.
                            settings.getLoginSettings().setAutoLogin( false );
                            settings.getLoginSettings().setLoggedIn( false );

                            AppConstants.setSaveFolder( "/SnapLens/" );
                            updateNDriveStatus();
                            ( (Controller) getApplicationContext() ).logout( this );
                        }

                        DataManager.getInstance().sendClick( "hdk.cnt" );
                        DataManager.getInstance().sendClick( "hdk.logout" );
                    }
                    else {
                        ( (Controller) getApplicationContext() ).startLoginFlow(
                                this
                                , 600 );

                        // 600 here and 601 in onClickNDriveStatus match the ndrive_mode values
                        // onActivityResult tests; only 601 leads to a pending backup toggle.
                        DataManager.getInstance().sendClick( "hdk.cnt" );
                        DataManager.getInstance().sendClick( "hdk.login" );
                    }
                }
                break;
        }

        // Every menu choice, handled or not, resets the back-exit window and returns true.
        updateLastTouchTime();
        return true;
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent intent )
    {
        super.onActivityResult( requestCode, resultCode, intent );

        // Only request codes 3 and 4 with RESULT_OK (-1) are handled; the ndrive_mode extra
        // defaults to 600.
        if ( ( requestCode == 4 || requestCode
                == 3 )
                && resultCode == -1 ) {
            int ndriveMode = intent.getIntExtra( "ndrive_mode",
                    600 );

            // When refreshSession succeeds, the backup flag is stored again with its own value and
            // pendingBackupToggle makes initBackupMenu run onClickNDriveStatus at the next
            // onStarted.
            if ( ndriveMode == 601 ) {
                if ( this.accountChecker.refreshSession() ) {
                    boolean backupEnabled = settings.getShootSettings().isBackupEnabled();
                    settings.getShootSettings().setBackupEnabled( backupEnabled );
                    pendingBackupToggle = true;
                }
            }
        }
    }

    /**
     * Every activity started through this method, including the preview and settings screens,
     * opens without a transition animation.
     */
    @Override public void startActivity( Intent intent )
    {
        super.startActivity( intent );

        overridePendingTransition( 0, 0 );
    }

    /**
     * Zero seconds hides the countdown, stops the capture timer and enables the controls again.
     */
    protected void clearTimer()
    {
        setTimerDuration( 0 );
    }


    /**
     * Any touch resets the back-exit window and hides notices before the pinch detector sees it;
     * events the detector does not consume go to the default handler.
     */
    @Override
    public boolean onTouchEvent( MotionEvent motionEvent )
    {
        updateLastTouchTime();
        hideNotices();

        return ( this.scaleDetector.onTouchEvent( motionEvent ) )
                ? true
                : super.onTouchEvent( motionEvent );
    }


    /**
     * Example: widthPixels 720 and getMaxZoom() 29 give 24 px per step; a 50 px spread gives +2
     * and a 30 px pinch gives -1, since the cast truncates toward zero. cameraDevice must be set
     * by then.
     */
    @Override
    public boolean onScale( ScaleGestureDetector scaleGestureDetector )
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int viewHeight = displayMetrics.widthPixels;
        // The span change is counted in whole steps of widthPixels / (getMaxZoom() + 1) pixels, and zoom is
        // the signed number of steps.
        int cameraHeight = ( viewHeight / ( cameraDevice.getMaxZoom() + 1 ) );
        int zoom = (int) ( ( scaleGestureDetector.getCurrentSpan() - lastScaleSpan )
                / cameraHeight );

        if ( zoom != 0 && this.zoomController != null ) {
            Logger.debug( TAG, "onScale zoom = " + zoom );
            this.zoomController.setMode( zoom );
            // The baseline moves only when a step is applied, so spans smaller than one step add
            // up over several events.
            lastScaleSpan = scaleGestureDetector.getCurrentSpan();
        }
        return true;
    }


    @Override
    public boolean onScaleBegin( ScaleGestureDetector scaleGestureDetector )
    {
        Logger.debug( TAG, "onScaleBegin" );
        // Sets the baseline so the first onScale measures from where the fingers started.
        lastScaleSpan = scaleGestureDetector.getCurrentSpan();
        return true;
    }


    @Override
    public void onScaleEnd( ScaleGestureDetector scaleGestureDetector )
    {
        // Calls reset on the zoom controller, if one is set, once the fingers lift.
        if ( this.zoomController != null ) {
            this.zoomController.reset();
        }
    }

    /**
     * getLatestMediaInfo yields a path and a type at indexes 0 and 1, or null. A savedFilePath
     * from this session overrides that pair, with the type taken from mediaType; with no media the
     * preview opens with a null path and type. This class is pushed on ActivityStack before the
     * preview starts.
     */
    public void onClickThumbImage( View view )
    {
        String[] thumbInfo = CameraHelper2.getLatestMediaInfo( this );
        Intent intent = null;
        String path = null;
        String type = null;

        if ( thumbInfo != null ) {
            path = thumbInfo[0];
            type = thumbInfo[1];

            Logger.debug( TAG, "onClickThumbImage - save file = " +
                    this.savedFilePath );
            if ( this.savedFilePath != null ) {
                path = this.savedFilePath;
                type = ( this.mediaType == 0 )
                        ? "image/*"
                        : "video/*";
            }

            intent = PreviewActivity.createIntent( this, path, type );
        }
        else {
            intent = PreviewActivity.createIntent( this, null, null );
        }

        DataManager.getInstance().sendClick( "pco.preview" );
        ActivityStack.getInstance().push( this.getClass() );

        startActivity( intent );
    }


    /**
     * A first back press starts tracking so that onKeyUp's isTracking check passes; a first
     * focus-key press calls onCameraKeyFocus with -1, -1 instead of a touch point. Both return
     * true; repeats and all other keys refresh the touch time and go to the default handler.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent keyEvent )
    {
        if ( keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0 ) {
            keyEvent.startTracking();
        }
        else {
            if ( keyCode == KeyEvent.KEYCODE_FOCUS && keyEvent.getRepeatCount() == 0 ) {
                onCameraKeyFocus( -1f, -1f );
            }
            else {
                updateLastTouchTime();
                return super.onKeyDown( keyCode, keyEvent );
            }
        }

        return true;
    }


    /**
     * Double-back exit: the first tracked back release shows the camera_finish toast and sets
     * exitPending, and a second one within 3500 ms of lastTouchTime exits.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean b = true;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.isTracking()) && (!event.isCanceled()))
        {
            long curTime = System.currentTimeMillis();

            hideNotices();

            // Example: last touch at 0 ms and back at 5000 ms is stale, so lastTouchTime becomes
            // 5000 and the toast shows; back again at 7000 ms is 2000 ms later with exitPending
            // still true, so the app exits. Any touch in between calls updateLastTouchTime and
            // cancels the exit.
            if ((curTime - this.lastTouchTime) > 3500L) {
                this.exitPending = false;
                this.lastTouchTime = curTime;
            }

            if (this.exitPending) {
                // stopLcs runs before both exit paths.
                AppInitializer.getInstance().stopLcs();

                // Without auto-login the exit waits for the AlarmGuide confirmation, which stops
                // and clears backups; with auto-login the app exits at once and calls
                // stopNDriveBackups(false) instead.
                if ( !this.settings.getLoginSettings().isAutoLogin() )
                {
                    AlarmGuide guide = new AlarmGuide( this,
                            new AlarmCallback() {
                                @Override
                                public void onConfirm()
                                {
                                    LoginAccountManager accountManager = getController().loginAccountManager;
                                    accountManager.finish();

                                    if ( serviceBinder != null ) {
                                        try {
                                            serviceBinder.stopNDriveBackupsAndClear();
                                        } catch ( RemoteException e )
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                    stopNCService();
                                    getController().doNothing();
                                    // currentMessage is static, so it is emptied before finishing;
                                    // otherwise the next instance's showMessage would still skip
                                    // that message.
                                    currentMessage = "";
                                    finish();
                                }

                                @Override
                                public void onCancel()
                                {
                                    updateLastTouchTime();
                                }
                            }
                    );
                    guide.execute();
                }
                else
                {
                    LoginAccountManager accountManager = ( (Controller) getApplicationContext() ).loginAccountManager;
                    accountManager.finish();
                    if ( this.serviceBinder != null ) {
                        try {
                            serviceBinder.stopNDriveBackups( false );
                        } catch ( RemoteException e )
                        {
                            e.printStackTrace();
                        }
                    }

                    stopNCService();
                    ( (Controller) getApplicationContext() ).doNothing();
                    currentMessage = "";
					finish();
                }

                // Both timing pairs run on the exiting press in either branch, right after
                // guide.execute() returns or finish() is called.
                AppConfig.startTiming();
                AppConfig.stopTiming( 4 );

                AppConfig.startTiming();
                AppConfig.stopTiming( 5 );
            }
            else {
                this.exitPending = true;
                CameraMessageDialog.makeText(
                        this
                        , getResources().getString( R.string.camera_finish )
                        , 0 ).show();
            }

        }
        else {
            // D-pad center and the camera key click the shoot button as if it were tapped, then
            // still reach the default handler.
            if ( ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER ) || ( keyCode == KeyEvent.KEYCODE_CAMERA ) ) {
                View shootBtn = findViewById( R.id.btn_shoot );
                shootBtn.performClick();
            }

            updateLastTouchTime();
            b = super.onKeyUp( keyCode, event );
        }

        return b;
    }

    protected void onCameraKeyFocus( float x, float y )
    {
    }

    public void onClickLayoutShootOpts( View view )
    {
        updateLastTouchTime();
    }

    /**
     * Also called with a null view by initBackupMenu; the view is not used.
     */
    public void onClickNDriveStatus( View view )
    {
        Logger.debug( "login2", "onClickStatus" );

        // With the login flag set, only the login dialog is shown.
        if ( isLoggedIn() ) {
            DialogHelper.createLoginDialog( this ).show();
        }
        else {
            // The menu toggles when backup and auto-login are both on, or when DataManager is
            // ready; closing goes through showBackupMenu(false), which only hides notices.
            if ( ( this.settings.getShootSettings().isBackupEnabled()
                    && this.settings.getLoginSettings().isAutoLogin() )
                    || DataManager.isReady() ) {
                if ( this.backupMenu.getVisibility() == View.VISIBLE ) {
                    showBackupMenu( false );
                }
                else {
                    showBackupMenu( true );
                }

                updateLastTouchTime();

                // Status 4 counts pco.ndrion and status 0 counts pco.ndrioff; other statuses are
                // not counted.
                if ( this.nDriveStatusView.getStatus() == 4 ) {
                    DataManager.getInstance().sendClick( "pco.ndrion" );
                }
                else {
                    if ( this.nDriveStatusView.getStatus() == 0 ) {
                        DataManager.getInstance().sendClick( "pco.ndrioff" );
                    }
                }
            }
            else {
                // Otherwise logging in needs a network; the 601 passed on is the ndrive_mode
                // onActivityResult looks for to set pendingBackupToggle.
                NetworkHelper networkHelper = NetworkHelper.getInstance( this );
                if ( !networkHelper.isNetworkAvailable() ) {
                    DialogHelper.createNetworkDialog( this ).show();
                }
                else {
                    DataManager.getInstance().sendClick( "pco.ndrioff" );
                    ( (Controller) getApplicationContext() ).startLoginFlow(
                            this
                            , 601 );
                }
            }
        }
    }

    /**
     * Builds the backup menu once, hidden, at the bottom of layout_bottom_msgs (bottom-right in
     * landscape), then replays a toggle left pending by onActivityResult.
     */
    private void initBackupMenu()
    {
        RelativeLayout.LayoutParams params = null;

        if ( this.backupMenu == null ) {
            RelativeLayout layoutBottomMsg = (RelativeLayout) findViewById(
                    R.id.layout_bottom_msgs );
            Configuration config = getResources().getConfiguration();

            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT );

            if ( config.orientation == Configuration.ORIENTATION_PORTRAIT ) {
                params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
            }
            else {
                params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
                params.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
            }

            this.backupMenu = new BackupMenuView( this, this );
            this.backupMenu.setVisibility( View.INVISIBLE );
            this.backupMenu.setLayoutParams( params );

            layoutBottomMsg.addView( this.backupMenu );
        }

        if ( this.pendingBackupToggle ) {
            this.onClickNDriveStatus( null );
            this.pendingBackupToggle = false;
        }
    }

    /**
     * Only true does more than hideNotices: a missing menu is created, still invisible, an
     * existing one is shown, and in both cases the status detail is opened.
     */
    private void showBackupMenu( boolean state )
    {
        hideNotices();

        if ( state ) {
            if ( this.backupMenu == null ) {
                initBackupMenu();
            }
            else {
                this.backupMenu.setVisibility( View.VISIBLE );
            }

            nDriveStatusView.setDetailVisible( state );
        }
    }

    /**
     * Built once, invisible, at the bottom of layout_bottom_msgs, with this activity as its
     * OnHideListener.
     */
    private void initNoticeView()
    {
        if ( this.noticeView == null ) {
            RelativeLayout layoutBottomMsg = (RelativeLayout) findViewById(
                    R.id.layout_bottom_msgs );
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT );
            params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );

            this.noticeView = new BottomNoticeView( this );
            this.noticeView.setVisibility( View.INVISIBLE );
            this.noticeView.setLayoutParams( params );
            this.noticeView.setOnHideListener( this );

            layoutBottomMsg.addView( this.noticeView );
        }
    }

    /**
     * Repeating the current message does nothing, even after hideNoticeViews has hidden it, since
     * currentMessage is not cleared there. A new message hides the backup menu, creates the notice
     * view if needed and shows msg with the given type; updateNDriveStatus passes type 1.
     */
    protected void showMessage( String msg, int type )
    {
        if ( !currentMessage.equals( msg ) ) {
            if ( this.backupMenu != null ) {
                this.backupMenu.setVisibility( View.GONE );
            }

            if ( this.noticeView == null ) {
                initNoticeView();
            }
            this.noticeView.setText( msg );
            this.noticeView.setMessageType( type );
            this.noticeView.setVisibility( View.VISIBLE );
            currentMessage = msg;
        }
    }

    public void onClickShoot( View shootButton )
    {
        // Shots are ignored while onSdCardChanged(false) is in force. With the timer on, controls
        // stay locked until onTimeout fires shoot().
        if ( this.shootEnabled ) {
            if ( !this.settings.getShootSettings().isTimerEnabled() ) {
                shoot();
            }
            else {
                // CaptureTimer counts down the interval set by setTimerDuration; shoot later
                // enables the controls again through startTimer(false).
                CaptureTimer.getInstance().start();
                setControlsEnabled( false );
            }

            updateLastTouchTime();
        }
    }

    /**
     * Resets the shoot button to state 0, hides notices and clears the countdown through
     * startTimer(false), which also stops CaptureTimer and enables the controls.
     */
    public void shoot()
    {
        this.shootButton.setState( 0 );

        hideNotices();
        startTimer( false );

        // In video mode (media type 1) the shot is a recording.
        if ( this.mediaType == 1 ) {
            toggleRecording();
        }
    }

    /**
     * State 0 shows the shoot options and 4 or 8 hide them; each acts only on a real change and
     * otherwise returns early. Any other state skips the animation and only resets the touch-hint
     * margins.
     */
    public void animateShootOptions( int state )
    {
        View opts = findViewById( R.id.layout_shoot_opts );
        final View optLayout = findViewById( R.id.layout_opt );

        switch ( state ) {
            case 0:
                if ( !this.shootOptsShown ) {
                    this.shootOptsShown = true;
                    optLayout.setVisibility( View.VISIBLE );
                    findViewById( R.id.layout_shoot_opts ).setVisibility( View
                            .VISIBLE );

                    // Outside shoot-request mode, showing the options enables the thumbnail,
                    // status and mode controls again and clears the recording text.
                    if ( !this.shootRequestMode ) {
                        this.thumbnailView.setEnabled( true );
                        this.nDriveStatusView.setEnabled( true );
                        this.changeModeView.setEnabled( true );

                        TextView recTimeView = (TextView) findViewById( R.id.text_rec_time );
                        TextView recView = (TextView) findViewById( R.id.text_rec );

                        recTimeView.setText( "" );
                        recView.setText( "" );
                    }

                    Animation anim = AnimationUtils.loadAnimation(
                            this,
                            R.anim.camera_top_opts_show );
                    TranslateAnimation showAnim, optionShowAnim;
                    Configuration conf = getResources().getConfiguration();

                    // opts slides in from 66.67 dp below in portrait or from the right in
                    // landscape, over 300 ms; optLayout uses the camera_top_opts_show resource.
                    if ( conf.orientation == Configuration.ORIENTATION_PORTRAIT ) {
                        optionShowAnim = new TranslateAnimation( 0, 0,
                                dpToPx( 66.67f ), 0 );

                        showAnim = new TranslateAnimation( 0, 0, dpToPx(
                                66.67f ), 0 );
                    }
                    else {
                        optionShowAnim = new TranslateAnimation(
                                dpToPx( 66.67f ), 0, 0, 0 );
                        showAnim = new TranslateAnimation(
                                dpToPx( 66.67f ), 0, 0, 0 );
                    }

                    optionShowAnim.setDuration( 300 );
                    showAnim.setDuration( 300 );

                    optionShowAnim.setInterpolator( new DecelerateInterpolator() );
                    showAnim.setInterpolator( new DecelerateInterpolator() );
                    opts.startAnimation( showAnim );

                    optLayout.startAnimation( anim );

                    // Only the show path refreshes the touch time.
                    updateLastTouchTime();
                    break;
                }
                return;
            case 4:
            case 8:
                if ( this.shootOptsShown ) {
                    this.shootOptsShown = false;

                    // Hiding the options also hides the notices, through showBackupMenu(false).
                    showBackupMenu( false );

                    Animation anim = AnimationUtils.loadAnimation(
                            this,
                            R.anim.camera_top_opts_hide );
                    TranslateAnimation hideAnim, optionHideAnim;
                    Configuration conf = getResources().getConfiguration();

                    if ( conf.orientation == Configuration.ORIENTATION_PORTRAIT ) {
                        optionHideAnim = new TranslateAnimation( 0, 0, 0,
                                dpToPx( 66.67f ) );
                        hideAnim = new TranslateAnimation( 0, 0, 0,
                                dpToPx( 66.67f ) );
                    }
                    else {
                        optionHideAnim = new TranslateAnimation( 0,
                                dpToPx( 66.67f ), 0, 0 );
                        hideAnim = new TranslateAnimation( 0,
                                dpToPx( 66.67f ), 0, 0 );
                    }

                    optionHideAnim.setDuration( 150 );
                    hideAnim.setDuration( 150 );

                    // The views are set GONE only when the 150 ms slide ends; until then they keep
                    // their place in the layout.
                    optionHideAnim
                            .setAnimationListener( new Animation.AnimationListener() {

                                @Override
                                public void onAnimationEnd(
                                        Animation animation )
                                {
                                    findViewById( R.id.layout_shoot_opts ).setVisibility(
                                            View.GONE );
                                    optLayout.setVisibility( View.GONE );
                                }

                                @Override
                                public void onAnimationRepeat(
                                        Animation animation ) {}

                                @Override
                                public void onAnimationStart(
                                        Animation animation ) {}
                            } );

                    optLayout.startAnimation( anim );
                    opts.startAnimation( optionHideAnim );
                    break;
                }
                return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.touchMsgView.getLayoutParams();

        Configuration conf = getResources().getConfiguration();
        // After a change the hint's margins follow the options: when shown, 50 and 113.67 dp top
        // and bottom in portrait or 50 and 98.67 dp left and right in landscape; when hidden, 10
        // and 50.67 or 10 and 30.67.
        if ( this.shootOptsShown ) {
            if ( conf.orientation == Configuration.ORIENTATION_PORTRAIT ) {
                params.topMargin = dpToPx( 50.0f );
                params.bottomMargin = dpToPx( 113.67f );
            }
            else {
                params.leftMargin = dpToPx( 50.0f );
                params.rightMargin = dpToPx( 98.67f );
            }
        }
        else if ( conf.orientation == Configuration.ORIENTATION_PORTRAIT ) {
            params.topMargin = dpToPx( 10.0f );
            params.bottomMargin = dpToPx( 50.67f );
        }
        else {
            params.leftMargin = dpToPx( 10.0f );
            params.rightMargin = dpToPx( 30.67f );
        }

        this.touchMsgView.setLayoutParams( params );
    }

    /**
     * Picks the status code from the backup flag, the login flag, DataManager readiness and the
     * network: backup off, or neither logged in nor ready, gives 0; logged in gives 5; offline
     * gives 3; online gives 4.
     */
    protected final void updateNDriveStatus()
    {
        boolean backupEnabled = settings.getShootSettings().isBackupEnabled();
        if ( backupEnabled && ( isLoggedIn() || DataManager.isReady() ) ) {
            if ( isLoggedIn() ) {
                this.nDriveStatusView.setStatus( 5 );
            }
            else {
                NetworkHelper networkHelper = NetworkHelper.getInstance( this );
                if ( !networkHelper.isNetworkAvailable() ) {
                    // Offline, pending items (getWaitCount type 0) become a notice with
                    // notice_not_backup formatted with their count, for example 3; with none the
                    // notice is made invisible.
                    this.nDriveStatusView.setStatus( 3 );

                    int waitCount = DownloadHistoryDb.getWaitCount(
                            getContentResolver(), 0 );
                    if ( waitCount > 0 ) {
                        showMessage(
                                String.format( getResources().getString(
                                        R.string.notice_not_backup ),
                                        waitCount ), 1 );
                    }
                    else {
                        if ( this.noticeView != null ) {
                            this.noticeView.setVisibility( View.INVISIBLE );
                        }
                    }
                }
                else {
                    // With a network available the view ends on status 4.
                    if ( !DataManager.isReady() ) {
                        this.nDriveStatusView.setStatus( 0 );
                    }
                    this.nDriveStatusView.setStatus( 4 );
                }
            }

        }
        else {
            nDriveStatusView.setStatus( 0 );
        }
    }

    /**
     * Sends cmd with an empty second argument; does nothing while the service is not connected and
     * only prints a RemoteException.
     */
    protected final void sendNDriveCommand( String cmd )
    {
        if ( this.serviceBinder != null ) {
            try {
                serviceBinder.sendNDrive( cmd, "" );
            } catch ( RemoteException e )
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops NCService and drops this activity's binding, but only while connected; with
     * serviceBinder null neither happens.
     */
    protected final void stopNCService()
    {
        if ( this.serviceBinder != null ) {
            stopService( new Intent( this, NCService.class ) );
            unbindNCService();
        }
    }

    /**
     * A no-op in shoot-request mode, which keeps the controls that enterShootRequest disabled.
     */
    protected void setControlsEnabled( boolean enabled )
    {
        if ( !this.shootRequestMode ) {
            this.changeModeView.setEnabled( enabled );
            this.shootModeButton.setEnabled( enabled );
            this.nDriveStatusView.setEnabled( enabled );
            this.thumbnailView.setEnabled( enabled );
        }
    }

    /**
     * duration is in seconds. Example: 3 shows 3 on the timer view, marks the shoot button as
     * timed and sets CaptureTimer to 3000 ms; 0 or less hides the view. Either way the running
     * countdown is stopped and the controls are enabled.
     */
    protected final void setTimerDuration( int duration )
    {
        if ( duration > 0 ) {
            String remainTime = String.format( "%d", duration );

            this.timerView.setVisibility( View.VISIBLE );
            this.timerView.setText( remainTime );

            this.shootButton.setTimerActive( true );
        }
        else {
            this.timerView.setVisibility( View.INVISIBLE );
            this.shootButton.setTimerActive( false );
        }

        this.timerMillis = duration * 1000;
        CaptureTimer.getInstance().setInterval( this.timerMillis );
        CaptureTimer.getInstance().stop();

        setControlsEnabled( true );
    }

    /**
     * true restores the saved delay and false clears it; shoot passes false.
     */
    protected final void startTimer( boolean showFlash )
    {
        if ( showFlash ) {
            setTimerDuration( settings.getShootSettings().getTimerDelay() );
        }
        else {
            setTimerDuration( 0 );
        }
    }

    @Override
    public final void onHelperEvent( HelperEventCallback event )
    {
        Logger.info( TAG, "onService - " + event.getMessage() );
    }

    /**
     * false shows a storage dialog kept in messageDialog, which onPause cancels; the flag then
     * blocks onClickShoot until a later call with true.
     */
    @Override
    public void onSdCardChanged( boolean enabled )
    {
        if ( !enabled ) {
            this.messageDialog = CameraMessageDialog.create( this );
            this.messageDialog.display();
        }

        this.shootEnabled = enabled;
    }

    @Override
    public final void onStorageEvent()
    {
        updateNDriveStatus();
    }

    /**
     * Removes every child of layout_bottom_msgs, including the backup menu and notice view that
     * initBackupMenu and initNoticeView added there.
     */
    public void onClickCloseDialog( View view )
    {
        ( (ViewGroup) findViewById( R.id.layout_bottom_msgs ) ).removeAllViews();
        updateLastTouchTime();
    }

    public void onClickShowBackupList( View view )
    {
        startActivity( new Intent( this, BackupListViewActivity.class ) );
    }


    /**
     * Index 2 applies the touch-hint setting again; every index hides the notice views and resets
     * the touch time.
     */
    @Override
    public void onClickItem( int index )
    {
        switch ( index ) {
            case 2:
                updateTouchMsgVisibility();
                break;
        }

        hideNoticeViews();

        updateLastTouchTime();
    }

    /**
     * position indexes flashModes, so a position past its end throws IndexOutOfBoundsException.
     * The mode goes to the camera and is saved in the flash settings.
     */
    @Override
    public final void onFlashModeSelected( int position )
    {
        String flashMode = flashModes.get( position );
        Logger.debug( TAG, "setFlashMode = " + flashMode );

        cameraDevice.setFlashMode( flashMode );
        settings.getFlashSettings().setFlashMode( flashMode );

        updateLastTouchTime();
    }

    /**
     * Index 0 turns the timer off, and 1, 2 and 3 save and show delays of 3, 5 and 10 s. Any other
     * index saves the timer as enabled, leaves the saved delay as it was and sets a 0 s duration.
     */
    @Override
    public final void onTimerSelected( int index )
    {
        boolean timerEnabled = index != 0;
        int timerDelay = 0;

        settings.getShootSettings().setTimerEnabled( timerEnabled );

        switch ( index ) {
            case 0:
                clearTimer();
                break;
            case 1:
                settings.getShootSettings().setTimerDelay( 3 );
                timerDelay = 3;
                break;
            case 2:
                settings.getShootSettings().setTimerDelay( 5 );
                timerDelay = 5;
                break;
            case 3:
                settings.getShootSettings().setTimerDelay( 10 );
                timerDelay = 10;
        }

        setTimerDuration( timerDelay );
    }

    @Override
    public final void onDataUpdated( Object result )
    {
        super.onDataUpdated( result );

        updateNDriveStatus();
    }

    /**
     * When the hint is enabled it is shown and scheduleHide(3000) is called; otherwise it is made
     * invisible at once.
     */
    public void updateTouchMsgVisibility()
    {
        if ( this.settings.getShootSettings().isTouchMsgEnabled() ) {
            this.touchMsgView.setText( getResources().getString(
                    this.toastStringId ) );
            this.touchMsgView.setVisibility( View.VISIBLE );
            this.touchMsgView.scheduleHide( 3000 );
        }
        else {
            this.touchMsgView.setVisibility( View.INVISIBLE );
        }

        updateLastTouchTime();
    }

    /**
     * Nearly every handler calls this, so any interaction cancels an armed back-press exit and
     * restarts the window that onKeyUp checks.
     */
    public final void updateLastTouchTime()
    {
        this.exitPending = false;
        this.lastTouchTime = System.currentTimeMillis();
    }

    /**
     * backupEnabled is the state before the toggle: true turns backup off and false tries to turn
     * it on. Turning off with pending items (getWaitCount type 1) asks first and then stops and
     * clears backups; without them it switches off at once. Turning on requires loginAndShowError
     * to return true.
     */
    @Override
    public final void onBackupToggled( boolean backupEnabled )
    {
        if ( backupEnabled
                && DownloadHistoryDb.getWaitCount( getContentResolver(), 1 ) > 0 ) {
            dialogHelper
                    .createBackupDialog(
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which )
                                {
                                    settings.getShootSettings().setBackupEnabled( false );
                                    backupMenu.setBackupOn( false );
                                    if ( serviceBinder != null ) {
                                        try {
                                            serviceBinder.stopNDriveBackupsAndClear();
                                        } catch ( RemoteException e )
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                    updateNDriveStatus();
                                    DataManager.getInstance().sendClick( "nom.bckoff" );
                                }
                            }
                    )
                    .show();

        }
        else {
            if ( backupEnabled ) {
                settings.getShootSettings().setBackupEnabled( false );
                backupMenu.setBackupOn( false );
                updateNDriveStatus();
                DataManager.getInstance().sendClick( "nom.bckoff" );
            }
            else if ( accountChecker.loginAndShowError() ) {
                settings.getShootSettings().setBackupEnabled( true );
                backupMenu.setBackupOn( true );
                updateNDriveStatus();
                DataManager.getInstance().sendClick( "nom.bckon" );
            }
        }
    }


    /**
     * Counts the click and lets the Controller open BackupListViewActivity.
     */
    @Override
    public final void openBackupList()
    {
        DataManager.getInstance().sendClick( "nom.ndlist" );
        ( (Controller) getApplicationContext() )
                .performAction( BackupListViewActivity.class );
    }

    @Override
    public final void hideNDriveStatus()
    {
        nDriveStatusView.setDetailVisible( false );
    }

    @Override
    public final void onBackupMenuOpened()
    {
    }

    /**
     * Integer arithmetic throughout, with diffTime = curTime - arg. Example: timerMillis 5000 and
     * diffTime 4200 leave 800 > 150, so timerMillis becomes 4000 and the timer animation starts; a
     * gap of 150 ms or less skips the tick.
     */
    @Override
    public final void onTick( final long curTime, final long startTime, long arg )
    {
        int diffTime = (int) ( curTime - arg );

        if ( this.timerMillis - diffTime > 150 ) {
            this.timerMillis = diffTime / 1000 * 1000;

            // The animation is loaded once and reused; onPause drops it so that the next start
            // loads it again.
            if ( this.timerAnimation == null ) {
                this.timerAnimation = AnimationUtils
                        .loadAnimation( this, R.anim.camera_timer );
            }

            this.timerView.startAnimation( this.timerAnimation );
            // The listener is replaced on every tick that passes the check, so only the latest one
            // runs when the animation ends.
            this.timerAnimation
                    .setAnimationListener( new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart( Animation animation )
                        {
                        }

                        @Override
                        public void onAnimationRepeat( Animation animation )
                        {
                        }

                        @Override
                        public void onAnimationEnd( Animation animation )
                        {
                            // At the animation's end the remaining time is worked out again from
                            // the wall clock, as curTime - (now - startTime), and rounded down to
                            // whole seconds for the label.
                            int diffTime = (int) ( curTime - ( System
                                    .currentTimeMillis() - startTime ) );
                            // Once the timer has stopped, the label is left as it is.
                            if ( !CaptureTimer.getInstance().isRunning() ) {
                                return;
                            }

                            timerMillis = diffTime / 1000 * 1000;
                            timerView.setText( String.format( "%d",
                                    timerMillis / 1000 ) );
                            // Posted so the hide runs after the label update; at 0 whole seconds
                            // the countdown view is hidden.
                            timerView.post( new Runnable() {
                                @Override
                                public void run()
                                {
                                    if ( timerMillis / 1000 == 0 ) {
                                        timerView
                                                .setVisibility( View.INVISIBLE );
                                    }
                                }
                            } );
                        }
                    } );
        }
    }

    /**
     * Called by CaptureTimer when the countdown runs out; takes the delayed shot.
     */
    @Override
    public void onTimeout()
    {
        shoot();
    }

    protected static void noop()
    {
    }

    private boolean isLoggedIn() {
        return settings.getLoginSettings().isLoggedIn();
    }

    /**
     * A positive delay turns the delay flag on; zero or less leaves it unchanged.
     */
    @Override
    public final void a( int delay )
    {
        if ( delay > 0 )
            settings.getShootSettings().setDelayOn( true );
    }

    /**
     * Copies data.k() into the backup setting when h.d().g() returns data; with null the setting
     * stays as it was.
     */
    @Override
    public final void b()
    {
        NaverNoticeData data = com.nhn.android.navernotice.h.d().g();
        if ( data != null ) {
            boolean backupOn = data.k();
            settings.getShootSettings().setBackupEnabled( backupOn );
        }
    }

    protected ToastView toastView;
    protected int screenAngle = 0;
    protected int shootState = 0;
    protected boolean sessionStarted = false;

    /** The camera screens are laid out for portrait unless a fixed landscape is requested. */
    protected boolean isPortraitOnly()
    {
        return !isLandscape();
    }

    /** Reads the start intent's extras, once the screen is up (onStarted). */
    protected void readIntentExtras()
    {
    }

    /** Runs last in onStarted, when the screen's mode (photo or video) is entered. */
    protected void onEnterMode()
    {
    }

    protected void stopController()
    {
    }

    protected void onShootCanceled()
    {
    }

    public void endSession( boolean abandon )
    {
    }

    protected void discardCapture()
    {
    }

    /**
     * Enables the controls again, which is a no-op in shoot-request mode.
     */
    protected void resetShootUi()
    {
        setControlsEnabled( true );
    }

    protected void onMenuShow()
    {
        stopController();
    }

    protected void onMenuHide()
    {
    }

    protected void onSettingChanged( String key, int reqClose )
    {
    }

    protected void onLayoutReady()
    {
    }

    public void updateProgressPadding()
    {
    }

    /** 0 ready, 4 waiting for the recorder: the shoot button shows it. */
    public void setRecordState( int state )
    {
        // Maps 0 to shoot-button state 1 and every other value, including 4, to 0.
        this.shootButton.setState( state == 0 ? 1 : 0 );
    }

    /**
     * The shoot-button state follows ready (1 or 0), and the other controls are enabled or
     * disabled to match.
     */
    public void setShutterReady( boolean ready )
    {
        this.shootButton.setState( ready ? 1 : 0 );
        setControlsEnabled( ready );
    }

    /**
     * shoot calls this for mediaType 1; here it only resets the back-exit window.
     */
    public void toggleRecording()
    {
        updateLastTouchTime();
    }

    /**
     * Locks the controls while a countdown runs; setTimerDuration unlocks them.
     */
    @Override
    public void onTimerStart()
    {
        setControlsEnabled( false );
    }

    public void onPreviewReady()
    {
    }

    public void onCameraOpened( com.nhn.android.device.camera.CameraDevice device )
    {
    }

    public void onCameraOpenFailed()
    {
    }

    public void onCameraSetup( com.nhn.android.device.camera.CameraDevice device )
    {
    }

    public void onPrepareFailed()
    {
    }

    /**
     * Active only between onStart and onStop, while loginReceiver holds it. A state change
     * refreshes the status button; a logout stops and clears backups when the service is connected
     * and resets the save folder, but leaves the login flags and the status button as they are.
     */
    LoginCallback loginListener = new LoginCallback() {
        @Override
        public void onLoginStateChanged()
        {
            updateNDriveStatus();
        }

        @Override
        public void onLoggedOut()
        {
            if ( serviceBinder != null ) {
                try {
                    serviceBinder.stopNDriveBackupsAndClear();
                } catch ( RemoteException e )
                {
                    e.printStackTrace();
                }
            }

            AppConstants.setSaveFolder( "/SnapLens/" );
        }
    };

    /**
     * serviceBinder is set only after the asynchronous connect and cleared when the connection is
     * lost, which is why every use checks it for null.
     */
    private ServiceConnection serviceConnection =  new ServiceConnection() {

        @Override
        public void onServiceConnected( ComponentName name, IBinder service )
        {
            NCServiceBinder serviceInterface = NCServiceBinderStub.asInterface( service );
            serviceBinder = new NCServiceProxy2( CameraBaseActivity.this, serviceInterface );
        }

        @Override
        public void onServiceDisconnected( ComponentName name )
        {
            serviceBinder = null;
        }
    };

}
