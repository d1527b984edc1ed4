/*
 * Shows a swipeable full-screen preview of gallery images and videos around one selected file, and
 * sends that file on to editing, sharing, stitching, playback or deletion. The target path and
 * MIME type arrive through launch extras or a gallery result. onResume then calls
 * loadCurrentImage, which checks the file through MediaLoader, queries the matching list of media
 * records and builds the pager at that file's index. The fields fullPath, mimeType, fileName,
 * currentIndex and fileInfoList are shared state that page changes, touches, deletions and results
 * keep in step. A bound background service does deletions and stops backups, while login
 * broadcasts, storage broadcasts and the options menu drive the login, logout and no-image states.
 */
package com.evnotra.xji.ncamera.view.activitys.preview;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginCallback;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginEventReceiver;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.tracking.ActivityStack;
import com.evnotra.xji.ncamera.common.logging.error.AppErrorLog;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.common.util.ImageUtils;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.containers.UploadRecord;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.obbevia.service.NCService;
import com.obbevia.service.NCServiceBinder;
import com.obbevia.service.NCServiceBinderStub;
import com.obbevia.service.NCServiceProxy2;
import com.evnotra.xji.ncamera.view.activitys.album.AlbumActivity;
import com.evnotra.xji.ncamera.view.activitys.camera.CameraActivity;
import com.evnotra.xji.ncamera.view.activitys.events.InitShareChooserActivity;
import com.evnotra.xji.ncamera.view.activitys.events.ShareChooserExtras;
import com.evnotra.xji.ncamera.view.activitys.events.skinfilter.SkinFilterEventManager;
import com.obbevia.view.activitys.imageeditor.EditTabType;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager.BaseFragmentActivity;
import com.evnotra.xji.ncamera.view.activitys.preview.media.MediaLoader;
import com.evnotra.xji.ncamera.view.activitys.preview.widget.PreviewPager;
import com.evnotra.xji.ncamera.view.activitys.preview.widget.PreviewPagerAdapter;
import com.evnotra.xji.ncamera.view.activitys.setting.MainSettingActivity;
import com.evnotra.xji.ncamera.view.common.helper.HelperEventCallback;
import com.evnotra.xji.ncamera.view.common.helper.NCBroadcastListener;
import com.evnotra.xji.ncamera.view.common.helper.NCBroadcastReceiver;
import com.evnotra.xji.ncamera.view.dialog.DialogHelper;
import com.evnotra.xji.ncamera.view.dialog.GuideDialog;
import com.evnotra.xji.ncamera.view.dialog.GuideDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements NCBroadcastListener so that the NCBroadcastReceiver created in onResume can report SD
 * card changes, and it is unregistered again in onPause.
 */
public class PreviewActivity extends BaseFragmentActivity implements NCBroadcastListener {
    static final String logTag = PreviewActivity.class.getSimpleName();
    /**
     * Set when a deletion empties the list, so that the next loadCurrentImage rebuilds and
     * reconfigures the pager even if a pager reference still exists.
     */
    boolean reloadPending = false;
    /**
     * Last known SD card state; onSdCardChanged compares against it so that only a change from
     * unavailable to available triggers a reload, and onTouchEvent ignores touches while it is
     * false.
     */
    protected boolean sdCardAvailable = true;

    protected NCBroadcastReceiver broadcastReceiver;

    LinearLayout headerLayout;
    LinearLayout footerLayout;
    PreviewPager pager;
    PreviewPagerAdapter adapter;
    /**
     * Tracks whether the header and footer bars are shown; the pager click listener flips it and
     * animates both bars accordingly.
     */
    boolean infoVisible = true;

    private Button shareButton;
    private Button filterButton;
    private FrameLayout filterLayout;
    private Button playButton;
    private Button rotateButton;
    private Button cropButton;
    private Button decoButton;
    private FrameLayout editorLayout;
    private Button frameButton;
    private Button stitchButton;
    private Button deleteButton;

    protected String fullPath;
    protected String mimeType;
    String fileName = null;
    /**
     * Position of the shown record within fileInfoList; -1 until loadCurrentImage resolves it with
     * MediaLoader.indexOfPath.
     */
    int currentIndex = -1;

    /**
     * Media records the pager pages through, re-queried on every loadCurrentImage according to
     * kindState and folderState, and shrunk in place when a record is deleted.
     */
    ArrayList<UploadRecord> fileInfoList;

