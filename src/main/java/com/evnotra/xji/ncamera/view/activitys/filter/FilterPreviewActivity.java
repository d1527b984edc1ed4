/*
 * Shows one photo through a swipeable carousel of filters, lets the user hold a button to compare
 * against the unfiltered image, and saves the chosen filter through SaveFilterTask. The image
 * path, the list of filter types and the starting index arrive as intent extras. The decoded
 * bitmap is shared through FilterBitmapHolder, and onImageLoaded enables saving once the current
 * filter's image is ready. The field filterIndex is the state shared by every part: the touch
 * listener, onStop and onClickSave copy the carousel position into it, and it survives
 * configuration changes and is returned on back. The lifecycle pairs its resources: the carousel
 * and login receiver are set up in onStart and removed in onStop, the timer and broadcast receiver
 * are created in onResume and released in onPause, and the service is bound in onStarted and
 * unbound in onPause.
 */
package com.evnotra.xji.ncamera.view.activitys.filter;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.common.config.AppConfig;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.common.util.ImageUtils;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.dialog.DialogHelper;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginCallback;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginEventReceiver;
import com.obbevia.service.NCService;
import com.obbevia.service.NCServiceBinder;
import com.obbevia.service.NCServiceBinderStub;
import com.obbevia.service.NCServiceProxy2;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CameraHelper2;
import com.evnotra.xji.ncamera.view.activitys.camera.guide.StorageGuide;
import com.evnotra.xji.ncamera.view.activitys.filter.helper.FilterBitmapHolder;
import com.evnotra.xji.ncamera.view.activitys.filter.widget.CarouselLayout;
import com.evnotra.xji.ncamera.view.activitys.filter.widget.FilterAdapter;
import com.evnotra.xji.ncamera.view.activitys.filter.widget.FilterRequest;
import com.evnotra.xji.ncamera.view.activitys.setting.MainSettingActivity;
import com.evnotra.xji.ncamera.view.common.helper.HelperEventCallback;
import com.evnotra.xji.ncamera.view.common.helper.NCBroadcastListener;
import com.evnotra.xji.ncamera.view.common.helper.NCBroadcastReceiver;
import com.evnotra.xji.ncamera.view.common.widget.AsyncLoadImageView;
import com.evnotra.xji.ncamera.view.common.widget.ImageLoadListener;
import com.evnotra.xji.ncamera.view.common.widget.LoadRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FilterPreviewActivity extends BaseActivity implements NCBroadcastListener, ImageLoadListener {
    
    static final String TAG = FilterPreviewActivity.class.getSimpleName();

    /**
     * Id of the progress dialog shown while a save runs; onResume removes it so a dialog saved
     * with the activity state is not brought back.
     */
    protected static final int DIALOG_FILTER_SAVE = 76465;

    protected DialogHelper loadingDialog;

    protected NCBroadcastReceiver broadcastReceiver;

    /**
     * Path of the source image; it is passed to the adapter and to SaveFilterTask.
     */
    private String fullPath;
    /**
     * Filter types, one per carousel page; an entry of -1 means no filter, and onClickSave shows
     * noFilterDialog for it instead of saving.
     */
    int[] filterList;
    /**
     * Index into filterList of the page on screen; every lookup such as filterList[filterIndex]
     * requires it to be within range.
     */
    int filterIndex;
    boolean alternateView;

    /**
     * Built fresh in each onStart and set to null in onStop, so it is only usable between those
     * two calls.
     */
    CarouselLayout filterView;
    private FilterAdapter filterAdapter;

    TextView titleView;
    View originalImageView;
    
    /**
     * Set once the flick-hint timer task has been scheduled, so the hints run at most once per
     * instance even though onImageLoaded fires for every loaded page.
     */
    private boolean flickScheduled = false;

    /**
     * A null value means the activity is paused; the delayed UI task checks for this before
     * touching views.
     */
    protected Timer timer = null;
    
    /**
     * Reads the extras and, if the path or filter list is missing, finishes at once; otherwise
     * builds the static views, loads the source bitmap and prepares the login broadcast filters
     * that onStart registers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_filter_view);
        timer = new Timer();

        boolean initOk = true;
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            Logger.debug(TAG, "extra data is null");
            initOk = false;
        } else {
            fullPath = extras.getString("fullpath");
            filterIndex = extras.getInt("filter_index");
            filterList = extras.getIntArray("filter_list");
            // A missing alternate_view extra means false; a missing filter_index becomes 0 from
            // getInt's default.
            alternateView = extras.getBoolean("alternate_view", false);

            // After a configuration change the Integer returned by
            // onRetainNonConfigurationInstance replaces the extra, so a rotation keeps the filter
            // on screen rather than going back to the starting one.
            if (getLastNonConfigurationInstance() != null) {
                Log.d("LifeCycle", "getLastNon");

                Integer lastIndex = (Integer) getLastNonConfigurationInstance();
                filterIndex = lastIndex.intValue();
            }

            // Only the path and the list are checked; an index outside the list is not caught
            // here.
            if (fullPath == null || filterList == null) {
                Toast.makeText(this, "filter file is null", Toast.LENGTH_SHORT).show();

                Logger.debug(TAG, "err : mFullPath = " + fullPath);
                Logger.debug(TAG, "err : mFilterList = " + filterList);

                initOk = false;
            }
        }

        if (!initOk) {
            Logger.debug(TAG, "init request fail");
            // No views, dialogs or receivers are created on this path.
            finish();

        } else {

            loadingDialog = new DialogHelper(this);

            titleView = (TextView) findViewById(R.id.filter_title);

            View originBtn = findViewById(R.id.btn_original);
            originBtn.setOnTouchListener(originalTouchListener);

            final Button saveBtn = (Button) findViewById(R.id.btn_filter_save);
            // Saving stays disabled until onImageLoaded reports that the page for the current
            // filter has loaded.
            saveBtn.setEnabled(false);

            if (alternateView) {
                saveBtn.setBackgroundResource(R.drawable.btn_ok);
            }

            AppConfig mAppConfig = AppConfig.getInstance();
            Rect screenRect = mAppConfig.getDisplayRect(1);

            RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
            // Picks the background by display width; for example a 320-pixel display gets
            // pattern_bg and a 480-pixel display gets bg_work.
            if (screenRect.width() <= 400) {
                rootLayout.setBackgroundResource(R.drawable.pattern_bg);
            } else {
                rootLayout.setBackgroundResource(R.drawable.bg_work);
            }

            mAppConfig = AppConfig.getInstance();
            // The AppConfig loader is tried first; only when it returns null is the file decoded
            // directly, scaled to the display size in ARGB_8888.
            Bitmap bitmap = mAppConfig.loadBitmap(fullPath, 1);

            if (bitmap == null) {
                mAppConfig = AppConfig.getInstance();
                Rect window = mAppConfig.getDisplayRect(1);

                bitmap = ImageUtils.readScaledBitmap(fullPath, window.width(), window.height(), Bitmap.Config.ARGB_8888);
            }

            // The bitmap lives in the static FilterBitmapHolder so later code can read it back;
            // onDestroy clears the holder and recycles it.
            FilterBitmapHolder.setBitmap(bitmap);
            originalImageView = (AsyncLoadImageView) findViewById(R.id.img_original);
            ((AsyncLoadImageView) originalImageView).setAsyncLoad(false);
            ((AsyncLoadImageView) originalImageView).setImageBitmap(FilterBitmapHolder.getBitmap());

            // Built once here and reused each time the user tries to save the no-filter entry.
            noFilterDialog = createAlertDialog(getResources().getString(R.string.confirm), getResources().getString(R.string.filter_orignal_image));

            String dirPath = AppConfig.basePath + "/filter_kind_image/";
            // Makes sure the directory under AppConfig.basePath exists before onStart creates the
            // adapter.
            FileUtils.ensureDirectory(dirPath);

            // Both filters target the same receiver; they are registered in onStart and
            // unregistered in onStop.
            logoutFilter = new IntentFilter("com.evnotra.xji.ncamera.login.action.LOGOUTED");
            loginFilter = new IntentFilter("com.evnotra.xji.ncamera.login.action.LOGINED");
            loginReceiver = new LoginEventReceiver();
        }
    }

    /**
     * Repositions the flick hints after the page changes, but only while at least one hint is
     * still visible. At the first index only the right hint stays, at the last only the left,
     * otherwise both shake. For a list of 5 filters, index 0 shows the right hint, index 4 the
     * left, and index 2 both; after onImageLoaded's hide task sets them INVISIBLE this method does
     * nothing.
     */
    protected final void hideProgress() {
        Animation leftAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_left);
        Animation rightAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_right);

        ImageView leftFlick = (ImageView) findViewById(R.id.flick_left);
        ImageView rightFlick = (ImageView) findViewById(R.id.flick_right);

        if (leftFlick.getVisibility() == View.VISIBLE || rightFlick.getVisibility() == View.VISIBLE) {
            if (filterIndex == 0) {
                leftFlick.setAnimation(null);
                leftFlick.setVisibility(View.GONE);

                rightFlick.setVisibility(View.VISIBLE);
            } else if (filterIndex == filterList.length - 1) {
                leftFlick.setVisibility(View.VISIBLE);

                rightFlick.setAnimation(null);
                rightFlick.setVisibility(View.GONE);

            } else {
                leftFlick.setAnimation(leftAnimation);
                leftFlick.setVisibility(View.VISIBLE);

                rightFlick.setAnimation(rightAnimation);
                rightFlick.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the intent with exactly the four extras onCreate reads. CLEAR_TOP with SINGLE_TOP
     * brings an existing instance in the task forward and clears activities above it instead of
     * stacking a second preview.
     */
    public static Intent createIntent(Context context, String fullpath, int filterIndex, int[] filterList, boolean alternateView) {
        Intent intent = new Intent(context, FilterPreviewActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("fullpath", fullpath);
        intent.putExtra("filter_index", filterIndex);
        intent.putExtra("filter_list", filterList);
        intent.putExtra("alternate_view", alternateView);

        return intent;
    }

    /**
     * Recreates the carousel each time the activity becomes visible, opening it at filterIndex,
     * which onStop saved from the previous carousel.
     */
    @Override
    protected void onStart() {
        super.onStart();

        filterView = new CarouselLayout(this);
        filterView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The 15 dp offset is converted to pixels for the current display density.
        filterView.setOffset(AppUtils.dipToPx(getResources(), 15));
        filterView.prepareNeighbors();

        filterAdapter = new FilterAdapter(this, fullPath, filterList);
        filterAdapter.setHost(this);

        filterView.setAdapter(filterAdapter, filterIndex);
        filterView.setOnTouchListener(filterTouchListener);

        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        // Inserted at index 0 so it is drawn beneath the title, buttons and hints; onStop relies
        // on it being child 0 when it calls removeViewAt(0).
        rootLayout.addView(filterView, 0);

        loginReceiver.setListener(loginListener);

        // One receiver is registered under two filters; the single unregisterReceiver in onStop
        // removes both registrations.
        registerReceiver(loginReceiver, logoutFilter);
        registerReceiver(loginReceiver, loginFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // the timer is released in onPause
        if (timer == null) {
            // The first resume after onCreate already has a timer; later resumes need a new one
            // because a cancelled Timer cannot schedule again.
            timer = new Timer();
        }

        removeDialog(DIALOG_FILTER_SAVE);

        // A new receiver is created for each resume and unregistered in onPause; its SD card
        // callback reaches onSdCardChanged.
        broadcastReceiver = new NCBroadcastReceiver(this, this);
        broadcastReceiver.register();

        updateTitle();

        AppConfig.getInstance().refresh();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Log.d("LifeCycle", "onRetain");

        // Only the index is retained; onCreate casts it back to Integer.
        return Integer.valueOf(filterIndex);
    }

    final void updateTitle() {
        // The title comes from the filter type at the current index, not from the index itself.
        titleView.setText(FilterBitmapHolder.getFilterTitle(getResources(), filterList[filterIndex]));
    }

    @Override
    protected void onPause() {
        // Releases what onResume and onStarted set up; cancelling the timer drops any pending hint
        // tasks, and the null field tells an already queued UI runnable to skip its work.
        broadcastReceiver.unregister();
        unbindNCService();
        if (timer!=null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        
        super.onPause();
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "onStop");

        loginReceiver.setListener(null);
        unregisterReceiver(loginReceiver);

        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        // The position is read before the carousel is removed, so the next onStart,
        // onRetainNonConfigurationInstance and onBackPressed see the last page shown.
        filterIndex = filterView.getCurrentPosition();
        rootLayout.removeViewAt(0);

        filterView = null;

        filterAdapter = null;

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The holder is cleared before recycling so nothing reads a recycled bitmap back out of
        // it.
        Bitmap bitmap = FilterBitmapHolder.getBitmap();
        if (bitmap != null) {
            FilterBitmapHolder.setBitmap(null);
            bitmap.recycle();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back still returns the current index with RESULT_CANCELED, so the caller can reopen the
        // preview on the same filter.
        Intent intent = new Intent();
        intent.putExtra("filter_index", filterIndex);

        setResult(RESULT_CANCELED, intent);

        super.onBackPressed();
    }

    /**
     * Syncs filterIndex with the carousel first, since the user may have swiped since the last
     * touch callback. A type of -1 only shows the confirmation dialog; any other type shows the
     * save progress dialog and starts SaveFilterTask with the type and source path.
     */
    public void onClickSave(View view) {
        DataManager.getInstance().sendClick("epv.save");

        filterIndex = filterView.getCurrentPosition();

        if (filterList[filterIndex] == -1) {
            noFilterDialog.show();

        } else {
            int filterType = filterList[filterIndex];
            String fullPath = this.fullPath;

            showDialog(DIALOG_FILTER_SAVE);

            SaveFilterTask saveTask = new SaveFilterTask(this, filterType, fullPath);
            saveTask.execute();
        }
    }

    // Returns the saved file to the caller and closes the preview.
    final void finishWithResult(String savedPath) {
        // The saved path goes back under the same fullpath key that createIntent uses for the
        // input.
        Intent intent = new Intent();
        intent.putExtra("fullpath", savedPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onStorageEvent() {
    }

    @Override
    public final void onHelperEvent(HelperEventCallback event) {
    }

    /**
     * When the flag is false the user is told and the preview closes; a true flag is ignored.
     */
    @Override
    public final void onSdCardChanged(boolean isEjected) {
        if (!isEjected) {
            Toast.makeText(this, R.string.camera_msg_usb, Toast.LENGTH_SHORT).show();
            Logger.info(TAG, "onChangeSDCard : " + isEjected);
            finish();
        }
    }

    /**
     * Builds a free path of the form <save dir>/P<timestamp>_<filter name>.png. The directory
     * comes from the storage type in the camera settings, and filterType only selects the name
     * part. The timestamp is taken once before the loop, so candidates differ only by the counter:
     * if name.png is taken it tries name(1).png, then name(2).png, and so on until FileUtils
     * reports no file.
     */
    public final String generateFileName(int filterType) {
        Date curDate = new Date();
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyMMdd_HHmmss", Locale.KOREA);

        String fileName = FilterBitmapHolder.getFilterFileName(getResources(), filterType);

        // appends a counter until the path is not taken yet
        int countDuplicate = 0;
        do {
            StringBuilder newPath = new StringBuilder();
            newPath.append(CameraHelper2.getSaveDirectory(settings.getCameraSettings().getStorageType()));
            newPath.append("/P");
            newPath.append(sdfNow.format(curDate));
            newPath.append("_");
            newPath.append(fileName);
            if (countDuplicate > 0) {
                newPath.append("(");
                newPath.append(countDuplicate);
                newPath.append(")");
            }
            newPath.append(".");
            newPath.append("png");

            if (!FileUtils.fileExists(newPath.toString())) {
                return newPath.toString();
            }
            countDuplicate++;
        } while (true);
    }
    
    /**
     * Every event goes to the carousel first so it can track the swipe. A down and up less than 10
     * pixels apart on both axes counts as a tap and fades the title bar and original button in or
     * out over 450 ms; for example a down at (100,200) and an up at (105,206) is a tap, while an
     * up at (115,200) is a swipe. Returning true keeps the whole gesture coming to this listener.
     */
    private View.OnTouchListener filterTouchListener = new View.OnTouchListener() {
        // Kept between calls so the up event can be compared with the down event of the same
        // gesture.
        PointF firstTouchPoint = new PointF();

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            filterView.handleTouch(motionEvent);
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                firstTouchPoint.set(motionEvent.getX(), motionEvent.getY());
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && Math.abs(firstTouchPoint.x - motionEvent.getX()) < 10 && Math.abs(firstTouchPoint.y - motionEvent.getY()) < 10) {
                // a tap toggles the title bar and the original button
                View titleView = findViewById(R.id.layout_title);
                View originalBtn = findViewById(R.id.btn_original);

                Logger.debug(TAG, "onClick filter");

                if (titleView.getVisibility() == View.VISIBLE) {
                    AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setDuration(450);
                    titleView.setAnimation(fadeOut);
                    originalBtn.setAnimation(fadeOut);

                    titleView.setVisibility(View.INVISIBLE);
                    originalBtn.setVisibility(View.INVISIBLE);
                    
                } else {
                    AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                    fadeIn.setDuration(450);
                    titleView.setAnimation(fadeIn);
                    originalBtn.setAnimation(fadeIn);

                    titleView.setVisibility(View.VISIBLE);
                    originalBtn.setVisibility(View.VISIBLE);
                }
            }
            // Runs for every event, so filterIndex follows the carousel while a swipe is still in
            // progress, and the hints are only updated when the page actually changes.
            if (filterIndex != filterView.getCurrentPosition()) {
                filterIndex = filterView.getCurrentPosition();

                hideProgress();
            }

            updateTitle();

            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.camera, menu);

        return true;
    }

    /**
     * The login item shows logout when DataManager.isReady() is true and login otherwise; all
     * other items are left unchanged.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.menu_login) {
                if (DataManager.isReady()) {
                    item.setTitle(R.string.menu_logout);
                    item.setIcon(R.drawable.ic_option04);
                } else {
                    item.setTitle(R.string.menu_login);
                    item.setIcon(R.drawable.ic_option03);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles login or logout, settings and the shortcut guide, sending click statistics for each;
     * unknown items are still reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Controller controller = null;
        switch (item.getItemId()) {
            case R.id.menu_login:
                // While a login operation is busy only the busy dialog appears and nothing else
                // changes.
                if (settings.getLoginSettings().isBusy()) {
                    DialogHelper.createBusyDialog(FilterPreviewActivity.this).show();
                    
                } else {
                    if (DataManager.isReady()) {
                        // When backup is on and the download history still has waiting entries,
                        // logout waits for the user's confirmation, and the confirm button stops
                        // the service, clears the login flag and logs out; the other button does
                        // nothing. With no waiting entries the same steps run at once, and with
                        // backup off the service is left running.
                        if (settings.getCameraSettings().isBackupEnabled()) {
                            long waitCount = DownloadHistoryDb.getWaitCount(getContentResolver(), 1);
                            if (waitCount > 0) {
                                loadingDialog.createLogoutConfirmDialog(new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        stopNDriveService();

                                        settings.getLoginSettings().setLoggedIn(false);
                                        getController().logout(FilterPreviewActivity.this);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                            } else {
                                stopNDriveService();

                                settings.getLoginSettings().setLoggedIn(false);
                                controller = ((Controller) getApplicationContext());
                                controller.logout(this);
                            }
                        } else {
                            settings.getLoginSettings().setLoggedIn(false);
                            controller = ((Controller) getApplicationContext());
                            controller.logout(this);
                        }

                        // These statistics are sent right after the confirmation dialog is shown,
                        // before the user answers it.
                        DataManager.getInstance().sendClick("hdk.cnt");
                        DataManager.getInstance().sendClick("hdk.logout");

                    } else {
                        controller = ((Controller) getApplicationContext());
                        // Starts the login flow with request code 600.
                        controller.startLoginFlow(FilterPreviewActivity.this, 600);

                        DataManager.getInstance().sendClick("hdk.cnt");
                        DataManager.getInstance().sendClick("hdk.login");
                    }
                }
                break;
                    
            case R.id.menu_setting:
                controller = ((Controller) getApplicationContext());
                controller.performAction(MainSettingActivity.class);

                // Ends pending transactions on the bound service, if connected, before leaving for
                // settings; a RemoteException is only printed.
                try {
                    if (serviceBinder4 != null) {
                        serviceBinder4.terminatePendingTransactions();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                DataManager.getInstance().sendClick("hdk.cnt");
                DataManager.getInstance().sendClick("hdk.set");
                break;

            case R.id.menu_add_shot_cut:
                StorageGuide guide = new StorageGuide(this, settings);
                guide.execute();

                DataManager.getInstance().sendClick("hdk.cnt");
                DataManager.getInstance().sendClick("hdk.homead");
                break;
        }

        return true;
    }

    /**
     * Attached to the login receiver in onStart and detached in onStop. On a logout broadcast it
     * stops and clears backups if the service is connected, then deletes the app folder whether or
     * not the service was reached.
     */
    LoginCallback loginListener = new LoginCallback() {
        @Override
        public final void onLoggedOut() {
            try {
                if (serviceBinder4 != null) {
                    serviceBinder4.stopNDriveBackupsAndClear();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            AppConstants.deleteFolder("/NaverCamera/");
        }

        @Override
        public final void onLoginStateChanged() {
        }
    };

    /**
     * Does nothing until the service connection has delivered a binder. A RemoteException from
     * removeWaitList is printed, and the service is still stopped and unbound.
     */
    protected final void stopNDriveService() {
        if (serviceBinder4 != null) {
            Logger.debug(TAG, "stopNDriveService");

            try {
                serviceBinder4.removeWaitList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            stopService(new Intent(this, NCService.class));
            unbindNCService();
        }
    }

    /**
     * Records whether bindService succeeded, so unbindNCService only unbinds a live binding and a
     * second call does nothing.
     */
    private boolean serviceBound = false;

    /**
     * Null until onServiceConnected runs; every caller checks for null before using it.
     */
    NCServiceBinder serviceBinder4;

    /**
     * Wraps the raw binder from the service in NCServiceProxy2 and stores it in serviceBinder4 for
     * the menu, login and stop code.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service1) {
            Logger.debug(TAG, "onServiceConnected");
            NCServiceBinder newBinderClient = NCServiceBinderStub.asInterface(service1);
            serviceBinder4 = new NCServiceProxy2(FilterPreviewActivity.this, newBinderClient);
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Logger.debug(TAG, "onServiceDisconnected");
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the connection arrives later
     * through serviceConnection.
     */
    @Override
    protected final void onStarted() {
        super.onStarted();

        Intent intent = new Intent(this, NCService.class);
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called from onPause and from stopNDriveService; an exception from unbindService is printed,
     * and the flag is reset anyway so later calls are skipped.
     */
    private void unbindNCService() {
        if (serviceBound) {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }

            serviceBound = false;
        }
    }

    /**
     * Only a load whose filter type matches the page on screen enables saving; loads of
     * neighboring pages are ignored. The first matching load while the timer exists schedules the
     * hints: 200 ms later they are shown with shake animations, and 2000 ms after that any visible
     * hint is set INVISIBLE. If the timer is null the flag stays false, so a later load can still
     * schedule them.
     */
    @Override
    public final void onImageLoaded(LoadRequest loadRequest, AsyncLoadImageView imageView) {
        // The cast assumes every load request sent here is a FilterRequest.
        FilterRequest filterRequest = (FilterRequest) loadRequest;
        
        Logger.debug(TAG, "onResultLoadImage result = " + true + ", filterType = " + filterRequest.filterType);
        if (filterList[filterIndex] == filterRequest.filterType) {
            final Button saveBtnRef = (Button) this.findViewById(R.id.btn_filter_save);
            saveBtnRef.setEnabled(true);
            
            // shows the flick hints once, then hides them after two seconds
            if (!flickScheduled && timer != null) {
                timer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        // TimerTask runs on the timer's own thread, so all view work is posted to
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                // a pause since the load released the timer
                                if (timer == null) {
                                    return;
                                }
                                Animation leftAnimationBef = AnimationUtils.loadAnimation(FilterPreviewActivity.this, R.anim.shake_left);
                                Animation rightAnimationBef = AnimationUtils.loadAnimation(FilterPreviewActivity.this, R.anim.shake_right);
                                
                                final ImageView leftFlick = (ImageView) FilterPreviewActivity.this.findViewById(R.id.flick_left);
                                final ImageView rightFlick = (ImageView) FilterPreviewActivity.this.findViewById(R.id.flick_right);
                        
                                // Same edge rules as hideProgress: for 3 filters at index 1 both
                                // hints shake, at index 0 only the right one appears, and at index
                                // 2 only the left one.
                                if (filterIndex == 0) {
                                    leftFlick.setAnimation(null);
                                    leftFlick.setVisibility(View.GONE);
                                    rightFlick.setAnimation(rightAnimationBef);
                                    rightFlick.setVisibility(View.VISIBLE);
                                } else if (filterIndex == filterList.length - 1) {
                                    rightFlick.setAnimation(null);
                                    rightFlick.setVisibility(View.GONE);
                                    leftFlick.setAnimation(leftAnimationBef);
                                    leftFlick.setVisibility(View.VISIBLE);
                                } else {
                                    rightFlick.setAnimation(rightAnimationBef);
                                    leftFlick.setAnimation(leftAnimationBef);
                                    leftFlick.setVisibility(View.VISIBLE);
                                    rightFlick.setVisibility(View.VISIBLE);
                                }
                                
                                // The hide task reuses the same timer; INVISIBLE rather than GONE
                                // keeps the layout unchanged and stops hideProgress from showing
                                // the hints again.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public final void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public final void run() {
                                                if (leftFlick.getVisibility() == View.VISIBLE) {
                                                    leftFlick.setVisibility(View.INVISIBLE);
                                                }
                                                if (rightFlick.getVisibility() == View.VISIBLE) {
                                                    rightFlick.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        });
                                    }
                                }, 2000L);
                            }
                        });
                    }
                }, 200);
                flickScheduled = true;
            }
        }
    }

    /**
     * Press-and-hold comparison: a down event shows the original image and its title, and the up
     * event hides it and restores the filter title. Returning false leaves the button's own touch
     * handling in place.
     */
    private View.OnTouchListener originalTouchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                DataManager.getInstance().sendClick("epv.org");

                originalImageView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.filter_title_original);
                
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                originalImageView.setVisibility(View.GONE);
                updateTitle();
            }

            return false;
        }
    };

    /**
     * Created in onCreate and shown from onClickSave for the no-filter entry.
     */
    private AlertDialog noFilterDialog;

    /**
     * Both filters and the receiver are created in onCreate and used in onStart and onStop.
     */
    private IntentFilter logoutFilter;
    private IntentFilter loginFilter;
    private LoginEventReceiver loginReceiver;
}
