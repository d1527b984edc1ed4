/*
 * Runs the still-photo screen, which keeps one of four shoot modes in shootMode and shootTag:
 * general, auto (a tag-chosen shooter), grid and live filter. changeShootMode switches between
 * them by swapping the PhotoCapture controller, the shutter-button mode and the preview views
 * built by CameraViewManager. Taps on the focusing frame become camera focus areas through
 * onCameraKeyFocus, and in touch-shoot mode they set shotPending so the focus ends in a shot.
 * Saved shots return through onShotSaved, which records the media, sets a result in request mode,
 * tells mainHandler and re-applies the current mode. Location fixes from onGpsReady's
 * subscriptions feed the camera device, and onPause cancels them along with any shot in progress.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crformeout.gl.glmob;
import com.nhn.android.common.image.filter.LiveFilterLib;
import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.CameraManager;
import com.nhn.android.device.camera.CameraParameterKeys;
import com.nhn.android.device.camera.media.MediaStoreHelper;
import com.nhn.android.device.camera.view.CameraPreviewView;
import com.nhn.android.device.camera.view.CameraViewListener;
import com.nhn.android.env.config.ServerConfig;
import com.nhn.android.env.config.ServerPhase;
import com.nhn.android.navernotice.NoticeManager;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginCallback;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.tracking.ActivityStack;
import com.evnotra.xji.ncamera.common.logging.error.AppErrorLog;
import com.evnotra.xji.ncamera.common.recent.RecentFiles;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.common.util.NetworkHelper;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.files.TrashHelper;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.AccountData;
import com.evnotra.xji.ncamera.model.datamanager.settings.CacheData;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.BaseShooter;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CameraHelper2;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CaptureTimer;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.GridShooter;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.PhotoCapture;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.ShotListener;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.ShooterFactory;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.ShutterController;
import com.evnotra.xji.ncamera.view.activitys.camera.guide.GpsCallback;
import com.evnotra.xji.ncamera.view.activitys.camera.guide.GuideListener;
import com.evnotra.xji.ncamera.view.activitys.camera.guide.MainGuide;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.FadeLayout;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.HiddenListener;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.TouchDownListener;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.grid.CameraGridView;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.grid.GridLayoutController;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.grid.LayoutMode;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.grid.LayoutModeAdapter;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.livefilter.LiveFilterAdapter;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.livefilter.LiveFilterInfo;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.livefilter.LiveFilterRenderer;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.livefilter.SurfaceListener;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.MenuActionListener;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.MenuItemListener;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.ShootMenuController;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.ShootModeDialog;
import com.evnotra.xji.ncamera.view.activitys.events.skinfilter.SkinFilterEventManager;
import com.evnotra.xji.ncamera.view.common.widget.HorizontalListView;
import com.evnotra.xji.ncamera.view.common.widget.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields such as cameraDevice, settings, shootButton, zoomController, toastView and focusingView
 * are not declared in this class and come from the superclass chain. The implemented interfaces
 * are the callbacks this screen receives: location, seek bar, preview, GPS readiness, guide, shot,
 * touch-down, live-filter surface and menu actions.
 */