    private IntentFilter loginFilter;
    private IntentFilter logoutFilter;
    private LoginEventReceiver loginReceiver;
    private DialogHelper dialogBuilder;

    public Dialog noticeDialog = null;
    public Dialog secondaryDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity with the shared ActivityStack and marks it created; onStart
        // pushes the class again and the editor and gallery buttons remove it before leaving.
        ActivityStack.getInstance().push(this.getClass());
        ActivityStack.getInstance().markCreated();

        setContentView(R.layout.layout_preview);

        // The two filters let one LoginEventReceiver hear both logout and login broadcasts; the
        // receiver is registered in onNewIntent and unregistered in onStop.
        logoutFilter = new IntentFilter("com.evnotra.xji.ncamera.login.action.LOGOUTED");
        loginFilter = new IntentFilter("com.evnotra.xji.ncamera.login.action.LOGINED");
        loginReceiver = new LoginEventReceiver();

        headerLayout = (LinearLayout) findViewById(R.id.filter_view_header);
        footerLayout = (LinearLayout) findViewById(R.id.view_image_footer);
        filterButton = (Button) findViewById(R.id.btn_filter);
        filterLayout = (FrameLayout) findViewById(R.id.btn_filter_layout);
        playButton = (Button) findViewById(R.id.btn_play);
        rotateButton = (Button) findViewById(R.id.btn_rotate);
        cropButton = (Button) findViewById(R.id.btn_crop);
        decoButton = (Button) findViewById(R.id.btn_deco);
        editorLayout = (FrameLayout) findViewById(R.id.btn_editor_layout);
        frameButton = (Button) findViewById(R.id.btn_frame);
        shareButton = (Button) findViewById(R.id.btn_share);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        stitchButton = (Button) findViewById(R.id.btn_stitch);