public class CameraActivity extends CameraBaseActivity implements
		LocationListener, SeekBar.OnSeekBarChangeListener, CameraViewListener, GpsCallback,
		GuideListener, ShotListener, TouchDownListener,
		SurfaceListener, MenuActionListener {

	static final String TAG = CameraActivity.class.getSimpleName();

	/**
	 * Counts preview restarts made by onCameraOpenFailed and is reset to 0 in onCameraOpened. A
	 * retry is made while the count is 0 to 3, so at most four retries run before the error toast
	 * appears.
	 */
	short openRetryCount = 0;

	// 1: general, 2: auto, 3: grid, 4: live filter
	int shootMode = 1;
	/**
	 * Meaning depends on shootMode. In auto mode, tags 1 to 3 pick shooter types 10, 20 and 30. In
	 * grid mode it holds a LayoutMode layoutRes, and in live filter mode it is the filter list
	 * position.
	 */
	int shootTag = 0;

	long lastTouchTime = 0;
	/**
	 * Set after a tap starts focusing and cleared in onResume. onTouchDown ignores touches while
	 * it is set.
	 */
	boolean focusBusy = false;
	/**
	 * Dialog id of the last entry chosen in the shoot-mode menu, handed to each new
	 * ShootModeDialog.
	 */
	int menuIndex = 0;

	CameraViewManager viewManager;
	CameraPreviewView cameraView;

	/**
	 * Guards against overlapping shots. shoot() sets it and endCapture or onResume clears it.
	 * While it is set, focusing, camera switching and further shots are refused.
	 */
	boolean shootInProgress = false;
	/**
	 * Marks that a shot should follow the current focus or shutter action. onClickShoot (without
	 * self-timer), shoot() and a touch-shoot tap set it, and clearPendingShot drops it.
	 */
	boolean shotPending = false;

	/**
	 * Receives message 1 when a picture is requested, message 6 after a save, and autofocus
	 * results under code 3.
	 */
	CameraHandler mainHandler = null;

	// mode controller
	PhotoCapture modeController = null;

	/**
	 * Built once in onResume and kept across pauses; onCameraOpened refreshes its buttons.
	 */
	private ShootMenuController shootMenu;

	// live filter
	boolean liveFilterMenuShown = false;
	/**
	 * Together with liveFilterMenuShown, records whether the bottom panels are slid up, so a
	 * second list toggle does not slide them again and stack the margin offsets.
	 */
	boolean secondMenuShown = false;
	/**
	 * Seek bar position, offset so that 0 means the filter's rangeMin; the value sent to the
	 * filter library is rangeMin + filterProgress. onPause resets it to 0.
	 */
	private int filterProgress = 0;
	/**
	 * Set by changeShootMode for live filter mode and read by onProgressChanged to turn the seek
	 * bar position into a filter value.
	 */
	private LiveFilterInfo selectedFilterItem = null;
	/**
	 * Passed as the second argument to BaseShooter.getSlotRect when the guide rect is placed.
	 */
	protected int lastSelectedIndex = -1;

	/**
	 * Obtained lazily in onGpsReady and set back to null in onPause once updates are removed.
	 */
	private LocationManager locationManager;
	Location location;

	/**
	 * True from onCreate until the end of the first onStarted. onStarted uses it to hide the event
	 * layout only on the first start.
	 */
	private boolean firstResume = false;
	/**
	 * When false, onStop finishes the activity. onClickSwitchMode clears it so that moving to
	 * video closes this screen.
	 */
	private boolean closeOnStop = true;

	/**
	 * Order matters here: the camera is opened before CameraViewManager and CameraHandler are
	 * created, and the handler must exist before any shot or focus posts to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityStack.getInstance().setSource("none");
		ActivityStack.getInstance().enter(CameraActivity.class);
		ActivityStack.getInstance().begin(768);

		// Devices flagged portrait-only are locked to portrait before the layout is inflated.
		if (isPortraitOnly()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		closeOnStop = true;

		screenAngle = 90;

		setContentView(R.layout.layout_camera_activity);

		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

		// camera
		cameraDevice = CameraManager.getInstance();

		// open camera
		openCamera();

		// view
		viewManager = new CameraViewManager(this, settings);
		// Must exist before onCameraKeyFocus, shoot or onShotSaved run, since each of them sends
		// to it.
		mainHandler = new CameraHandler(this);
		shootState = 0;

		firstResume = true;

		// Reads the manifest meta-data key "config". "real" (in any letter case) selects the REAL
		// server phase and any other value selects DEV. When the key is absent, ServerConfig is
		// not initialised here.
		try {
			PackageManager pm = this.getPackageManager();
			ApplicationInfo ai;
			ai = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData.containsKey("config")) {
				String value = ai.metaData.getString("config")
						.toLowerCase();
				if (value.equals("real")) {
					ServerConfig.init(this, "camera", ServerPhase.REAL);
				} else {
					ServerConfig.init(this, "camera", ServerPhase.DEV);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

			Logger.warn(TAG, e.toString());
		}

		// On logout, stops the bound service's backups and clears them, then moves the app's photo
		// directory to the trash. A RemoteException is only printed, so the trash move still runs.
		// A login state change refreshes the backup status display.
		loginListener = new LoginCallback() {
			@Override
			public void onLoggedOut() {
				try {
					if (serviceBinder != null)
						serviceBinder.stopNDriveBackupsAndClear();
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				// 디렉토리 휴지통으로 이동하기
				TrashHelper.moveToTrash("/NaverCamera/");
			}

			@Override
			public void onLoginStateChanged() {
				updateNDriveStatus();
			}
		};


		// 스킨필터 - 더보기
		new SkinFilterEventManager<>();
		// The gallery badge shows only while the skin-filter event reports itself active for this
		// context.
		if (SkinFilterEventManager.isEventActive(this)) {
			findViewById(R.id.btn_gallery_badge).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_gallery_badge).setVisibility(View.GONE);
		}

		glmob.interfaceGlMob(this);
		glmob.interfaceGlMobBN(this);

		glmob.setFloatView(this);
	}

	@Override
	protected void onStart() {
		Logger.info(TAG, "onStart");

		super.onStart();

		// The camera may have been released while the activity was stopped, so the open is retried
		// here once. On failure a toast is shown, but view binding below still proceeds.
		boolean isopen = cameraDevice.isOpened();
		
		if (!isopen) {
			isopen = openCamera();
		}
		
		if (!isopen) {
			CustomToast.makeText(this, "Camera Open Error", Toast.LENGTH_SHORT).show();
		}

		// bind view
		switch (shootMode) {
		case 1: // fall
		case 2:
			// Only general and auto mode bind the plain preview here. Grid and live filter build
			// their own views when changeShootMode runs from onStarted.
			viewManager.setCameraMode(cameraDevice, 1);
			cameraView = viewManager.getPreviewView();
			cameraView.setListener(this);
			changeShootMode(shootMode, shootTag);
			break;
		}
	}

	/**
	 * Clears the per-shot flags because a shot interrupted by the pause will not clear them
	 * itself, and wires the live-filter button again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		touchMsgView.setTouchDownListener(this);
		Logger.info(TAG, "onResume");

		changeModeView.setImageResource(R.drawable.btn_video);

		location = null;
		// The device keeps a location for the process: a shot has one only from this session's fixes.
		cameraDevice.setLocation(null);
		// With the location reset above, a shot taken before a new fix arrives carries no
		// location.
		shootInProgress = false;
		focusBusy = false;

		viewManager.addLiveFilterButton();
		// set live filter uis
		View filter = viewManager.getFilterContainer();
		// The filter container may not exist in the current view set, so the click listener is
		// attached only when it does.
		if (filter != null) {
			filter.setOnClickListener(filterButtonListener);
		}

		if (shootMenu == null) {
			shootMenu = new ShootMenuController(this, this);
		}

		// The preview restarts here only if its surface already exists. Otherwise nothing is
		// started at this point.
		if (!cameraDevice.isPreviewing() && cameraView.isSurfaceReady()) {
			cameraView.startPreview(cameraDevice.getCameraId());
		}

		ActivityStack.getInstance().resume(768);
	}

	/**
	 * Replaces the stored intent so that later getIntent calls in this class (openCamera,
	 * readIntentExtras, onStarted) read the new extras and action.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
	}

	// set tag 0 to apply general mode
	final void applyLiveFilter(int tag) {
		// Updates only the filter label and the list highlight, and only once the filter list has
		// been built. The filter library itself is not changed here.
		HorizontalListView list = viewManager.getFilterList();
		LiveFilterAdapter adapter = viewManager.getFilterAdapter();
		if (list != null && adapter != null) {
			String name = LiveFilterAdapter.getFilterName(this, tag);
			viewManager.getFilterLabel().setText(name);
			adapter.updateSelection(tag, list);
		}
	}

	/**
	 * Moves the filter row by 90 dp through slideView. Sliding in uses a negative offset, which
	 * raises the bottom margin, and refreshes the seek bar for the current tag. Sliding out hides
	 * the seek bar first.
	 */
	private void slideFilterPanel(boolean slideIn) {
		int diff = AppUtils.dipToPx(getResources(), 90);

		if (slideIn) {
			diff = -diff;
			updateFilterListState(shootTag);
		} else {
			viewManager.setSeekBarVisible(false);
		}

		View row = viewManager.getFilterRow();
		slideView(row, diff);
	}

	/**
	 * Does nothing for a missing list or when the list is already at the target visibility. GONE
	 * is downgraded to INVISIBLE by falling into the hide case, so the list keeps its layout
	 * space. Because the guard runs before that change, an INVISIBLE list asked to go GONE replays
	 * the hide animation.
	 */
	private void setListVisibility(HorizontalListView list, int visibility) {
		if (list == null || visibility == list.getVisibility())
			return;

		Animation anim = null;
		switch (visibility) {
		case View.VISIBLE:
			anim = AnimationUtils.loadAnimation(this, R.anim.camera_live_selection_show);
			break;
		case View.GONE:
			visibility = View.INVISIBLE;
		case View.INVISIBLE:
		default:
			anim = AnimationUtils.loadAnimation(this, R.anim.camera_live_selection_hide);
			break;
		}

		list.setVisibility(visibility);
		list.startAnimation(anim);
	}

	/**
	 * Shifts the bottom layout by 90 dp, up when sliding in and down when sliding out, always in
	 * step with slideFilterPanel.
	 */
	private void slideSecondPanel(boolean slideIn) {
		int diff = AppUtils.dipToPx(getResources(), 90);

		if (slideIn) {
			diff = -diff;
		}

		View layout = viewManager.getBottomLayout();
		slideView(layout, diff);
	}

	/**
	 * Cancels any running animation first, so two quick toggles do not overlap. It then plays a
	 * 300 ms vertical translation and afterwards makes the move permanent by subtracting diff from
	 * bottomMargin. For example, with diff = -270 px (90 dp at 3x density) the margin grows by
	 * 270. The margin change is posted 1 ms later to run outside the animation-end callback. The
	 * view's layout params must be MarginLayoutParams.
	 */
	private void slideView(final View view, final int diff) {
		if (view == null)
			return;
		Animation anim = view.getAnimation();
		if (anim != null) {
			anim.cancel();
		}
		anim = new TranslateAnimation(0, 0, 0, diff);
		anim.setDuration(300);
		anim.setRepeatCount(0);
		anim.setInterpolator(new DecelerateInterpolator());
		anim
				.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) view
										.getLayoutParams();
								param.bottomMargin -= diff;
								view.setLayoutParams(param);
							}
						}, 1);
					}

				});
		view.startAnimation(anim);
	}

	/**
	 * Re-applies the picture and preview size policy for the current mode after a camera switch.
	 * Mode values other than 1 to 4 leave the sizes unchanged.
	 */
	private void applyShootModeSettings() {
		switch (shootMode) {
		case 1:
			CameraSizeApplier.applyFitSizes(this, cameraDevice, settings);
			break;
		case 2:
			CameraSizeApplier.applyFillSizes(this, cameraDevice, settings);
			break;
		case 3:
			CameraSizeApplier.applyDefaultSizes(this, cameraDevice);
			break;
		case 4:
			CameraSizeApplier.applyPreviewSizes(this, cameraDevice);
			break;
		}
	}

	@Override
	protected final void onStarted() {
		super.onStarted();

		MainGuide guide = new MainGuide(this, settings, this, this);
		guide.setListener(this);

		// 로그인 상태체크
		NetworkHelper helper = NetworkHelper.getInstance(this);
		// Network is needed before the login state is checked at all.
		boolean useNetwork = helper.isNetworkAvailable();
		if (useNetwork) {

			// When the account manager is logged in but DataManager is not ready, the account data
			// is filled from the account manager and marked logged in but not yet checked, before
			// the login check runs.
			if (accountManager.isLoggedIn()
					&& !DataManager.isReady()) {
				AccountData data = (((DataManager) DataManager
						.getInstance()).getSettings())
						.getAccountData();
				data.setUserId(accountManager
						.getUserId());
				data.setAutoLogin(accountManager
						.isAutoLogin());
				data.setCookie(accountManager
						.getCookie());
				data.setLoggedIn(true);
				data.setLoginChecked(Boolean.valueOf(false));
			}

			((Controller) getApplicationContext()).loginAccountManager.checkLoginStatus();
		}

		// Only on the first start, and only outside request mode, is the event layout hidden.
		if (shootRequestMode == false) {
			if (firstResume == true) {

				View eventLayout = findViewById(R.id.event_layout);
				eventLayout.setVisibility(View.GONE);
			}
		}



		// Launcher starts (MAIN action) run storage set-up on a low-priority daemon thread and
		// request notices. The action is then cleared so a later onStarted for the same intent
		// skips this. The guide runs in both branches.
		if ("android.intent.action.MAIN".equals(getIntent().getAction())) {
			getIntent().setAction("");
			StorageInitThread init = new StorageInitThread(this);
			init.setPriority(Thread.MIN_PRIORITY);
			init.setDaemon(true);
			init.start();

			NoticeManager.getInstance().requestNotice((Context) this);

			guide.execute();
		} else {
			guide.execute();
		}

		// The shutter button and toast view attach to this activity before the mode is applied.
		shootButton.bind(this);
		toastView.bind(this);

		Runnable initRequestShoot = new Runnable() {
			@Override
			public void run() {
				changeShootMode(shootMode, shootTag);
			}
		};

		// General and auto mode are applied at once. Grid and live filter set-up is deferred by
		// 500 ms.
		switch (shootMode) {
		case 1:
		case 2:
			initRequestShoot.run();
			break;
		default:
			new Handler().postDelayed(initRequestShoot, 500);
			break;
		}

		firstResume = false;
	}

	/**
	 * Applies the optional "shoot_mode" and "shoot_tag" extras. Missing ints read as 0, and a mode
	 * of 0 or below leaves the defaults.
	 */
	@Override
	protected final void readIntentExtras() {
		super.readIntentExtras();

		// camera mode
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			int mode = extra.getInt("shoot_mode");
			int tag = extra.getInt("shoot_tag");
			if (mode > 0) {
				shootMode = mode;
				shootTag = tag;
				// A grid tag arrives as an index into LayoutModeAdapter.modes and is clamped to 0
				// when too large, then replaced by that entry's layoutRes. For example, with 5
				// modes a tag of 7 becomes index 0. One second later a touch-dismissable hint
				// image is added 95 dp above the bottom.
				if (shootMode == 3) {
					shootTag = LayoutModeAdapter.modes.size() <= shootTag ? 0
							: shootTag;
					shootTag = LayoutModeAdapter.modes.get(shootTag).layoutRes;

					Logger.info(TAG, "initRequestShoot() - grid");

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// 안내 메시지 추가
							ImageView imageView = new ImageView(
									CameraActivity.this);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							params.setMargins(
									0,
									0,
									0,
									AppUtils.dipToPx(CameraActivity.this
											.getResources(), 95));
							params.addRule(RelativeLayout.CENTER_HORIZONTAL);
							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

							imageView.setImageResource(R.drawable.noti_layout);
							imageView.setLayoutParams(params);
							FadeLayout fadeLayout = new FadeLayout(
									CameraActivity.this);
							fadeLayout.addView(imageView);
							fadeLayout.enableDismissOnTouch();
							fadeLayout.setListener(new HiddenListener() {
								@Override
								public void onHidden() {
									// skip.
								}
							});

							rootLayout.addView(fadeLayout);
						}
					}, 1000);
				}

				// A live-filter request starts in general mode and simulates a tap on the filter
				// button, which opens the filter list panel.
				if (shootMode == 4) {
					shootMode = 1;

					View filterContainer = viewManager.getFilterContainer();
					filterContainer.performClick();

					Logger.info(TAG, "initRequestShoot() - LiveFilter");
				}
			}
		}
	}
	
	private boolean openCamera() {
		Intent intent = getIntent();

		// Starts from the saved camera id. With two or more cameras, the intent extra
		// "force_camera_mode" can override it: 1 forces back, 2 forces front, and other values
		// keep the saved id.
		int defaultCameraModel = settings.getCameraSettings().getCameraId();
		
		if (intent != null && CameraDevice.getCameraCount() >= 2) {			
			
			int forceCameraMode = intent.getIntExtra("force_camera_mode", 0);
			switch(forceCameraMode) {
			// forced back camera
			case 1:
				defaultCameraModel = CameraParameterKeys.BACK;
				break;
			// forced front camera
			case 2:
				defaultCameraModel = CameraParameterKeys.FRONT;
				break;
			}
		}
		
		// If the chosen camera fails to open, the back camera is tried. The result is true when
		// either open succeeds.
		return CameraManager.getInstance().open(defaultCameraModel) 
				|| CameraManager.getInstance().open(CameraParameterKeys.BACK);
	}

	@Override
	protected void onPause() {
		Logger.info(TAG, "onPause");

		// Grid and live filter views are torn down on pause; the general and auto preview views
		// stay until onStop.
		switch (shootMode) {
		case 3:
		case 4:
			viewManager.clearViews();
			break;
		}

		// cancel shooting if on progress.
		if (modeController != null) {
			// A shot still running would otherwise finish after the screen has left.
			modeController.cancelShoot();
		}

		// Location updates stop and the stored location is dropped, so the next resume starts
		// without a stale fix. If removeUpdates throws, the manager is kept and onGpsReady reuses
		// it.
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(this);
				locationManager = null;
				location = null;
			} catch (Exception e) {
				Logger.warn(TAG, "fail to remove location listners, ignore"
						+ e.getMessage());
			}
		}

		filterProgress = 0;
		super.onPause();
	}

	@Override
	protected void onStop() {
		Logger.info(TAG, "onStop");

		// The controller is dropped after cancelling; changeShootMode creates a fresh one the next
		// time a mode is applied.
		if (modeController != null) {
			modeController.cancelShoot();
		}

		modeController = null;

		viewManager.clearViews();

		super.onStop();

		// closeOnStop is false only after onClickSwitchMode, so the move to video ends this
		// activity.
		if (!closeOnStop) {
			finish();
		}
		
		ActivityStack.getInstance().leave(this.getClass());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A fresh preview gets a centre focus: (-1, -1) takes the no-touch path in onCameraKeyFocus.
	 */
	@Override
	public final void onPreviewReady() {
		onCameraKeyFocus(-1, -1);
		super.onPreviewReady();
	}

	/**
	 * Launches video capture, stops the preview, and marks this activity to finish when it stops.
	 */
	public void onClickSwitchMode(View view) {

		DataManager.getInstance().sendClick("pco.video");

		CameraHelper2.startVideoActivity(this);

		cameraView.stopPreview();
		closeOnStop = false;
	}

	@Override
	public void onClickShoot(View view) {
		// close open panels
		stopController();
		// do not take a picture if we have insufficient storage space (5MB)

		boolean possibleShoot = true;

		// A shot is refused below 5 MiB (5,242,880 bytes) of free external storage, with a toast.
		// It is also refused without a toast when the camera is closed or a shot is already
		// running.
		if (FileUtils.getExternalStorageFreeSpace() < ( 5 * 1024 * 1024 )) {
			possibleShoot = false;
			Toast.makeText(this, R.string.toast_shoot_fail_external_free_memory, Toast.LENGTH_SHORT).show();

		}else if(!cameraDevice.isOpened()){
			possibleShoot = false;
			Logger.warn(TAG, "onClickShoot camera not open");
			
		} else if (shootInProgress) {
			possibleShoot = false;
		}

		if (!possibleShoot) {
			Logger.info(TAG, "onclickShoot checkAvailableShoot() is false");
			return;
		}

		// Live filter shots additionally need the filter library ready and the filter surface
		// active.
		if (shootMode == 4) {
			if (!LiveFilterLib.getInstance().isReady()
					|| !liveFilterActive) {
				return;
			}
		}


		// A tap while the self-timer counts down cancels it, and startTimer(true) resets the timer
		// display instead of shooting.
		if (CaptureTimer.getInstance().isRunning()) {
			// turn off
			CaptureTimer.getInstance().stop();

			// clear
			startTimer(true);

		} else {
			// Without a self-timer the shot is marked pending before the base class handles the
			// click.
			if (!settings.getShootSettings().isSelfTimer()) {
				shotPending = true;
			}
			super.onClickShoot(view);
		}
	}

	/**
	 * The button's on-screen bounds travel to onCreateDialog under the "RECT" key so the
	 * ShootModeDialog can be placed against the button. Open panels are closed after the dialog is
	 * requested.
	 */
	public void onClickShootMode(View view) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);

		Rect rect = new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
		Bundle b = new Bundle();
		b.putParcelable("RECT", rect);
		showDialog(1, b);

		// close open panels
		stopController();

		DataManager.getInstance().sendClick("pco.cpmd");
	}
	
	/**
	 * Refuses to shoot when shooting is disabled, a shot is running, there is no preview, or the
	 * zoom/shutter controller reports recent activity. If the device is already capturing, only
	 * the flags and toast state change; otherwise message 1 is sent and the base shot begins.
	 */
	@Override
	public final void shoot() {
		if (!shootEnabled)
			return;
		if (shootInProgress)
			return;
		if (!cameraDevice.isPreviewing())
			return;
		if (zoomController != null && zoomController.isRecent())
			return;

		shootInProgress = true;
		shotPending = true;
		toastView.setState(0);
		if (!cameraDevice.isCapturing()) {
			Logger.info(TAG, "shoot() : REQ_TAKEPICTURE_IMAGE");
			mainHandler.sendEmptyMessage(1);
			super.shoot();
		}
	}

	@Override
	protected final void onShootCanceled() {
		super.onShootCanceled();
	}

	/**
	 * Abandoning a session that never started discards the captured data before the base class
	 * ends the session.
	 */
	@Override
	public final void endSession(boolean abandon) {
		if (!sessionStarted && abandon) {
			discardCapture();
		}

		super.endSession(abandon);
	}

	/**
	 * Every activity launched from here stops the camera preview after the launch.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);

		cameraView.stopPreview();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return super.onTouchEvent(event);
		}
		if (settings.getShootSettings().isTouchShoot() && !settings.getShootSettings().isSelfTimer()) {
			return super.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Pinch zoom is swallowed in grid and live filter mode: returning true consumes the gesture
	 * without zooming.
	 */
	@Override
	public boolean onScale(ScaleGestureDetector scaleDetector) {
		// scaler is not supported on grid and live filter mode
		if (shootMode == 3
				|| shootMode == 4) {
			return true;
		}
		return super.onScale(scaleDetector);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (shootMode) {
		case 3:
		case 4:
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_ZOOM_IN:
			case KeyEvent.KEYCODE_ZOOM_OUT:
				return super.onKeyUp(keyCode, event);
			}
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_ZOOM_IN:
		case KeyEvent.KEYCODE_ZOOM_OUT:
			if (zoomController != null) {
				zoomController.reset();
			}
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (cameraDevice.getCameraId() == CameraParameterKeys.FRONT) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				findViewById(R.id.btn_shoot).performClick();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				return true;
			}
		}

		switch (shootMode) {
		case 3:
		case 4:
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_ZOOM_IN:
			case KeyEvent.KEYCODE_ZOOM_OUT:
				return super.onKeyDown(keyCode, event);
			}
		}
		
		// In general and auto mode, volume-up and zoom-in trigger the controller's shutter, and
		// volume-down and zoom-out cancel it, unless a capture is under way. These keys are
		// consumed either way.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_ZOOM_IN:
			if (!cameraDevice.isCapturing()
					&& shootMode != 3
					&& shootMode != 4
					&& zoomController != null) {
				zoomController.triggerShutter();
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_ZOOM_OUT:
			if (!cameraDevice.isCapturing()
					&& shootMode != 3
					&& shootMode != 4
					&& zoomController != null) {
				zoomController.cancelShutter();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Focuses only the back camera, with a live preview, outside grid mode, when no shot or
	 * capture is running and the zoom controller is idle. In live filter mode the filter view is
	 * the tap target.
	 */
	@Override
	protected final void onCameraKeyFocus(float x, float y) {
		if (shootInProgress)
			return;
		if (shootMode == 3)
			return;
		if (!cameraDevice.isPreviewing())
			return;
		if (cameraDevice.getCameraId() != CameraParameterKeys.BACK){
			return;
		}

		View targetView;

		if (shootMode == 4) {
			targetView = viewManager.getLiveFilterView();
		} else {
			targetView = cameraView;
		}

		if (targetView == null
				|| (zoomController != null && zoomController
						.isRecent()))
			return;

		if (cameraDevice.isCapturing()) {
			return;
		}

		// Without a touch point, the indicator is centred in the focusing frame. For example, a
		// 1080x1440 frame and a 120x120 indicator give margins of 480 and 660.
		if (x < 0 || y < 0) {
			View focusingFrame = null;
			ViewGroup.MarginLayoutParams focusingFrameName;

			View rframe = findViewById(R.id.focusing_layout); // 전체 화면
			focusingFrame = rframe;

			focusingFrameName = ((ViewGroup.MarginLayoutParams) focusingView
					.getLayoutParams());

			int indicatorWidth = focusingView.getWidth();
			int indicatorHeight = focusingView.getHeight();

			int centerX = focusingFrame.getWidth() / 2 - indicatorWidth / 2;
			int centerY = focusingFrame.getHeight() / 2 - indicatorHeight / 2;

			focusingFrameName.leftMargin = centerX;
			focusingFrameName.topMargin = centerY;
		}

		// Focus areas exist only from API 14. On older devices only autofocus is started.
		Camera camera = cameraDevice.getCamera();
		int touchX = (int) x;
		int touchY = (int) y;
		Point viewSize = new Point(targetView.getWidth(), targetView.getHeight());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (touchX >= 0 && touchY >= 0) {
				// map the touch point to the camera's -1000..1000 area space; the sensor is rotated by 90 degrees
				int halfWidth = viewSize.x >> 1;
				int halfHeight = viewSize.y >> 1;
				int flippedX = viewSize.x - touchX;

				// Maps the tap into the camera's -1000..1000 area space. The view's y axis becomes
				// the area's x, and the mirrored view x becomes the area's y. The 128-wide rect is
				// centred on the mapped point. For example, a 1080x1920 view has halfWidth 540 and
				// halfHeight 960. A tap at (540, 960) then gives left = top = -64 and
				// right = bottom = 64.
				int left = (int) ((float) (touchY - halfHeight) * (1000.0F / halfHeight)) - 64;
				// After the mapping, each edge is clamped to the camera's -1000..1000 range.
				int top = (int) ((float) (flippedX - halfWidth) * (1000.0F / halfWidth)) - 64;
				int right = left + 128;
				int bottom = top + 128;

				if (left < -1000) {
					left = -1000;
				} else if (left > 1000) {
					left = 1000;
				}
				if (top < -1000) {
					top = -1000;
				} else if (top > 1000) {
					top = 1000;
				}
				if (right < -1000) {
					right = -1000;
				} else if (right > 1000) {
					right = 1000;
				}
				if (bottom < -1000) {
					bottom = -1000;
				} else if (bottom > 1000) {
					bottom = 1000;
				}

				Rect rect = new Rect(left, top, right, bottom);
				// Clamping can collapse the rect, for example for a point beyond the view's edge.
				// Then the failure is logged and the camera returns to its default areas.
				if (rect.width() > 0 && rect.height() > 0) {
					List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
					focusAreas.add(new Camera.Area(rect, 1000));
					setCameraFocusAreas(camera, focusAreas);
				} else {
					AppErrorLog.log(TAG, "setAutoFocusArea focusRect = " + rect.toString());
					setCameraFocusAreas(camera, null);
				}
			} else {
				setCameraFocusAreas(camera, null);
			}
		}

		// The indicator is shown before autofocus starts, and the result comes back to mainHandler
		// under code 3.
		focusingView.setVisibility(View.VISIBLE);

		cameraDevice.autoFocus(mainHandler, 3);
	}

	/**
	 * Areas are applied only where the device supports them, and null clears them. Macro focus is
	 * used only when an area is given and both focus and metering areas are supported; every other
	 * case uses auto. The parameters are written back at once.
	 */
	private static void setCameraFocusAreas(Camera camera,
			List<Camera.Area> focusArea) {
		Camera.Parameters parameters = camera.getParameters();

		int maxNumFocusAreas = parameters.getMaxNumFocusAreas();
		int maxNumMeteringAreas = parameters.getMaxNumMeteringAreas();

		if (maxNumFocusAreas > 0) {
			parameters.setFocusAreas(focusArea);
		}

		if (maxNumMeteringAreas > 0) {
			parameters.setMeteringAreas(focusArea);
		}

		boolean manualFocus = (focusArea != null) && (maxNumFocusAreas > 0)
				&& (maxNumMeteringAreas > 0);
		if (manualFocus) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
			Logger.info(TAG, "focus mode macro");
		} else {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			Logger.info(TAG, "focus mode auto");
		}

		camera.setParameters(parameters);

	}

	@Override
	public void onLocationChanged(Location location) {
		if (location.getLatitude() == 0 && location.getLongitude() == 0) {
			return; 
		}
		this.location = location;
		try {
			cameraDevice.setLocation(this.location);
		} catch (Exception e) {
			Logger.info(TAG, e.toString());
		}

	}

	@Override
	public void onProviderDisabled(String s) {
		Logger.verbose(TAG, "onProviderDisabled - " + s);
	}

	@Override
	public void onProviderEnabled(String s) {
		Logger.verbose(TAG, "onProviderEnabled - " + s);
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {
		Logger.verbose(TAG, "onStatusChanged - " + s);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (shootMode == 4) {
			filterProgress = progress;
			final int prg = selectedFilterItem.rangeMin + filterProgress;
			LiveFilterLib.getInstance().setFilter(LiveFilterAdapter.getFilterId(shootTag), prg);
			Logger.info(TAG, "live filter detail progress = "
					+ prg);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onCameraOpened(CameraDevice device) {
		
		if (shootMode == 3) {
			viewManager.getGridView();
		} else if (shootMode == 4) {
			LiveFilterRenderer liveFilterView = viewManager.getLiveFilterView();

			// The live-filter view is resized to the fitted preview size only when that size
			// differs from its current one. Each odd dimension is rounded down to even, so
			// 1081x1441 becomes 1080x1440.
			ViewGroup.LayoutParams src = new ViewGroup.LayoutParams(0, 0);
			ViewGroup.LayoutParams dst = liveFilterView.getLayoutParams();

			fitPreviewSize(src);
			
			if (src.width != dst.width || src.height != dst.height ) {

				if ((src.width % 2) == 1) {
					src.width--;
				}
				if ((src.height % 2) == 1) {
					src.height--;
				}

				dst.width = src.width;
				dst.height = src.height;
				liveFilterView.setLayoutParams(dst);
			}

		} else {
			fitCameraView();
		}

		// Guide lines follow the setting in every mode except grid, where they are always removed.
		if (shootMode != 3
				&& settings.getCameraSettings().isGuideLineOn()) {
			viewManager.addCameraGuideView();
		} else {
			viewManager.removeCameraGuideView();
		}

		View focusingFrame = findViewById(R.id.focusing_layout);
		
		View targetView;
		if (shootMode == 4) {
			targetView = viewManager.getLiveFilterView();
		} else {
			targetView = cameraView;
		}

		// The focusing frame is sized to the current preview target so that tap coordinates match
		// the preview's own coordinates.
		ViewGroup.LayoutParams focusingFrameParam = focusingFrame.getLayoutParams();
		focusingFrameParam.width = targetView.getWidth();
		focusingFrameParam.height = targetView.getHeight();
		focusingFrame.setLayoutParams(focusingFrameParam);

		focusingFrame.setTouchDelegate(new TouchDelegate(new Rect(0, 0,
				targetView.getWidth(), targetView.getHeight()),
				focusingFrame) {
			// Set on a single-finger press and cleared when a second pointer appears or in grid
			// mode, so the end of a pinch does not trigger focusing.
			private boolean touchStarted = false;

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				boolean focusing = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchStarted = true;
					stopController();
				}

				// Moves and presses with one pointer are consumed. A release focuses only on the
				// back camera (id 0) with a live preview, no shot running, a press seen earlier,
				// and outside grid mode.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					if (event.getPointerCount() <= 1 && shootMode != 3) {
						focusing = true;
					} else {
						touchStarted = false;
					}
				} else if (cameraDevice.isPreviewing()
						&& cameraDevice.getCameraId() == 0
						&& !shootInProgress 
						&& touchStarted
						&& shootMode != 3) {

					// In touch-shoot mode (no self-timer) the tap's focus ends in the shot
					// (CameraHandler case 3).
					shotPending = settings.getShootSettings().isTouchShoot()
							&& !settings.getShootSettings().isSelfTimer();

					onCameraKeyFocus(event.getX(), event.getY());
					focusBusy = true;

					LinearLayout frame = (LinearLayout) findViewById(R.id.focusing_layout);
					ViewGroup.MarginLayoutParams focusingFrameName = ((ViewGroup.MarginLayoutParams) focusingView
							.getLayoutParams());

					int indicatorWidth = focusingView.getWidth();
					int indicatorHeight = focusingView.getHeight();

					// The indicator is centred on the tap and kept inside the frame. For example,
					// with a 1080-wide frame and a 120-wide indicator, a tap at x = 1050 gives
					// 990, which overflows, so it becomes 960.
					int x = (int) event.getX() - indicatorWidth / 2;
					int y = (int) event.getY() - indicatorHeight / 2;

					if (x < 0) {
						x = 0;
					} else if (x + indicatorWidth > frame.getWidth()) {
						x = frame.getWidth() - indicatorWidth;
					}

					if (y < 0) {
						y = 0;
					} else if (y + indicatorHeight > frame.getHeight()) {
						y = frame.getHeight() - indicatorHeight;
					}

					focusingFrameName.leftMargin = x;
					focusingFrameName.topMargin = y;
					focusingView.setLayoutParams(focusingFrameName);
					frame.setGravity(Gravity.START);

					focusing = true;
				}

				return focusing;
			}
		});

		if (shootMode == 4) {
			viewManager.getLiveFilterView().onResume();
		}
		// The opened camera id is saved so the next openCamera starts from it.
		settings.getCameraSettings().setCameraId(cameraDevice.getCameraId());

		openRetryCount = 0;

		shootMenu.refreshButtons();

		// Only a back camera with flash gets its saved flash mode, 300 ms after opening. A saved
		// "torch" is applied as "on".
		if (CameraManager.hasFlash() && (cameraDevice.isFrontCamera() == false)) {
			// 저장된 플래시 모드 적용하기
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					String v = settings.getCameraSettings().getFlashMode();
					if ("torch".equals(v)) {
						v = "on";
					}
					cameraDevice.setFlashMode(v);
				}
			}, 300);
		}

		zoomController = new ShutterController(this, cameraDevice);
	}

	private void fitPreviewSize(ViewGroup.LayoutParams param) {
		// Nothing changes when the preview size is unknown. Otherwise the preview is scaled to fit
		// inside the display using the smaller truncated ratio. For example, a 1920x1080 preview
		// in portrait on a 1440x2560 display gives ratios 1.33 and 1.33, so the result is
		// 1436x2553.
		final Camera.Size size = CameraManager.getInstance().getPreviewSize();
		if (size == null || param == null) return;

		// portrait일 경우 side를 변경한다.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			param.width = size.width;
			param.height = size.height;
		} else {
			param.width = size.height;
			param.height = size.width;
		}
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		float ratiow = ((float)metrics.widthPixels) / ((float)param.width);
		float ratioh = ((float)metrics.heightPixels) / ((float)param.height);

		// 2번째자리에서 자르고 작은 비율에 맞춘다.
		ratiow = ((int)( ratiow * 100 )) / 100f;
		ratioh = ((int)( ratioh * 100 )) / 100f;
		
		if ( ratiow > ratioh ) {
			param.width = (int) (param.width * ratioh);
			param.height = (int) (param.height * ratioh);
		} else {
			param.width = (int) (param.width * ratiow);
			param.height = (int) (param.height * ratiow);
		}
	}
	
	/**
		카메라 프리뷰사이즈가 변경될 경우 뷰의 layoutparam을 변경한다.
	 */
	private void fitCameraView(){
		// The params object is changed in place and then set again, so the view lays itself out at
		// the new size.
		final ViewGroup.LayoutParams param = cameraView.getLayoutParams();
		fitPreviewSize(param);
		cameraView.setLayoutParams(param);
	}

	@Override
	public final void onCameraOpenFailed() {
		// Runs on the UI thread through the preview view's queue, and does nothing if the activity
		// is finishing. Each retry restarts the preview on the current camera id until the counter
		// passes 3, after which only the error toast is shown.
		cameraView.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					if (openRetryCount > 3) {
						CustomToast.makeText(CameraActivity.this, "Camera Open Error", Toast.LENGTH_SHORT).show();
					} else {
						cameraView.startPreview(cameraDevice.getCameraId());
						openRetryCount++;
					}
				}
			}
		});
	}

	@Override
	public final void onSizeChosen(int total, final int current) {
		// current is zero-based, so the button shows current + 1. When slots remain, the guide
		// moves to the next one; for example, total 4 and current 1 show count 2 and slot 2.
		shootButton.setCount(current + 1);
		if (total > current + 1) {
			updateRectOverlay(current + 1);
		}
	}

	final void updateRectOverlay(int index) {
		// Only BaseShooter controllers supply slot rects. Other controllers leave the current
		// guide rect as it is.
		if (modeController instanceof BaseShooter) {
			RectF rect = ((BaseShooter) modeController).getSlotRect(index, lastSelectedIndex);

			cameraView.setGuideRect(rect);
		}
	}

	/**
	 * The saving progress dialog is posted to the UI thread because this callback's thread is not
	 * fixed here.
	 */
	@Override
	public final void onImageReady(String path, byte[] bytes) {
		// show progressing message only if taking a picture
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(76466);
			}
		});

	}

	@Override
	public final void onShotSaved(int what, String path, String format,
			int rotationDegrees, Location location,
			long date) {

		// Message 6 is sent whatever the outcome. Its obj holds the media store result only when
		// an insert was made.
		Message hmsg = new Message();
		hmsg.what = 6;

		savedFilePath = path;

		// what 1 is the success path. An exception during it turns what into 3, so the
		// save-failure toast appears.
		if (1 == what) {
			try {
				MediaStoreHelper.addAppExifInfo(settings, path);

				// The image goes into the media store unless this is a request with a
				// caller-supplied output URI. Request mode also returns the file URI, location,
				// time and rotation as the activity result.
				if (shootRequestMode == false || outputUri == null) {
					hmsg.obj = MediaStoreHelper.insertImageIntoMediaStore(this, path, format, rotationDegrees, location, date);
				}

				if (shootRequestMode == true) {
					Intent outputIntent = new Intent();
					outputIntent.setData(Uri.fromFile(new File(savedFilePath)));
					outputIntent.putExtra("location", location);
					outputIntent.putExtra("takentime", date);
					outputIntent.putExtra("orientation", rotationDegrees);

					setResult(RESULT_OK, outputIntent);
				}
			} catch (Exception e) {
				AppErrorLog.log(TAG, "onSaveFile error : " + e.toString());
				what = 3;
			}
		}

		// Codes 2 and 4 show the shoot-failure toast and 3 shows the save-failure toast; other
		// codes show nothing.
		switch (what) {
		case 2:
		case 4:
			showSaveFailToast(R.string.toast_camera_shoot_fail);
			break;
		case 3:
			showSaveFailToast(R.string.toast_camera_shoot_save_fail);
			break;
		}

		// Recent files are recorded only outside request mode and only for a non-null path.
		if (shootRequestMode == false && path != null) {
			RecentFiles.getInstance().add(path);
		}

		mainHandler.sendMessage(hmsg);

		// 촬영 완료 처리
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Re-applying the current mode and tag resets the controller for the next shot
				// without rebuilding views, since neither value changes.
				changeShootMode(shootMode, shootTag);
			}
		});
	}

	/**
	 * Closes the progress dialog, logs the path and mode, and shows the message, all on the UI
	 * thread.
	 */
	private void showSaveFailToast(final int msgId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeDialog(76466);
				AppErrorLog.log(TAG,
						String.format(
								"[Picture] save fail : %s" + "\nShoot Mode = %d",
								savedFilePath, shootMode));
				Toast.makeText(CameraActivity.this, msgId, Toast.LENGTH_SHORT).show();
			}
		});
	}


	@Override
	public void onClickItem(int id) {
		switch (id) {
		case 2:
			toastView.show(getResources().getString(R.string.toast_camera_touch_mode_msg));
			break;
		}

		super.onClickItem(id);
	}

	/**
	 * Runs while shootMode still holds the mode being left. Grid stops the preview first, and grid
	 * or live filter then clear their views, reopen the camera and rebind the plain preview. In
	 * every case the shoot UI is reset, the touch and timer menus that grid disables are
	 * re-enabled, the shutter is rebound, and the timer follows the self-timer setting.
	 */
	private void resetShootState() {

		switch (shootMode) {
		case 3:
			cameraView.stopPreview();
			viewManager.clearViews();

			cameraDevice.open(cameraDevice.getCameraId());
			viewManager.setCameraMode(cameraDevice, 1);

			cameraView = viewManager.getPreviewView();
			cameraView.setListener(this);
			break;
		case 4:
			viewManager.clearViews();

			cameraDevice.open(cameraDevice.getCameraId());
			viewManager.setCameraMode(cameraDevice, 1);

			cameraView = viewManager.getPreviewView();
			cameraView.setListener(this);
			break;
		}

		resetShootUi();

		shootMenu.setTouchMode(false);
		shootMenu.setTimerDisabled(false);

		// reset
		shootButton.bind(this);
		shootButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickShoot(view);
			}
		});

		startTimer(settings.getShootSettings().isSelfTimer());
	}

	/** The shot is over (saved, failed or dropped): the next one may start. */
	final void endCapture() {
		shootInProgress = false;
	}

	/**
	 * Drops the pending-shot mark set by onClickShoot, shoot or a touch-shoot tap.
	 */
	final void clearPendingShot() {
		shotPending = false;
	}

	/**
	 * Until the end, shootMode and shootTag still hold the previous values, which the branches
	 * compare against. Both are assigned after the switch even when ok stays false, for example
	 * when live filter mode has no adapter or an unknown mode is passed.
	 */
	final boolean changeShootMode(int mode, int tag) {
		boolean ok = false;

		// Changing mode resets the zoom/shutter controller.
		if (zoomController != null && shootMode != mode) {
			zoomController.reset();
		}

		switch (mode) {
		case 1:
			// Coming from another mode, the filter selection returns to the general entry.
			if (shootMode != 1) {
				applyLiveFilter(0);
			}
			modeController = ShooterFactory.create(getApplicationContext(), 0);

			cameraView.setGuideRect((RectF) null);
			shootButton.setMode(0);

			updateRectOverlay(0);

			// Views are rebuilt only when the mode or tag changed. After a save, the same mode and
			// tag come back, so nothing is rebuilt.
			if (mode != shootMode || tag != shootTag) {
				resetShootState();
			}

			fitCameraView();

			ok = true;
			setFilterViewVisible(true);

			break;

		case 2:
			// Leaving live filter restores the plain preview first. Tags 1 to 3 choose shooter
			// types 10, 20 and 30; any other tag keeps the previous controller and button mode.
			if (shootMode == 4) {
				resetShootState();
			}

			if (tag == 1) {
				modeController = ShooterFactory.create(
						getApplicationContext(), 10);
				shootButton.setMode(10);
			} else if (tag == 2) {
				modeController = ShooterFactory.create(
						getApplicationContext(), 20);
				shootButton.setMode(20);
			} else if (tag == 3) {
				modeController = ShooterFactory.create(
						getApplicationContext(), 30);
				shootButton.setMode(30);
			}

			updateRectOverlay(0);

			if (mode != shootMode || tag != shootTag) {
				resetShootState();
			}

			fitCameraView();

			ok = true;
			setFilterViewVisible(false);

			break;

		case 3:
			CameraGridView gridView = viewManager
					.getGridView();

			if (shootMode == 4) {
				resetShootState();
			}

			Logger.info(TAG, "changeGridShootMode");

			// Views are rebuilt on entering grid, or when the grid view is missing. Grid takes
			// over the shutter (bind(null)), disables touch mode, the timer and the toast, and
			// sets shootMode early.
			if (shootMode != 3 || gridView == null) {
				shootMode = 3;
				cameraView.stopPreview();
				viewManager.clearViews();

				cameraDevice.open(cameraDevice.getCameraId());
				viewManager.setCameraMode(cameraDevice, 3);

				cameraView = viewManager.getPreviewView();
				gridView = viewManager
						.getGridView();

				cameraView.setListener(this);
				cameraView.setGuideRect((RectF) null);

				shootButton.bind(null);

				shootMenu.setTouchMode(true);
				shootMenu.setTimerDisabled(true);
				toastView
						.setVisibility(View.INVISIBLE);
				shootButton
						.setMode(0);
			}
			// A running shot is cancelled before the grid shooter (type 100) replaces the
			// controller.
			if (modeController != null) {
				modeController.cancelShoot();
			}

			modeController = ShooterFactory.create(getApplicationContext(), 100);

			// The grid layout controller drives the capture: it reports to the grid shooter, owns
			// the shutter button and calls back to this activity.
			GridLayoutController glc = (GridLayoutController) gridView.getGridView();
			glc.setCaptureListener((GridShooter) modeController);

			viewManager.removeCameraGuideView();

			glc.setShootButton(shootButton);
			glc.setCallback(this);
			gridView.setIndex(tag);

			startTimer(false);

			String grid_path = null;
			// In request mode, the caller's output path becomes the grid's save path. Otherwise
			// the path stays null.
			if (outputUri != null) {
				savedFilePath = outputUri.getPath();
				grid_path = savedFilePath;
			}

			// The grid sequence starts immediately, with the current location and resolution.
			cameraDevice.setLocation(location);
			modeController.shoot(
					cameraDevice,
					grid_path,
					settings.getCameraSettings()
							.getResolution());

			ok = true;
			setFilterViewVisible(false);
			break;

		case 4:
			LiveFilterAdapter adapter = viewManager
					.getFilterAdapter();
			if (adapter == null)
				break;

			// Here tag is the filter list position and is mapped to the library's filter id.
			final int liveFilterId = LiveFilterAdapter.getFilterId(tag);
			selectedFilterItem = (LiveFilterInfo) adapter.getItem(tag);

			// Choosing a new filter starts its seek position at detailMode - rangeMin; both
			// branches compute that. For example, rangeMin -100 and detailMode 0 give progress
			// 100, that is, value 0.
			if (tag != shootTag) {
				if (selectedFilterItem.rangeMin >= 0) {
					filterProgress = (0 - selectedFilterItem.rangeMin + selectedFilterItem.detailMode);
				} else {
					filterProgress = (Math
							.abs(selectedFilterItem.rangeMin) + selectedFilterItem.detailMode);
				}
			}

			// Already in live filter mode, only the library's filter changes. The switch stops if
			// the surface is inactive or the library returns non-zero.
			if (shootMode == 4
					&& viewManager.getLiveFilterView() != null) {

				if (!liveFilterActive) {
					break;
				}
				final int returnValue = LiveFilterLib.getInstance()
						.setFilter(
								liveFilterId,
								filterProgress + selectedFilterItem.rangeMin);
				if (returnValue != 0) {
					break;
				}
			} else {
				// start liveview if needs
				cameraView.stopPreview();
				// Otherwise the live-filter view is built on a reopened camera, and dialog 76467
				// stays up until onSurfaceReady removes it.
				viewManager.clearViews();

				cameraDevice.open(cameraDevice.getCameraId());
				viewManager.setCameraMode(cameraDevice, 4);

				viewManager.getLiveFilterView().setListener(this);
				viewManager.getLiveFilterView().setFilter(liveFilterId);

				Logger.info(TAG, "showMomentProtectingTouchDialog");
				showDialog(76467);
			}

			// Every successful live filter switch gets a new shooter of type 101.
			modeController = ShooterFactory.create(
					getApplicationContext(), 101);

			HorizontalListView filterList = viewManager.getFilterList();
			// The seek bar is refreshed only while the filter list is showing.
			if (filterList != null && filterList.getVisibility() == View.VISIBLE) {
				updateFilterListState(tag);
			}

			ok = true;
			break;
		}
		
		shootMode = mode;
		shootTag = tag;

		// The seek bar is hidden in every mode but live filter.
		if (shootMode != 4) {
			viewManager.setSeekBarVisible(false);
		}



		return ok;
	}

	/**
	 * Hiding uses INVISIBLE, so the row keeps its space and the slide margins stay valid.
	 */
	private void setFilterViewVisible(boolean visible) {
		View filterRow = viewManager.getFilterRow();
		if (filterRow != null) {
			if (visible) {
				filterRow.setVisibility(View.VISIBLE);
			} else {
				filterRow.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Filters with a detail control get a seek bar whose max is |rangeMin| + |rangeMax|. For
	 * example, -100..100 gives 200, where progress 100 means 0. Filters without one hide the bar
	 * and reset the progress to 0.
	 */
	private void updateFilterListState(int tag) {
		LiveFilterAdapter f = viewManager.getFilterAdapter();
		if (f != null) {
			LiveFilterInfo item = (LiveFilterInfo) f.getItem(tag);

			if (item.hasDetailController == true) {
				viewManager.setSeekBarVisible(true);
				viewManager.getSeekBar().setListener(this);
				SeekBar seekBar = viewManager.getSeekBar().getSeekBar();
				int offset = Math.abs(item.rangeMin);
				int max = offset + Math.abs(item.rangeMax);
				seekBar.setMax(max);
				seekBar.setProgress(filterProgress);
			} else {
				viewManager.setSeekBarVisible(false);
				filterProgress = 0;
			}
		}
	}

	@Override
	public final void onCameraChange() {
		// Before Gingerbread, the camera is not switched and a custom toast explains that the
		// front camera is unavailable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			Toast toast = new Toast(this);

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(
					R.layout.toast_not_able_front_camera, null);
			TextView textView = (TextView) view
					.findViewById(R.id.toast_not_able_front_camera_text);

			String text = getResources().getString(
					R.string.camera_msg_not_able_front_camera);

			textView.setText(Html.fromHtml(text));

			toast.setView(view);
			toast.setDuration(1000);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
					AppUtils.dipToPx(getResources(), 60));
			toast.show();

		} else { // 실제로 카메라 변경하는 로직
			// Switching needs a live preview and no shot in progress. The other camera is opened,
			// the mode's sizes are re-applied, and the preview restarts on it.
			if (!cameraDevice.isPreviewing()) {
				return;
			}

			if (shootInProgress) {
				return;
			}

			cameraView.stopPreview();
			try {
				if (cameraDevice.isFrontCamera()) {
					cameraDevice.open(CameraParameterKeys.BACK);
					applyShootModeSettings();
					cameraView.startPreview(CameraParameterKeys.BACK);

					DataManager.getInstance().sendClick("pco.selcaoff");


				} else {
					cameraDevice.open(CameraParameterKeys.FRONT);
					applyShootModeSettings();
					cameraView.startPreview(CameraParameterKeys.FRONT);

					DataManager.getInstance().sendClick("pco.selcaon");
				}
			} catch (Exception e) {
				// An open failure goes through the same retry path as onCameraOpenFailed.
				Logger.info(TAG, "camera open err : " + e.toString());
				onCameraOpenFailed();
			}
		}
	}

	/**
	 * A disabled self-timer sets the duration to 0; otherwise the stored delay is used.
	 */
	@Override
	public final void onSettingChanged(CacheData data) {
			if (!data.isEnabled()) {
				// self timer off
				setTimerDuration(0);
			}else {
				setTimerDuration(data.getDelay());
			}
			
	}

	/**
	 * Ignored while a tap focus is busy. Without a self-timer, and at least 700 ms after
	 * lastTouchTime, a centre focus runs except in grid mode.
	 */
	@Override
	public final void onTouchDown() {
		if (focusBusy)
			return;
		
		long now = System.currentTimeMillis();
		
		final int LIMIT = 700;
		if(!settings.getShootSettings().isSelfTimer() && (now - lastTouchTime) >= LIMIT){

			if (shootMode != 3) {
				onCameraKeyFocus(-1, -1);
			}
		}
	}

	/**
	 * Dialog 1 is the shoot-mode menu, positioned from the "RECT" bounds that onClickShootMode
	 * passes. On API 7 or lower, a plain message dialog is shown instead. Other ids go to the base
	 * class.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle data) {
		Dialog dialog;
		switch (id) {
		case 1:
			// On Android 2.1 or lower, show a plain message dialog
			if (Build.VERSION.SDK_INT <= 7) { 
				dialog = new AlertDialog.Builder(this).setMessage(
						getResources().getString(
								R.string.shoot_menu_invalid_version)).create();
			} else {
				Rect r = (Rect) data.getParcelable("RECT");
				dialog = new ShootModeDialog(this, r, menuIndex);
				((ShootModeDialog) dialog).setMenuItemListener(menuItemListener);
			}

			break;
		default:
			dialog = super.onCreateDialog(id, data);
		}

		return dialog;
	}

	/**
	 * Remembers the chosen dialog entry so the next dialog gets it, then applies the selected mode
	 * and tag.
	 */
	private final MenuItemListener menuItemListener = new MenuItemListener() {
		@Override
		public final void onMenuSelected(int dialogID, int shootID, int tag) {
			menuIndex = dialogID;
			changeShootMode(shootID, tag);
		}

	};

	/**
	 * Hides both lists. The panels slide down only if one of the flags says they are up, which
	 * keeps each slide-up paired with one slide-down.
	 */
	@Override
	protected final void stopController() {
		setListVisibility(viewManager.getFilterList(), View.INVISIBLE);
		setListVisibility(viewManager.getGridList(), View.INVISIBLE);
		if (liveFilterMenuShown || secondMenuShown) {
			slideSecondPanel(false);
			slideFilterPanel(false);

			liveFilterMenuShown = false;
			secondMenuShown = false;
		}

		super.stopController();
	}

	/**
	 * Shows the touch-mode message, updates the touch message, closes panels and refreshes the
	 * menu buttons.
	 */
	@Override
	public final void onTouchModeChanged() {
		toastView.show(getResources().getString(R.string.toast_camera_touch_mode_msg));

		updateTouchMsgVisibility();
		stopController();
		shootMenu.refreshButtons();
	}

	/**
	 * True between onSurfaceReady and onSurfacePaused. It gates live-filter shots, filter changes
	 * and the return to general mode from the filter list.
	 */
	boolean liveFilterActive = false;

	/**
	 * The surface is up, so the dialog shown while the live-filter view was being built is
	 * removed.
	 */
	@Override
	public final void onSurfaceReady() {
		Logger.info(TAG, "onStartLiveFilter");
		liveFilterActive = true;
		removeDialog(76467);
	}

	@Override
	public final void onSurfacePaused() {
		liveFilterActive = false;
	}

	/**
	 * Position 0 returns to general mode, but only while the filter surface is active. Other
	 * positions select that filter and send a click statistic for known filter ids. The list
	 * highlight moves only when the switch succeeded.
	 */
	final AdapterView.OnItemClickListener liveFilterItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view,
				int position, long n) {
			boolean ok = false;
			if (position > 0) {
				ok = changeShootMode(4, position);
				final int index = position;
				final int filterId = LiveFilterAdapter.getFilterId(index);
				if(filterId == LiveFilterLib.FILTER_SKETCH)//sketch
					DataManager.getInstance().sendClick("lft.skt");
				else if(filterId == LiveFilterLib.FILTER_MONO)//mono
					DataManager.getInstance().sendClick("lft.mono");
				else if(filterId == LiveFilterLib.FILTER_CHIC)//chic
					DataManager.getInstance().sendClick("lft.chic");
				else if(filterId == LiveFilterLib.FILTER_SUNNY)//sunny
					DataManager.getInstance().sendClick("lft.sunny");
				else if(filterId == LiveFilterLib.FILTER_NEGATIVE)//Negative
					DataManager.getInstance().sendClick("lft.negative");
				else if(filterId == LiveFilterLib.FILTER_LIME)//라임
					DataManager.getInstance().sendClick("lft.lime");
				else if(filterId == LiveFilterLib.FILTER_VIOLET)//바이올렛
					DataManager.getInstance().sendClick("lft.violet");
				else if(filterId == LiveFilterLib.FILTER_MOCHA)//모카
					DataManager.getInstance().sendClick("lft.mocha");
				else if(filterId == LiveFilterLib.FILTER_MINT)//민트
					DataManager.getInstance().sendClick("lft.mint");
				else if(filterId == LiveFilterLib.FILTER_CORAL)//코랄
					DataManager.getInstance().sendClick("lft.coral");
				else if(filterId == LiveFilterLib.FILTER_MANGO)//망고
					DataManager.getInstance().sendClick("lft.mango");
				else if(filterId == LiveFilterLib.FILTER_CAT1)//cat1
					DataManager.getInstance().sendClick("lft.cat1");
				else if(filterId == LiveFilterLib.FILTER_CAT2)//cat2
					DataManager.getInstance().sendClick("lft.cat2");
				else if(filterId == LiveFilterLib.FILTER_CAT3)//cat3
					DataManager.getInstance().sendClick("lft.cat3");
				else if(filterId == LiveFilterLib.FILTER_SKETCH2)//sketch2
					DataManager.getInstance().sendClick("lft.skt2");
				else if(filterId == LiveFilterLib.FILTER_PHOTOGENIC)//포토제닉
					DataManager.getInstance().sendClick("lft.photogenic");
				else if(filterId == LiveFilterLib.FILTER_RED)//red
					DataManager.getInstance().sendClick("lft.red");
				else if(filterId == LiveFilterLib.FILTER_GREEN)//green
					DataManager.getInstance().sendClick("lft.green");
				else if(filterId == LiveFilterLib.FILTER_BLUE)//blue
					DataManager.getInstance().sendClick("lft.blue");


			} else {
				if (!liveFilterActive) {
					return;
				}
				ok = changeShootMode(1, position);
				DataManager.getInstance().sendClick("pcm.gen");
			}

			if (ok) {
				applyLiveFilter(position);
			}
		}
	};

	/**
	 * Position 0 returns to general mode. Other positions enter grid with that entry's layoutRes,
	 * and the grid list highlight moves on success.
	 */
	final AdapterView.OnItemClickListener modeItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view,
				int position, long n) {
			boolean ok = false;
			if (position > 0) {
				LayoutMode mode = LayoutModeAdapter.modes.get(position);
				ok = changeShootMode(3, mode.layoutRes);
			} else {
				ok = changeShootMode(1, position);
			}

			if (ok) {
				LayoutModeAdapter ad = viewManager.getGridAdapter();
				HorizontalListView list = viewManager.getGridList();
				if (list != null && ad != null) {
					ad.updateSelection(position, list);
				}
			}
		}
	};

	/**
	 * Builds the filter list on first use. If it is showing, both panels slide down and both lists
	 * hide. Otherwise the panels slide up only when neither flag is set, the filter list shows and
	 * the grid list hides.
	 */
	final View.OnClickListener filterButtonListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			HorizontalListView filterList = viewManager.getFilterList();
			HorizontalListView gridList = viewManager.getGridList();

			if (filterList == null) {
				viewManager.addFilterList();
				filterList = viewManager.getFilterList();
				filterList.setOnItemClickListener(liveFilterItemClick);
			}

			if (filterList.getVisibility() == View.VISIBLE) {
				slideSecondPanel(false);
				slideFilterPanel(false);

				secondMenuShown = false;
				liveFilterMenuShown = false;

				setListVisibility(filterList, View.INVISIBLE);
				setListVisibility(gridList, View.INVISIBLE);
			} else {
				if (!liveFilterMenuShown && !secondMenuShown) {
					slideSecondPanel(true);
					slideFilterPanel(true);
				}

				secondMenuShown = false;
				liveFilterMenuShown = true;

				setListVisibility(filterList, View.VISIBLE);
				setListVisibility(gridList, View.INVISIBLE);

				DataManager.getInstance().sendClick("pco.livefilter");
			}
		}
	};

	/**
	 * Same toggle as the filter button, but for the grid list, built on first use. The same flag
	 * pair records that the panels are up, whichever list is showing.
	 */
	final View.OnClickListener shootModeToggleListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			HorizontalListView listView = viewManager.getGridList();
			HorizontalListView filterList = viewManager.getFilterList();
			if (listView == null) {
				viewManager.addGridList();

				listView = viewManager.getGridList();
				listView.setOnItemClickListener(modeItemClick);
			}

			if (listView.getVisibility() == View.VISIBLE) {
				slideSecondPanel(false);
				slideFilterPanel(false);

				secondMenuShown = false;
				liveFilterMenuShown = false;

				setListVisibility(filterList, View.INVISIBLE);
				setListVisibility(listView, View.INVISIBLE);
				
			} else {
				if (!liveFilterMenuShown && !secondMenuShown) {
					slideSecondPanel(true);
					slideFilterPanel(true);
				}

				secondMenuShown = false;
				liveFilterMenuShown = true;

				setListVisibility(filterList, View.INVISIBLE);
				setListVisibility(listView, View.VISIBLE);
				

				DataManager.getInstance().sendClick("pco.livefilter");
			}
		}
	};

	/**
	 * Sends a click statistic only.
	 */
	public void onClickEvent(View view){
		DataManager.getInstance().sendClick("prm_efs.banner");
	}
	
	public void onClickEventClose(View view){
	}

	/**
	 * Acts only when the GPS provider is enabled. It seeds location from the last GPS fix, or else
	 * the last network fix, tagging the provider. This seed is not passed to the camera device
	 * here; the device gets locations from onLocationChanged or from grid mode's changeShootMode.
	 */
	@Override
	public final void onGpsReady() {

		if(locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		if ((locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
					&& (locationManager != null)) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					location.setProvider(LocationManager.NETWORK_PROVIDER);
				}
			} else {
				location.setProvider(LocationManager.GPS_PROVIDER);
			}
			
			// Both providers are subscribed with this activity as listener; onPause removes them.
			// A missing permission or provider is logged and that subscription is skipped, so the
			// other one can still succeed.
			try {
				// 최소 시간 : 60초
				// 최소 거리 : 50 = 50미터
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60*1000, 50, this);
			} catch (SecurityException e) {
				Logger.warn(TAG, "fail to request location update, ignore" + e.getMessage());
			} catch (IllegalArgumentException e) {
				Logger.warn(TAG, "provider does not exist " + e.getMessage());
			}

			try {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60*1000, 50, this);
			} catch (SecurityException e) {
				Logger.warn(TAG, "fail to request location update, ignore" + e.getMessage());
			} catch (IllegalArgumentException e) {
				Logger.warn(TAG, "provider does not exist " + e.getMessage());
			}
		}
	}

}