        dialogBuilder = new DialogHelper(this);
    }

    /**
     * @see android.app.Activity#onStart()
     */
    @Override protected void onStart() {
        super.onStart();

        ActivityStack.getInstance().push(getClass());

        // Routes the launch intent through onNewIntent so that first start and later re-delivery
        // share one path for binding the service and reading extras.
        onNewIntent(getIntent());
    }

    @Override protected final void onStarted() {
        super.onStarted();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Each call re-registers the login receiver and re-binds the service; onStop undoes both,
        // so every start is paired with one stop.
        loginReceiver.setListener(loginListener);
        registerReceiver(loginReceiver, logoutFilter);
        registerReceiver(loginReceiver, loginFilter);

        Intent serviceIntent = new Intent(this, NCService.class);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        if (intent != null) {
            setIntent(intent);
        }

        Intent startIntent = getIntent();
        if (startIntent != null) {
            Bundle bundle = startIntent.getExtras();
            if (bundle != null) {
                fullPath = bundle.getString("fullpath");
                mimeType = bundle.getString("mime_type");
                // A path whose file no longer exists clears both path and type, which makes
                // onResume show the no-image screen instead of loading.
                if (!FileUtils.fileExists(fullPath)) {
                    fullPath = null;
                    mimeType = null;
                }

                // The defaults (1, 0, -1) apply when the extras leave them out; kindState and
                // folderState later choose which media query and which bucket loadCurrentImage
                // uses.
                alignState = bundle.getInt("align_state", 1);
                kindState = bundle.getInt("kind_state", 0);
                folderState = bundle.getInt("folder_state", -1);
            }
            Logger.debug(logTag, "initSaredData : " + fullPath);
        }

        // Clearing the intent means the extras are read only once: the next onStart passes a null
        // intent, the extras block is skipped, and a path set meanwhile, for example by
        // onActivityResult, is kept.
        setIntent(null);
    }

    @Override protected void onResume() {
        Logger.debug(logTag, "onResume()");
        super.onResume();

        // A fresh receiver is created and registered on every resume and dropped in onPause, so
        // storage events only arrive while the activity is in the foreground.
        broadcastReceiver = new NCBroadcastReceiver(this, this);
        broadcastReceiver.register();

        // Loading comes before the button update and the null check because loadCurrentImage may
        // replace or clear fullPath and mimeType when the file is gone from the media store.
        loadCurrentImage();

        updateButtonVisibility();

        if (fullPath == null) {
            showNoImageScreen();
        } else {
            // fileName is only set non-empty once loadCurrentImage succeeds or a later page change
            // or touch sets it, so an empty or null name disables every action even though a path
            // exists.
            if (fileName != null && !"".equals(fileName)) {
                filterButton.setEnabled(true);
                playButton.setEnabled(true);
                rotateButton.setEnabled(true);
                cropButton.setEnabled(true);
                decoButton.setEnabled(true);
                frameButton.setEnabled(true);
                shareButton.setEnabled(true);
                deleteButton.setEnabled(true);
                stitchButton.setEnabled(true);
            } else {
                Logger.debug(logTag, "fullPath : " + fullPath);

                filterButton.setEnabled(false);
                playButton.setEnabled(false);
                rotateButton.setEnabled(false);
                cropButton.setEnabled(false);
                decoButton.setEnabled(false);
                frameButton.setEnabled(false);
                shareButton.setEnabled(false);
                deleteButton.setEnabled(false);
                stitchButton.setEnabled(false);
            }
            View noImageTv = findViewById(R.id.no_image_text);
            if (noImageTv != null) {
                noImageTv.setVisibility(View.INVISIBLE);
            }
        }

        // bit 2 of the settings flags: preview guide not dismissed yet
        final int flags = SettingsManager.getInstance(this).getSettingsStore().getFlags();
        if ((flags & 2) == 2) {
            // The guide dialog is shown only when AppUtils.isKoreanLocale returns true, and
            // orientation is locked to portrait while it is open.
            if (AppUtils.isKoreanLocale(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                final GuideDialog dlg = new DialogHelper(this).createGuideDialog();
                dlg.setGuideImage(R.drawable.guide_preview);
                dlg.setListener(new GuideDialogListener() {
                    @Override public void onClose() {
                        dlg.cancel();

                        int addedFlags = SettingsManager.getInstance(PreviewActivity.this).getSettingsStore().getFlags();
                        // Setting and then toggling the value 2 always clears it whatever its
                        // prior state; for example flags 6 becomes 6 after the OR and 4 after the
                        // XOR, so the guide does not show again.
                        addedFlags |= 2;
                        addedFlags ^= 2;

                        SettingsManager.getInstance(PreviewActivity.this).getSettingsStore().setFlags(addedFlags);
                        // Releases the portrait lock taken before the dialog opened.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                });
                dlg.show();
            }
        }

        ActivityStack.getInstance().markResumed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (pager != null) {
            // A one-shot pre-draw listener lets the adapter react only after the pager has been
            // laid out for the new configuration; it removes itself first so that it runs only
            // once.
            pager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override public boolean onPreDraw() {
                    pager.getViewTreeObserver().removeOnPreDrawListener(this);

                    if (adapter != null) {
                        adapter.onLayoutChanged();
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Videos get only the play button among the media-specific actions, and any other type gets
     * filter, rotate, crop, editor, frame and stitch; share, delete and deco keep their visibility
     * in both cases. It is called again on every page change and touch so that the buttons follow
     * the current page.
     */
    final void updateButtonVisibility() {
        String mime = MediaLoader.getMediaType(mimeType);
        if ("video".equals(mime)) {
            filterLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            rotateButton.setVisibility(View.GONE);
            cropButton.setVisibility(View.GONE);
            editorLayout.setVisibility(View.GONE);
            frameButton.setVisibility(View.GONE);
            stitchButton.setVisibility(View.GONE);

        } else {
            filterLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            rotateButton.setVisibility(View.VISIBLE);
            cropButton.setVisibility(View.VISIBLE);
            editorLayout.setVisibility(View.VISIBLE);
            frameButton.setVisibility(View.VISIBLE);
            stitchButton.setVisibility(View.VISIBLE);
        }

        // The filter badge image and the gallery badge are shown only while the skin filter event
        // reports itself active for this context.
        SkinFilterEventManager eventManager = new SkinFilterEventManager();
        if (eventManager.isEventActive(this)) {
            ImageView badge = (ImageView) filterLayout.findViewById(R.id.btn_filter_badge);
            badge.setImageResource(eventManager.getBadgeResId());
            findViewById(R.id.btn_gallery_badge).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_gallery_badge).setVisibility(View.GONE);
        }

    }

    /**
     * Browse options copied from the launch extras or from a gallery result; loadCurrentImage
     * reads kindState and folderState to pick the media query and the bucket.
     */
    int alignState = 1;
    int kindState = 0;
    int folderState = -1;

    /**
     * Resolves the current file against the media store, falls back to neighbouring records when
     * it is missing, picks the bucket and media kind, prepares the pager once, and finally
     * rebuilds the adapter at the file's position.
     */
    private void loadCurrentImage() {
        Logger.debug(logTag, "fullPath : " + fullPath);

        // Without both a path and a type nothing is queried and fileName keeps its old value.
        if (fullPath == null || mimeType == null) {
            Logger.debug(logTag, "fullPath = " + fullPath);
            Logger.debug(logTag, "mimeType = " + mimeType);
            return;
        }

        String[] filePathInfo = MediaLoader.queryMediaInfo(getContentResolver(), fullPath, mimeType);
        // When the media store has no entry or no bucket value at index 3, the current record is
        // dropped and the previous one tried. For example, with three records and currentIndex 2
        // missing, index 2 is removed and index 1 is queried next; index 0 stays 0 after the
        // decrement is clamped.
        while (filePathInfo == null || filePathInfo[3] == null) {
            // Before any list has been loaded there is nothing to fall back on, so the path is
            // cleared and the method gives up.
            if (fileInfoList == null) {
                fullPath = null;
                mimeType = null;
                break;
            }

            fileInfoList.remove(currentIndex);

            if (fileInfoList == null || fileInfoList.isEmpty()) {
                fullPath = null;
                mimeType = null;
                break;
            }

            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = 0;
            }

            UploadRecord uploadRecord = fileInfoList.get(currentIndex);
            fullPath = uploadRecord.getPath();
            mimeType = uploadRecord.getRawName();

            filePathInfo = MediaLoader.queryMediaInfo(getContentResolver(), fullPath, mimeType);
        }

        // image가 없는 경우, fullpath == null, fileinfo null
        if (filePathInfo == null || filePathInfo[3] == null) return;

        fileName = FileUtils.getFileName(fullPath);

        String bucketDisplayName = null;
        // folderState 2 fixes the bucket to a constant name, 1 leaves it null for the query, and
        // any other value uses the bucket from the file's own media info.
        if (folderState == 2)
            bucketDisplayName = "NaverCamera";
        else if (folderState != 1)
            bucketDisplayName = filePathInfo[3];
        findViewById(R.id.root_layout);
        Logger.debug(logTag, "setPreViewGallery bucketDisplayName : " + bucketDisplayName);

        // The pager is configured only on first load or after a deletion emptied the list;
        // showNoImageScreen also nulls the reference, so the next load comes back through here.
        if (pager == null || reloadPending) {
            reloadPending = false;

            pager = (PreviewPager) findViewById(R.id.preview_pager);
            pager.setVisibility(View.VISIBLE);
            int pixelMargin = AppUtils.dipToPx(getResources(), 15.0F);
            pager.setPageMargin(pixelMargin);
            // View state saving is off and the adapter is rebuilt on every load, so the pager
            // always starts from currentIndex rather than restored state; the offscreen limit
            // keeps two pages on each side alive.
            pager.setSaveEnabled(false);
            pager.setOffscreenPageLimit(2);

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Swiping updates the shared path, type and index from the selected record so that
                // the action buttons work on the visible page; fileName is set to the full path
                // here, which is enough to make it non-empty.
                @Override public void onPageSelected(int arg0) {
                    if (fileInfoList == null || fileInfoList.get(arg0) == null) {
                        return;
                    }

                    UploadRecord item = fileInfoList.get(arg0);
                    fullPath = item.getPath();
                    mimeType = item.getRawName();
                    currentIndex = arg0;

                    fileName = fullPath;

                    updateButtonVisibility();
                }

                @Override public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override public void onPageScrollStateChanged(int arg0) {
                }
            });

            pager.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Logger.debug(logTag, "toggleInfoLayouts() - " + infoVisible);
                    // Showing assigns a 0-to-1 fade of 450 ms to both bars and then makes them
                    // visible; hiding makes them GONE first and then runs a 1-to-0 fade of the
                    // same length.
                    if (!infoVisible) {
                        infoVisible = true;

                        AlphaAnimation anim = new AlphaAnimation(0, 1);
                        anim.setDuration(450);
                        headerLayout.setAnimation(anim);
                        footerLayout.setAnimation(anim);

                        headerLayout.startAnimation(anim);
                        footerLayout.startAnimation(anim);

                        headerLayout.setVisibility(View.VISIBLE);
                        footerLayout.setVisibility(View.VISIBLE);

                        Logger.debug(logTag, "showHeaderFooterLayouts()");
                    } else {
                        infoVisible = false;

                        AlphaAnimation anim = new AlphaAnimation(1, 0);
                        anim.setDuration(450);
                        headerLayout.setVisibility(View.GONE);
                        footerLayout.setVisibility(View.GONE);
                        headerLayout.setAnimation(anim);
                        footerLayout.setAnimation(anim);

                        headerLayout.startAnimation(anim);
                        footerLayout.startAnimation(anim);

                        Logger.debug(logTag, "hideHeaderFooterLayouts()");
                    }
                }
            });
        }

        // kindState 1 lists only images, 2 only videos, and any other value all media, always
        // within the chosen bucket.
        if (kindState == 1) {
            fileInfoList = MediaLoader.queryImages(getContentResolver(), bucketDisplayName);

        } else if (kindState == 2) {
            fileInfoList = MediaLoader.queryVideos(getContentResolver(), bucketDisplayName);

        } else {
            fileInfoList = MediaLoader.getAllMedia(getContentResolver(), bucketDisplayName);
        }

        if (fileInfoList == null) return;
        // When indexOfPath throws a NullPointerException, position 0 is used and the finishing
        // state, path and list size are logged so that the pager can still be built.
        try {
            currentIndex = MediaLoader.indexOfPath(fileInfoList, fullPath);
        } catch (NullPointerException e) {
            currentIndex = 0;
            AppErrorLog
                    .logError(
                            logTag,
                            String.format(
                                    "activity is finished : %b\r\nmFullPath = \"%s\"\r\nerr : %s\r\nmFileInfoList size = %d",
                                    isFinishing(), fullPath, e.toString(), fileInfoList.size()));
        }

        setupPager();
    }

    /**
     * Needs pager and fileInfoList to be set; a new adapter is created on every call and the pager
     * jumps to currentIndex without a smooth scroll.
     */
    final void setupPager() {
        Logger.debug(logTag, "fullPath = " + fullPath + ", mFileInfoList size = " + fileInfoList.size());
        Logger.debug(logTag, "mCurrentPos = " + currentIndex);
        adapter = new PreviewPagerAdapter(this, getSupportFragmentManager(), fullPath, fileInfoList);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex, false);
    }

    @Override protected void onPause() {
        super.onPause();

        // Unregisters the storage receiver taken in onResume and nulls it so that the next resume
        // creates a new one.
        if (broadcastReceiver != null) {
            broadcastReceiver.unregister();
            broadcastReceiver = null;
        }
    }

    @Override protected void onStop() {
        super.onStop();
        Logger.debug(logTag, "onStop previewActivity");
        // The binding is made in onNewIntent; unbindService throws if the connection is not bound,
        // so any exception is only logged.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            Logger.debug(logTag, e.toString());
        }
        System.gc();

        // The listener is detached before the receiver that onNewIntent registered is
        // unregistered.
        loginReceiver.setListener(null);
        unregisterReceiver(loginReceiver);
    }

    /**
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            // The login item's title and icon follow DataManager.isReady: when it is ready the
            // item offers logout, otherwise login.
            if (item.getItemId() == R.id.preview_menu_login) {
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
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.preview_menu_setting:
                DataManager.getInstance().sendClick("hdk.cnt");
                DataManager.getInstance().sendClick("hdk.set");

                Intent intent = new Intent(this, MainSettingActivity.class);
                startActivity(intent);
                consumed = true;
                break;
            case R.id.preview_menu_login:
                // When the settings already report a login, only the login dialog is shown; the
                // logout branches below run otherwise.
                if (dataManager.getSettings().isLoggedIn()) {
                    // Goto Login Dialog
                    Dialog loginDialog = DialogHelper.createLoginDialog(this);
                    loginDialog.show();
                } else {
                    if (DataManager.isReady()) {
                        if (dataManager.getAccount().isBackupEnabled()) {
                            // With backup on, the count of entries waiting in the download history
                            // decides whether to ask for confirmation before stopping backups and
                            // logging out; with none waiting, logout happens at once.
                            int online = DownloadHistoryDb.getWaitCount(getContentResolver(), 1);
                            if (online > 0) {
                                dialogBuilder.showConfirm(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Stopping backups on the bound service comes before
                                            // the logged-in flag is cleared and the controller
                                            // logs out; a RemoteException is only printed and
                                            // logout still goes ahead.
                                            serviceBinder2.stopNDriveBackupsAndClear();
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                        dataManager.getSettings().setLoggedIn(false);
                                        getController().logout(PreviewActivity.this);
                                    }
                                }, null).show();
                            } else {
                                try {
                                    serviceBinder2.stopNDriveBackupsAndClear();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                dataManager.getSettings().setLoggedIn(false);
                                ((Controller) getApplicationContext()).logout(this);
                            }
                        } else {
                            dataManager.getSettings().setLoggedIn(false);
                            ((Controller) getApplicationContext()).logout(this);
                        }

                        // send the click stats
                        DataManager.getInstance().sendClick("hdk.cnt");
                        DataManager.getInstance().sendClick("hdk.logout");
                    } else {
                        ((Controller) getApplicationContext()).startLoginFlow(this, 600);

                        // send the click stats
                        DataManager.getInstance().sendClick("hdk.cnt");
                        DataManager.getInstance().sendClick("hdk.login");
                    }
                }
                consumed = true;
                break;
            default:
                consumed = false;
        }
        // Unhandled items fall through to the superclass so that other menu handlers still run.
        return consumed ? consumed : super.onOptionsItemSelected(item);
    }

    /**
     * The pager is hidden and its reference nulled so that a later load sets it up again. All
     * actions are disabled and the header and footer are forced visible around the "no
     * image" text.
     */
    final void showNoImageScreen() {
        Logger.debug(logTag, "noneImageScreen()");
        if (pager != null) {
            pager.setVisibility(View.GONE);
            pager = null;
        }

        fileName = "";

        shareButton.setEnabled(false);
        filterButton.setEnabled(false);
        playButton.setEnabled(false);
        rotateButton.setEnabled(false);
        cropButton.setEnabled(false);
        decoButton.setEnabled(false);
        frameButton.setEnabled(false);
        shareButton.setEnabled(false);
        deleteButton.setEnabled(false);
        stitchButton.setEnabled(false);

        mimeType = null;

        updateButtonVisibility();
        headerLayout.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.no_image_text).setVisibility(View.VISIBLE);

        if (adapter != null) {
            adapter.onLayoutChanged();
        }
    }

    /**
     * 1001 is the request code used by onClickGalleryBtn; the other codes carry back an edited
     * file's path. Every case only updates state, and the onResume that follows reloads from it.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    ContentResolver resolver = getContentResolver();
                    String path = selectedImage.toString();
                    // A content URI whose text contains "/video/" is resolved as a video file
                    // path; any other URI is resolved as an image.
                    if (path.contains("/video/")) {
                        String src = ImageUtils.getFilePath(resolver, selectedImage);
                        fullPath = src;
                        mimeType = "video/*";
                    } else {
                        fullPath = ImageUtils.queryFilePath(resolver, selectedImage);
                        mimeType = "image/*";
                    }

                    // The gallery result also returns its browse options, so the reload shows the
                    // same media kind and folder the user picked from.
                    alignState = data.getIntExtra("align_state", 1);
                    kindState = data.getIntExtra("kind_state", 0);
                    folderState = data.getIntExtra("folder_state", -1);
                }
                break;

            case 1002:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    Logger.debug(logTag, "CALL id Filter ");
                    fullPath = bundle.getString("fullpath");
                    mimeType = "image/*";
                    Logger.debug(logTag, "CALL_ID_FILTER response full path = " + fullPath);
                    Logger.debug(logTag, "CALL_ID_FILTER response mime type = " + mimeType);
                }
                break;

            case 1003:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    Logger.debug(logTag, "CALL id Editor ");
                    fullPath = bundle.getString("fullpath");
                    mimeType = "image/*";
                    Logger.debug(logTag, "CALL_ID_EDITOR response full path = " + fullPath);
                    Logger.debug(logTag, "CALL_ID_EDITOR response mime type = " + mimeType);
                }
                break;
        }
    }

    @Override public final void onHelperEvent(HelperEventCallback arg0) {
    }

    @Override public void onLowMemory() {
        Logger.debug(logTag, "onLowMemory()");
        super.onLowMemory();
    }

    /**
     * A lost card always shows the no-image screen with a toast; a regained card reloads only when
     * the previous state was unavailable, so repeated available events do nothing.
     */
    @Override public final void onSdCardChanged(boolean available) {
        Logger.info(logTag, "onChangeSDCard : " + available);

        if (!available) {
            Toast.makeText(this, R.string.camera_msg_usb, Toast.LENGTH_SHORT).show();
            showNoImageScreen();
        } else if (sdCardAvailable != available) {
            Logger.debug(logTag, "onChangeSDCard - fullPath = " + fullPath);
            loadCurrentImage();
            View noImageTv = findViewById(R.id.no_image_text);
            if (noImageTv != null) {
                noImageTv.setVisibility(View.INVISIBLE);
            }
        }

        sdCardAvailable = available;
    }

    @Override public final void onStorageEvent() {
    }

    public void onClickBtnCamera(View v) {
        DataManager.getInstance().sendClick("ptm.cam");

        // AppUtils.getTaskIntent may return null, in which case the camera is not opened;
        // CLEAR_TOP with SINGLE_TOP brings an existing camera instance forward instead of stacking
        // a new one.
        Intent intent = AppUtils.getTaskIntent(this, CameraActivity.class);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    public void onClickBtnStitch(View v) {
        DataManager.getInstance().sendClick("ptm.apply");
        Intent intent = new Intent(this, AlbumActivity.class);
        // The current file is passed both as the current path and as the preselected file, so the
        // album opens in this selection mode with it already chosen.
        intent.putExtra("multi_select_mode", 3);
        intent.putExtra("current_file_path", fullPath);
        intent.putExtra("pre_selected_file", fullPath);
        startActivity(intent);
    }

    public void onClickBtnShare(View v) {
        DataManager.getInstance().sendClick("ptm.share");
        Intent share = new Intent(Intent.ACTION_SEND);
        // The file is shared as a file URI with the current MIME type, wrapped in a custom chooser
        // activity that also gets the extra initial intents from ShareChooserExtras.
        File file = new File(fullPath);
        Uri imageUri = Uri.fromFile(file);

        share.setType(mimeType);
        share.putExtra(Intent.EXTRA_STREAM, imageUri);

        Intent select = new Intent(this, InitShareChooserActivity.class);
        select.putExtra(Intent.EXTRA_INTENT, share);
        select.putExtra(Intent.EXTRA_INITIAL_INTENTS, ShareChooserExtras.initialIntents);
        startActivity(select);
    }

    public void onClickGalleryBtn(View v) {

        // Removes this class from the ActivityStack before leaving, as each editor button also
        // does; the album is started for result 1001 and brought to the front if it already
        // exists.
        ActivityStack.getInstance().remove(this.getClass());

        DataManager.getInstance().sendClick("ptm.gal");
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("current_file_path", fullPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 1001);
    }

    /**
     * Each editor button opens ImageEditorActivity on one tab with the current path and suppresses
     * the transition animation with overridePendingTransition(0, 0).
     */
    public void onClickBtnFilter(View v) {
        ActivityStack.getInstance().remove(this.getClass());

        Intent intent = new Intent(this, ImageEditorActivity.class);
        intent.putExtra("tab_name", EditTabType.FILTER.name()); // Tab Name
        intent.putExtra("fullpath", fullPath);
        startActivity(intent);
        overridePendingTransition(0, 0);

    }

    public void onClickBtnRotate(View v) {
        ActivityStack.getInstance().remove(this.getClass());

        Intent intent = new Intent(this, ImageEditorActivity.class);
        intent.putExtra("tab_name", EditTabType.ROTATE.name()); // Tab Name
        intent.putExtra("fullpath", fullPath);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void onClickBtnCrop(View v) {
        ActivityStack.getInstance().remove(this.getClass());

        Intent intent = new Intent(this, ImageEditorActivity.class);
        intent.putExtra("tab_name", EditTabType.CROP.name()); // Tab Name
        intent.putExtra("fullpath", fullPath);

        startActivity(intent);
        overridePendingTransition(0, 0);

    }

    public void onClickBtnDeco(View v) {
        ActivityStack.getInstance().remove(this.getClass());

        Intent intent = new Intent(this, ImageEditorActivity.class);
        intent.putExtra("tab_name", EditTabType.STICKER.name()); // Tab Name
        intent.putExtra("fullpath", fullPath);

        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void onClickBtnFrame(View v) {

        ActivityStack.getInstance().remove(this.getClass());

        Intent intent = new Intent(this, ImageEditorActivity.class);
        intent.putExtra("tab_name", EditTabType.FRAME.name()); // Tab Name
        intent.putExtra("fullpath", fullPath);

        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void onClickBtnPlay(View v) {
        DataManager.getInstance().sendClick("pvm.play");

        currentIndex = pager.getCurrentItem();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + fullPath), "video/*");
        startActivity(intent);
    }

    public void onClickBtnDelete(View v) {
        DataManager.getInstance().sendClick("ptm.delete");

        String path = fullPath;
        // A file that the account is currently uploading and that is still waiting in the download
        // history only shows a notice; any other file goes through the delete confirmation.
        if (dataManager.getAccount().getUploadingPath().equals(path)
                && DownloadHistoryDb.isWaiting(getContentResolver(), path)) {
            dialogBuilder.showUploadingNotice(new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            dialogBuilder.showDeleteConfirm(new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    if (pager == null) {
                        return;
                    }
                    // fileInfoList에서 삭제
                    currentIndex = pager.getCurrentItem();

                    if (MediaLoader.deleteAt(fileInfoList, PreviewActivity.this, currentIndex)) {
                        // After a successful removal, deleting the last page moves back one, for
                        // example from 3 to 2. A middle page keeps its index unless it now runs
                        // past the end, as when index 3 in a list that has shrunk to 3 becomes 2.
                        if (adapter.isLastItem()) {
                            currentIndex--;
                            if (currentIndex < 0) {
                                if (fileInfoList.size() > 0) {
                                    currentIndex = 0;
                                }
                            }
                        } else {
                            if (currentIndex >= fileInfoList.size()) currentIndex--;
                        }
                    }
                    // img 삭제
                    Logger.debug(logTag, "delete file = " + fullPath);
                    try {
                        // The service deletes the file that was shown before the index moved; a
                        // RemoteException is only printed, and the list has already been updated
                        // either way.
                        serviceBinder2.delete(fullPath);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    // An emptied list sets reloadPending and clears path and type so that the
                    // no-image screen shows and a later load rebuilds the pager.
                    if (fileInfoList.size() <= 0) {
                        reloadPending = true;
                        fullPath = null;
                        mimeType = null;
                        showNoImageScreen();
                    } else {
                        UploadRecord currSrcInfo2 = fileInfoList.get(currentIndex);
                        String[] filePathInfo = MediaLoader.queryMediaInfo(getContentResolver(),
                                currSrcInfo2.getPath(), currSrcInfo2.getRawName());

                        // The new current path and type come from the media query when it
                        // succeeds, using entries 7 and 1, and otherwise from the record's own
                        // path and getRawName value.
                        fullPath = filePathInfo != null ? filePathInfo[7] : currSrcInfo2.getPath();
                        mimeType = filePathInfo != null ? filePathInfo[1] : currSrcInfo2.getRawName();
                        fileName = FileUtils.getFileName(fullPath);

                        setupPager();

                        updateButtonVisibility();

                        View noImageTv = findViewById(R.id.no_image_text);
                        if (noImageTv != null) {
                            noImageTv.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Any touch reaching the activity resyncs path, type and name from the pager's current page
     * and publishes them to the Controller as data for the next screen; without an SD card or a
     * pager the event is not consumed.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;

        if (sdCardAvailable && pager != null) {
            int position = pager.getCurrentItem();
            UploadRecord item = fileInfoList.get(position);

            fullPath = item.getPath();
            mimeType = item.getRawName();
            fileName = FileUtils.getFileName(fullPath);

            HashMap<String, Object> extra = new HashMap<String, Object>();
            extra.put("fullpath", fullPath);
            extra.put("mime_type", mimeType);

            ((Controller) getApplicationContext()).setNextScreenData(extra);

            updateButtonVisibility();
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    /**
     * Path and type are added only when both are non-null; CLEAR_TOP with SINGLE_TOP delivers the
     * intent to an existing preview through onNewIntent.
     */
    public static Intent createIntent(Context context, String fullPath, String mimeType) {
        Intent intent = new Intent(context, PreviewActivity.class);

        if (fullPath != null && mimeType != null) {
            intent.putExtra("fullpath", fullPath);
            intent.putExtra("mime_type", mimeType);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    /**
     * Assigned only in onServiceConnected, so it stays null until the binding from onNewIntent
     * completes; onServiceDisconnected leaves the last proxy in place.
     */
    protected NCServiceBinder serviceBinder2;
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NCServiceBinder binder = NCServiceBinderStub.asInterface(service);
            // The raw binder is wrapped in NCServiceProxy2 together with this activity before use.
            serviceBinder2 = new NCServiceProxy2(PreviewActivity.this, binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    LoginCallback loginListener = new LoginCallback() {
        @Override
        public void onLoginStateChanged() {
            // do nothing
        }

        @Override
        public void onLoggedOut() {
            // On a logout broadcast, backups on the bound service are stopped, then the start path
            // constant is reset to a fixed folder.
            try {
                serviceBinder2.stopNDriveBackupsAndClear();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            AppConstants.setStartPath("/NaverCamera/");
        }
    };
}
