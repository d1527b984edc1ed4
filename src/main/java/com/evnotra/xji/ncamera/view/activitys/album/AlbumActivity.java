/*
 * Shows the device's photos and videos in a grid, either under one header per day or as built by
 * AlbumItemBuilder, and lets the user pick, share, delete or combine them into a layout. onCreate
 * sends the launching intent through onNewIntent, which chooses between browsing, pick mode
 * (handing one media uri back to the caller) and a select-only mode driven by the
 * "multi_select_mode" extra. The same call wires the folder, order and kind filters, whose choices
 * persist in AlbumPrefs. loadItems queries media for the current filters and either builds the
 * grid adapter once or refreshes it. Checked records move between the adapter and checkedItems
 * through collectChecked, syncCheckedItems and refreshAdapter, so they survive reloads; deletion
 * runs in a background task behind managed dialogs.
 */
package com.evnotra.xji.ncamera.view.activitys.album;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.tracking.ActivityStack;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.containers.UploadRecord;
import com.evnotra.xji.ncamera.model.datamanager.prefs.AlbumPrefs;
import com.evnotra.xji.ncamera.model.datamanager.settings.EventBannerPrefs;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;
import com.evnotra.xji.ncamera.view.activitys.album.grid.AlbumCallback;
import com.evnotra.xji.ncamera.view.activitys.album.grid.AlbumGridAdapter;
import com.evnotra.xji.ncamera.view.activitys.album.grid.ItemClickListener;
import com.evnotra.xji.ncamera.view.activitys.album.grid.ItemLongClickListener;
import com.evnotra.xji.ncamera.view.activitys.album.data.AlbumItem;
import com.evnotra.xji.ncamera.view.activitys.album.data.AlbumItemBuilder;
import com.evnotra.xji.ncamera.view.activitys.camera.CameraActivity;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.CheckableImageView;
import com.evnotra.xji.ncamera.view.activitys.events.InitShareChooserActivity;
import com.evnotra.xji.ncamera.view.activitys.events.ShareChooserExtras;
import com.evnotra.xji.ncamera.view.activitys.events.skinfilter.SkinFilterBannerListener;
import com.evnotra.xji.ncamera.view.activitys.events.skinfilter.SkinFilterEventBanner;
import com.evnotra.xji.ncamera.view.activitys.events.skinfilter.SkinFilterEventManager;
import com.quanenix.app.ncamera.view.activitys.imageeditor.layout.LayoutEditorActivity;
import com.quanenix.app.ncamera.view.activitys.imageeditor.layout.PictureInfoVO;
import com.evnotra.xji.ncamera.view.activitys.preview.PreviewActivity;
import com.evnotra.xji.ncamera.view.activitys.preview.media.MediaLoader;
import com.evnotra.xji.ncamera.view.activitys.setting.MainSettingActivity;
import com.evnotra.xji.ncamera.view.dialog.DialogHelper;
import com.evnotra.xji.ncamera.view.dialog.GuideDialog;
import com.evnotra.xji.ncamera.view.dialog.GuideDialogListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AlbumActivity
        extends BaseActivity {
    static final String TAG = AlbumActivity.class.getSimpleName();

    /**
     * Ids for the managed dialogs that onCreateDialog builds and showDialog shows; onPrepareDialog
     * acts only on the delete progress id.
     */
    private static final int DIALOG_ALBUM_DELETE_CONFIRM = 1;
    private static final int DIALOG_ALBUM_DELETE_PROGRESS = 2;
    private static final int DIALOG_ALBUM_SELECT_MODE_CANCEL_CONFIRM = 3;
    private static final int DIALOG_ALBUM_LAYOUT_NOT_ENOUGH_PICTURE = 4;

    /**
     * Bottom-menu modes. Values 1 to 3 are also read from the "multi_select_mode" intent extra,
     * and setBottomMenuMode ignores anything outside 0..3.
     */
    private static final int SELECT_MODE_NORMAL = 0;
    private static final int SELECT_MODE_SHARE = 1;
    private static final int SELECT_MODE_DELETE = 2;
    private static final int SELECT_MODE_LAYOUT = 3;

    /**
     * Folder filter values saved through AlbumPrefs; the "navercamera" state limits queries to a
     * single named media bucket in loadItems.
     */
    private static final int FOLDER_STATE_ALL = 1;
    private static final int FOLDER_STATE_NAVERCAMERA = 2;

    /**
     * Ordering values: DATE builds day headers in loadItems, SUM hands the records to
     * AlbumItemBuilder.
     */
    private static final int ALIGN_STATE_SUM = 1;
    private static final int ALIGN_STATE_DATE = 2;

    /**
     * Kind filter values, which double as spinner positions, so the order of
     * R.array.album_kind_array has to match them.
     */
    private static final int KIND_STATE_ALL = 0;
    private static final int KIND_STATE_IMAGE = 1;
    private static final int KIND_STATE_VIDEO = 2;

    AlbumPrefs albumPrefs;
    ViewGroup bottomMenu;
    RadioGroup folderGroup;
    CheckableImageView alignButton;
    Spinner kindSpinner;
    CheckableImageView selectModeButton;
    ImageView titleImage;
    ListView listView;
    TextView deleteOkButton, shareOkButton, layoutOkButton;
    String currentFilePath;
    int selectMode = SELECT_MODE_NORMAL;
    /**
     * Upper bound on checked grid items, enforced in the item click listener; setBottomMenuMode
     * sets it to 6 in layout mode and leaves it unbounded otherwise.
     */
    int maxChecked = Integer.MAX_VALUE;
    int folderState = FOLDER_STATE_ALL;
    int alignState = ALIGN_STATE_DATE;
    int kindState = KIND_STATE_ALL;

    AlbumGridAdapter albumAdapter;
    /**
     * Current list shown by the grid, replaced on every loadItems; in date order it mixes day
     * header items with record items.
     */
    ArrayList<AlbumItem> albumItems;
    /**
     * Records collected from the adapter's checked set, kept here so a selection survives adapter
     * resets and reloads; see collectChecked and syncCheckedItems.
     */
    ArrayList<UploadRecord> checkedItems;
    /**
     * When true, tapping an item opens PreviewActivity; when false, the item is returned to the
     * caller as a pick result.
     */
    boolean callPreviewIfSelect = false;
    boolean pickMode = false; // pick mode - pick only
    boolean selectOnly = false; // use select item
    boolean imagesOnly = false; // if only image
    boolean videosOnly = false; // if only video
    boolean inSelectMode = false;
    boolean pending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The service binding comes first so serviceBinder is available to the logout handling in
        // onOptionsItemSelected.
        super.onCreate(savedInstanceState);
        bindNCService();
        ActivityStack.getInstance().track(AlbumActivity.class);
        // Flag 512 is set on the activity stack here and cleared again in onStarted.
        ActivityStack.getInstance().addFlag(512);
        setContentView(R.layout.layout_album);
        albumPrefs = SettingsManager.getInstance(this.getApplicationContext()).getAlbumPrefs();
        checkedItems = new ArrayList<UploadRecord>();
        // Passing null makes onNewIntent read the launching intent, so the first start and later
        // re-deliveries share one setup path.
        onNewIntent(null);
    }

    @Override
    protected final void onStarted() {
        // The guide appears only while bit 4 of the app flags is set and the locale is Korean;
        // closing it clears that bit, so it shows at most once.
        super.onStarted();
        // show guide
        if (((SettingsManager.getInstance(this).getAppPrefs().getFlags() & 4) == 4) &&
                AppUtils.isKoreanLocale(this)) {
            final GuideDialog guideDialog = new DialogHelper(this).create();
            guideDialog.setImage(R.drawable.guide_gallery);
            guideDialog.setListener(new GuideDialogListener() {
                @Override
                public void onClose() {
                    guideDialog.cancel();
                    int flags = SettingsManager.getInstance(AlbumActivity.this).getAppPrefs().getFlags();
                    flags &= ~4;
                    SettingsManager.getInstance(AlbumActivity.this).getAppPrefs().setFlags(flags);
                }
            });
            guideDialog.show();
        }
        // Clears the flag that onCreate added to the activity stack.
        ActivityStack.getInstance().removeFlag(512);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        if (newIntent != null) {
            // setIntent stores the new intent so getIntent below and in onResume see it; a null
            // argument keeps the current one.
            setIntent(newIntent);
        }
        final String preSelectedFile = getIntent().getStringExtra("pre_selected_file");
        Intent i = getIntent();
        if (i != null) {
            final String action = i.getAction();
            // Every extra is re-read on each delivery and the three mode flags are reset first, so
            // an earlier intent's mode doesn't carry over.
            selectMode = i.getIntExtra("multi_select_mode", 0);
            selectOnly = false;
            pickMode = false;
            inSelectMode = false;

            // ACTION_PICK and ACTION_GET_CONTENT put the screen in pick mode, where a tap returns
            // one record instead of previewing it.
            if (!TextUtils.isEmpty(action) &&
                    (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action))) {
                pickMode = true;
                selectOnly = false;
                inSelectMode = false;
            }

            // A multi_select_mode of 1, 2 or 3 overrides pick mode and locks the screen in
            // selection; for example, 3 (layout) sets selectOnly and inSelectMode together.
            if (selectMode > 0 && selectMode < 4) {
                pickMode = false;
                selectOnly = true;
                inSelectMode = true;
            }

            String mimetype = i.resolveType(this);
            if (!TextUtils.isEmpty(mimetype)) {
                if (isImageType(mimetype) && !isVideoType(mimetype)) {
                    imagesOnly = true;
                    videosOnly = false;
                } else if (isVideoType(mimetype) && !isImageType(mimetype)) {
                    imagesOnly = false;
                    videosOnly = true;
                }
            }

            callPreviewIfSelect = i.getBooleanExtra("call_preview_if_select", false);
            // Previewing on tap is forced on for every mode except pick mode.
            callPreviewIfSelect |= !pickMode;
        }

        // Saved filter choices are loaded first, then overridden by the intent's media type and by
        // layout mode.
        folderState = albumPrefs.getFolderState();
        alignState = albumPrefs.getAlignState();
        kindState = albumPrefs.getKindState();
        if (imagesOnly && !videosOnly) {
            kindState = KIND_STATE_IMAGE;
        } else if (videosOnly && !imagesOnly) {
            kindState = KIND_STATE_VIDEO;
        }

        // Layout mode (3) shows only images unless the intent asked for videos alone.
        if (selectMode == 3 && !videosOnly) {
            kindState = KIND_STATE_IMAGE;
        }

        // A preselected file has to be findable in onResume, so the folder filter is widened to
        // all media.
        if (inSelectMode && selectOnly && !TextUtils.isEmpty(preSelectedFile)) {
            folderState = FOLDER_STATE_ALL;
        }

        folderGroup = (RadioGroup) findViewById(R.id.album_btn_folder);
        final int defaultCheckedId =
                folderState == FOLDER_STATE_ALL ? R.id.album_btn_folder_all : R.id.album_btn_folder_navercamera;
        // The radio button is checked before the listener is attached, so this initial check
        // doesn't trigger a reload.
        folderGroup.check(defaultCheckedId);
        folderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int newState = -1;
                // The id is recomputed from the current folderState, so re-selecting the active
                // folder leaves newState at -1 and nothing reloads.
                final int defaultCheckedId =
                        folderState == FOLDER_STATE_ALL ? R.id.album_btn_folder_all : R.id.album_btn_folder_navercamera;
                if ((checkedId == R.id.album_btn_folder_all ||
                        checkedId == R.id.album_btn_folder_navercamera)) {
                    if (defaultCheckedId != checkedId) {
                        if (checkedId == R.id.album_btn_folder_all) {
                            newState = FOLDER_STATE_ALL;
                            DataManager.getInstance().sendClick("gal.gal"); // all folder
                        } else {
                            newState = FOLDER_STATE_NAVERCAMERA;
                            DataManager.getInstance().sendClick("gal.neca"); // camera folder
                        }
                    }
                }
                if (newState != -1) {
                    folderState = newState;
                    albumPrefs.setFolderState(folderState);
                    // After a filter change, the items are reloaded and the list scrolls back to
                    // the top.
                    loadItems();
                    listView.setSelection(0);
                }
            }
        });

        alignButton = (CheckableImageView) findViewById(R.id.album_btn_align);
        alignButton.setChecked(alignState == ALIGN_STATE_DATE);
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkable toggles itself here, and its new checked state picks the order:
                // checked means grouped by date, unchecked means the builder's order.
                alignButton.toggle();
                if (alignButton.isChecked()) {
                    alignState = ALIGN_STATE_DATE;
                    DataManager.getInstance().sendClick("gal.date");
                } else {
                    alignState = ALIGN_STATE_SUM;
                    DataManager.getInstance().sendClick("gal.sum");
                }
                albumPrefs.setAlignState(alignState);
                loadItems();
                listView.setSelection(0);
            }
        });

        kindSpinner = (Spinner) findViewById(R.id.album_btn_kind);
        ArrayAdapter adapter = new ArrayAdapter(AlbumActivity.this, R.layout.layout_album_spinner_item, android.R.id.text1, getResources().getStringArray(R.array.album_kind_array));
        kindSpinner.setAdapter(adapter);
        ArrayAdapter kindAdapter = (ArrayAdapter) kindSpinner.getAdapter();
        kindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner position is set before the listener; the kindState != position guard turns a
        // callback for the already-current position into a no-op.
        kindSpinner.setSelection(kindState);
        kindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                    int position, long id) {
                if (kindState != position) {
                    kindState = position;
                    switch (kindState) {
                        case KIND_STATE_ALL:
                            DataManager.getInstance().sendClick("gal.all"); // all
                            break;
                        case KIND_STATE_IMAGE:
                            DataManager.getInstance().sendClick("gal.photo"); // image
                            break;
                        case KIND_STATE_VIDEO:
                            DataManager.getInstance().sendClick("gal.video"); // video
                            break;
                    }
                    albumPrefs.setKindState(kindState);
                    loadItems();
                    listView.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        selectModeButton = (CheckableImageView) findViewById(R.id.album_btn_select_mode);
        selectModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local shadows the field and holds the mode the user is asking to switch to.
                final boolean selectMode = !inSelectMode;

                collectChecked();
                // Leaving select mode while records are checked asks for confirmation first; with
                // nothing checked, the switch happens at once.
                if (!selectMode && checkedItems.size() > 0) {
                    showDialog(DIALOG_ALBUM_SELECT_MODE_CANCEL_CONFIRM);
                } else {
                    inSelectMode = selectMode;
                    updateSelectMode(inSelectMode);
                }
            }
        });

        // Inflates the bottom menu for the intent's mode, which also assigns bottomMenu before it
        // is shown or hidden below.
        setBottomMenuMode(selectMode);

        // pickMode and selectOnly never both end up true, so the XOR is true only when exactly one
        // is set; pick mode hides selection controls, every other case shows them.
        if (pickMode ^ selectOnly) {
            if (pickMode) {
                selectModeButton.setVisibility(View.GONE);
                bottomMenu.setVisibility(View.GONE);
            } else {
                selectModeButton.setVisibility(View.VISIBLE);
                bottomMenu.setVisibility(View.VISIBLE);
            }
        } else {
            selectModeButton.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.VISIBLE);
        }

        // When the intent fixed the media type to exactly one kind, the kind spinner is locked.
        if (imagesOnly ^ videosOnly) {
            kindSpinner.setEnabled(false);
        } else {
            kindSpinner.setEnabled(true);
        }

        View takePicture = findViewById(R.id.album_take_picture_btn);
        if (pickMode) {
            if (takePicture != null) {
                takePicture.setVisibility(View.GONE);
            }
        } else {
            if (takePicture != null) {
                takePicture.setVisibility(View.VISIBLE);
            }
        }

        listView = (ListView) findViewById(R.id.album_list);
        titleImage = (ImageView) findViewById(R.id.album_image_title);

        // Filters are disabled while selecting, so the checked set isn't mixed with a reload under
        // different filters.
        setControlsEnabled(inSelectMode ? false : true);
        updateTitleImage();
        /* Banner */
        new SkinFilterEventManager<>();
        final EventBannerPrefs bannerPrefs = SettingsManager.getInstance(this).getEventBannerPrefs();
        final ViewGroup group = (ViewGroup) findViewById(R.id.album_banner_layout);

        // The banner is shown only when the skin filter manager's weekly check allows it; closing
        // it stores the time in EventBannerPrefs and hides the container.
        if (SkinFilterEventManager.shouldShowWeeklyPopup(this)) {
            group.removeAllViews();
            SkinFilterEventBanner skinFilterEventBanner = new SkinFilterEventBanner(this);
            skinFilterEventBanner.setListener(new SkinFilterBannerListener() {
                @Override
                public void onClose() {
                    bannerPrefs.setLastShown(System.currentTimeMillis());
                    group.setVisibility(View.GONE);
                }
            });
            group.addView(skinFilterEventBanner, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            group.setVisibility(View.VISIBLE);
        } else {
            group.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Items are reloaded on every resume, so the grid reflects media added or deleted
        // elsewhere; this also creates albumAdapter on the first resume, before findGroupPosition
        // uses it below.
        loadItems();

        Intent i = getIntent();
        if (i != null) {
            String preSelectedFile = i.getStringExtra("pre_selected_file");
            currentFilePath = i.getStringExtra("current_file_path");
            // Scroll to the group holding the file the caller was showing. Any result of 3 or
            // less, including a negative one, leaves the list unscrolled; for example, 7 scrolls
            // to position 7 and 2 does nothing.
            int idx = albumAdapter.findGroupPosition(currentFilePath);
            if (idx <= 3) {
                idx = 0;
            }
            if (idx > 0) {
                listView.setSelection(idx);
            }
            // Re-applies the selection UI and reloads items through updateSelectMode before the
            // preselected file is looked up.
            updateSelectMode(inSelectMode);
            if (inSelectMode && selectOnly && !TextUtils.isEmpty(preSelectedFile)) {
                // Only the first record whose path equals the extra is checked, and the count
                // labels are refreshed right away.
                for (UploadRecord uploadRecord : albumItems) {
                    if (preSelectedFile.equals(uploadRecord.getPath())) {
                        albumAdapter.setItemChecked(uploadRecord, true);
                        albumAdapter.notifyDataSetChanged();
                        updateCheckedCount();
                        break;
                    }
                }
            }
        }
    }

    private static boolean isImageType(String mimetype) {
        return mimetype.contains("*/") || mimetype.equals("vnd.android.cursor.dir/image") || mimetype.equals("image/*");
    }

    private static boolean isVideoType(String mimetype) {
        return mimetype.contains("*/") || mimetype.equals("vnd.android.cursor.dir/video") || mimetype.equals("video/*");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the login item is adjusted: its title and icon switch to logout while DataManager
        // reports it is ready.
        int size = menu.size();
        for (int i = 0 ; i < size ; i++) {
            MenuItem item = menu.getItem(i);
            switch (item.getItemId()) {
                case R.id.preview_menu_login:
                    if (DataManager.isReady()) {
                        item.setTitle(R.string.menu_logout);
                        item.setIcon(R.drawable.ic_option04);
                    } else {
                        item.setTitle(R.string.menu_login);
                        item.setIcon(R.drawable.ic_option03);
                    }
                    break;
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.preview_menu_setting:
                DataManager.getInstance().sendClick("hdk.cnt");
                DataManager.getInstance().sendClick("hdk.set"); // settings
                Intent settingIntent = new Intent(this, MainSettingActivity.class);
                startActivity(settingIntent);
                handled = true;
                break;
            case R.id.preview_menu_login:
                // The login item has three outcomes: an existing login shows the login dialog, a
                // ready session logs out, and otherwise the login flow starts with request code
                // 600.
                if (settings.getLoginPrefs().isLoggedIn()) {
                    DialogHelper.createLoginDialog(this).show();
                } else if (DataManager.isReady()) {
                    // With backup enabled and waiting entries in the download history
                    // (getWaitCount with argument 1), logging out first asks through a dialog;
                    // otherwise backups are stopped and the logout happens at once.
                    if (settings.getAppPrefs().isBackupEnabled()) {
                        if (DownloadHistoryDb.getWaitCount(getContentResolver(), 1) > 0) {
                            new DialogHelper(AlbumActivity.this).buildLogoutDialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // A RemoteException from the service is printed and the
                                        // logout still continues.
                                        serviceBinder.stopNDriveBackupsAndClear();
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }

                                    settings.getLoginPrefs().setLoggedIn(false);
                                    getController().logout(AlbumActivity.this);
                                }
                            }, null).show();
                        } else {
                            try {
                                serviceBinder.stopNDriveBackupsAndClear();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            settings.getLoginPrefs().setLoggedIn(false);
                            ((Controller)getApplicationContext()).logout(AlbumActivity.this);
                        }
                    } else {
                        settings.getLoginPrefs().setLoggedIn(false);
                        ((Controller)getApplicationContext()).logout(AlbumActivity.this);
                    }
                    // These clicks are sent as soon as the logout path is taken, even while the
                    // confirmation dialog is still open.
                    DataManager.getInstance().sendClick("hdk.cnt");
                    DataManager.getInstance().sendClick("hdk.logout"); // logout
                } else {
                    ((Controller)getApplicationContext()).startLoginFlow(AlbumActivity.this, 600);
                    DataManager.getInstance().sendClick("hdk.cnt");
                    DataManager.getInstance().sendClick("hdk.login"); // login
                }
                handled = true;
                break;
        }
        // Unhandled items go to the superclass so the base activity can still process them.
        return handled ? true : super.onOptionsItemSelected(item);
    }

    final void loadItems() {
        AlbumItem group = null;
        ArrayList<AlbumItem> items = null;
        String bucketName;
        // A null bucket name asks MediaLoader for every folder; the folder state narrows the query
        // to one bucket.
        if (folderState == FOLDER_STATE_NAVERCAMERA) {
            bucketName = "NaverCamera";
        } else {
            bucketName = null;
        }
        List records;
        if (kindState == KIND_STATE_ALL) {
            records = MediaLoader.getAllMedia(getContentResolver(), bucketName);
        } else if (kindState == KIND_STATE_IMAGE) {
            records = MediaLoader.queryImages(getContentResolver(), bucketName);
        } else if (kindState == KIND_STATE_VIDEO) {
            records = MediaLoader.queryVideos(getContentResolver(), bucketName);
        } else {
            // An unknown kind leaves records null; date grouping then produces a null list for the
            // adapter.
            records = null;
        }
        if (alignState == ALIGN_STATE_DATE) {
            if (records != null) {
                // group the records under one header item per day
                items = new ArrayList<AlbumItem>();
                String lastDate = "";
                for (UploadRecord uploadRecord : (List<UploadRecord>) records) {
                    // The record's getSize() value is read as epoch milliseconds and formatted to
                    // a day string, so grouping works on calendar days.
                    Date date = new Date(uploadRecord.getSize().longValue());
                    String dateText = new SimpleDateFormat("yyyy. MM. dd").format(date);
                    // A header is opened only when the day text changes from the previous record,
                    // so each day gets one header only if records of the same day arrive
                    // consecutively. For example, three records on day A and one on day B give
                    // header A (count 3), three records, header B (count 1), one record.
                    if (lastDate.equals(dateText)) {
                        if (group != null) {
                            group.setCount(group.getCount() + 1);
                        }
                    } else {
                        group = new AlbumItem();
                        group.setCount(1);
                        group.setTitle(dateText);
                        // Headers are marked checked; removeEmptyGroups relies on that mark to
                        // tell headers apart from records.
                        group.markChecked();
                        group.setSize(uploadRecord.getSize());
                        items.add(group);
                        lastDate = dateText;
                    }
                    items.add(new AlbumItem(uploadRecord));
                }
            }
        } else {
            items = AlbumItemBuilder.buildAlbumItems(this, records);
        }
        albumItems = items;
        // The adapter is built once; later loads hand the new list to the existing adapter through
        // refreshAdapter, so its selection is carried across.
        if (listView.getAdapter() != null) {
            refreshAdapter();
        } else {
            int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // Large or bigger screens use 5 columns per row and smaller ones use 3.
            int numRows = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? 5 : 3;
            albumAdapter = new AlbumGridAdapter(this, albumItems, numRows);
            listView.setAdapter(albumAdapter);

            albumAdapter.setItemLongClickListener(new ItemLongClickListener() {
                @Override
                public void onItemLongClick(UploadRecord uploadRecord) {
                    if (uploadRecord != null) {
                        Intent i = new Intent(AlbumActivity.this, PreviewActivity.class);
                        i.putExtra("fullpath", uploadRecord.getPath());
                        i.putExtra("mime_type", uploadRecord.getRawName());
                        i.putExtra("folder_state", folderState);
                        i.putExtra("kind_state", kindState);
                        i.putExtra("align_state", alignState);
                        // This is false only in pick mode without the preview extra. In that case
                        // a tap or long press returns the record to the caller and closes.
                        if (callPreviewIfSelect) {
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(i);
                        } else {
                            // pickMode
                            setPickResult(AlbumActivity.this, uploadRecord);
                            finish();
                        }
                    }
                }
            });

            albumAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(UploadRecord uploadRecord) {
                    Logger.debug(TAG, "checked size = " + albumAdapter.getCheckedCount());
                    // In layout mode, checking a 7th item exceeds maxChecked (6), so that item is
                    // unchecked again and the labels show the capped count.
                    if (albumAdapter.getCheckedCount() > maxChecked) {
                        albumAdapter.setItemChecked(uploadRecord, false);
                        albumAdapter.notifyDataSetChanged();
                    }
                    updateCheckedCount();
                }
            });

            albumAdapter.setCallback(new AlbumCallback() {
            });
            listView.setOnScrollListener(albumAdapter);
        }
    }

    private void setControlsEnabled(boolean enabled) {
        // onNewIntent can call this before the filter views are looked up; in that case the method
        // does nothing.
        if (folderGroup == null ||
                alignButton == null ||
                kindSpinner == null) {
            return;
        }

        folderGroup.setEnabled(enabled);
        int size = folderGroup.getChildCount();
        for (int i = 0; i < size; i++) {
            folderGroup.getChildAt(i).setEnabled(enabled);
        }

        // A media type fixed by the intent keeps the kind spinner disabled, whatever is requested.
        if (imagesOnly ^ videosOnly) {
            enabled = false;
        }
        kindSpinner.setEnabled(enabled);

        // select mode button
        selectModeButton.setEnabled(true);
        selectModeButton.setChecked(inSelectMode);
    }

    private void setBottomMenuMode(int mode) {
        if ((mode < 0) || (mode > SELECT_MODE_LAYOUT)) {
            return;
        }

        int layout = 0;
        String desc = null;

        bottomMenu = (ViewGroup) findViewById(R.id.album_bottom_menu);

        // The requested mode is stored in the field, so the rest of the class reads the menu's
        // mode from selectMode.
        selectMode = mode;

        switch (mode) {
            case SELECT_MODE_SHARE:
                desc = getResources().getString(R.string.album_bottom_menu_desc_share);
                layout = R.layout.layout_album_bottom_menu_share;
                break;
            case SELECT_MODE_DELETE:
                desc = getResources().getString(R.string.album_bottom_menu_desc_delete);
                layout = R.layout.layout_album_bottom_menu_delete;
                break;
            case SELECT_MODE_LAYOUT:
                // The layout description is formatted with 6, the same limit assigned to
                // maxChecked below.
                desc = getResources().getString(R.string.album_bottom_menu_desc_layout, 6);
                layout = R.layout.layout_album_bottom_menu_layout;
                break;
            case SELECT_MODE_NORMAL:
            default:
                layout = R.layout.layout_album_bottom_menu_normal;
                break;
        }

        maxChecked = (mode == SELECT_MODE_LAYOUT) ? 6 : Integer.MAX_VALUE;

        if (bottomMenu != null) {
            // The previous menu is removed before inflating, so only one bottom menu's views exist
            // at a time.
            bottomMenu.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(layout, bottomMenu, true);
            TextView descView = (TextView) v.findViewById(R.id.album_bottom_menu_desc);
            if (descView != null && desc != null) {
                descView.setText(desc);
            }

            // The OK buttons are looked up after inflating; a button missing from the current menu
            // layout comes back null, and updateCheckedCount skips it.
            deleteOkButton = (TextView) findViewById(R.id.album_btn_delete_ok);
            shareOkButton = (TextView) findViewById(R.id.album_btn_share_ok);
            layoutOkButton = (TextView) findViewById(R.id.album_btn_layout_ok);
        }
    }

    private void updateSelectMode(boolean selectMode) {
        // select mode should not turned off in pick mode - select only
        if (selectOnly) {
            // In select-only launches the selection UI is always on, whatever value is passed.
            selectMode = true;
        }

        int visibility = selectMode ? View.VISIBLE : View.GONE;
        selectModeButton.setVisibility(visibility);
        selectModeButton.setChecked(selectMode);

        if (selectMode) {
            updateCheckedCount();
        }

        // Reloading here also re-syncs the adapter's selection mode and checked items through
        // refreshAdapter.
        loadItems();
        updateTitleImage();
        setControlsEnabled(!selectMode);

        if (!selectMode) {
            // Leaving selection resets the bottom menu to its normal layout and lifts the item
            // limit.
            setBottomMenuMode(SELECT_MODE_NORMAL);
        }
    }

    private static void setPickResult(AlbumActivity activity, UploadRecord uploadRecord) {
        if (uploadRecord == null) {
            return;
        }
        Intent intent = activity.getIntent();
        Uri uri;
        // The record's encoded name picks the MediaStore collection and its index becomes the id
        // path segment; other kinds give no uri and leave the result unchanged.
        if ("image".equals(uploadRecord.getEncodedName())) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("" + uploadRecord.getIndex()).build();
            Logger.debug("AlbumActivity", uri.toString());
        } else if ("video".equals(uploadRecord.getEncodedName())) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("" + uploadRecord.getIndex()).build();
            Logger.debug("AlbumActivity", uri.toString());
        } else {
            uri = null;
        }
        if (uri != null) {
            // The picked uri is set on the launching intent itself, and that intent is later
            // passed back as the result.
            intent.setData(uri);
            String uriString = uri.toString();
            if (intent != null) {
                Bundle extras = activity.getIntent().getExtras();
                if (extras != null) {
                    Uri output = (Uri) extras.getParcelable("output");
                    // When the caller supplied an "output" uri that isWritableOutput accepts, the
                    // picked media's bytes are streamed into it.
                    if (output != null && isWritableOutput(activity, output)) {
                        // copy the picked media into the caller's output uri
                        Bundle bundle = new Bundle();
                        OutputStream out = null;
                        InputStream in = null;
                        try {
                            out = activity.getContentResolver().openOutputStream(output);
                            if (out != null) {
                                in = activity.getContentResolver().openInputStream(Uri.parse(uriString));
                                AppUtils.copyStream(in, out);
                            }
                            activity.setResult(RESULT_OK, new Intent(output.toString()).putExtras(bundle));
                        } catch (Exception e) {
                            Logger.debug(TAG, "error from setResult");
                            activity.setResult(RESULT_CANCELED);
                            return;
                        } finally {
                            // Both streams are closed on success and failure alike; closeQuietly
                            // receives null when a stream never opened.
                            AppUtils.closeQuietly(out);
                            AppUtils.closeQuietly(in);
                        }
                    }
                }
            }
        }
        // This runs after the copy branch unless the copy failed, so the result the caller receives
        // is the intent carrying the picked media uri as data.
        activity.setResult(RESULT_OK, intent);
    }

    /**
     * Accepts only content uris with an authority whose provider is unresolved or belongs to
     * another package, and file uris whose canonical path is neither this app's data directory nor
     * inside it. Any other scheme is rejected.
     */
    private static boolean isWritableOutput(Context context, Uri output) {
        String scheme = output.getScheme();
        if ("content".equalsIgnoreCase(scheme)) {
            String authority = output.getAuthority();
            if (TextUtils.isEmpty(authority)) {
                return false;
            }
            ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, 0);
            // A content uri handled by this app's own provider is refused, so the copy never
            // writes into this package's providers.
            return info == null || !context.getPackageName().equals(info.packageName);
        }
        if ("file".equalsIgnoreCase(scheme)) {
            String path = output.getPath();
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            try {
                // Canonical paths resolve ".." segments and links before comparing; the separator
                // suffix means a sibling directory that merely shares the prefix is not treated as
                // inside the data directory.
                String target = new File(path).getCanonicalPath();
                String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
                return !target.equals(dataDir) && !target.startsWith(dataDir + File.separator);
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    private void updateTitleImage() {
        if (titleImage != null) {
            if (inSelectMode) {
                titleImage.setImageResource(R.drawable.title_select);
            } else {
                titleImage.setImageResource(R.drawable.title_album);
            }
        }
    }

    final void updateCheckedCount() {
        // The label counts records held in checkedItems plus those checked in the adapter; for
        // example, 2 carried over and 3 checked on screen shows 5 on every OK button present.
        int selected = checkedItems.size() + albumAdapter.getCheckedCount();
        if (deleteOkButton != null) {
            deleteOkButton.setText("" + selected);
        }
        if (shareOkButton != null) {
            shareOkButton.setText("" + selected);
        }
        if (layoutOkButton != null) {
            layoutOkButton.setText("" + selected);
        }
    }

    public void onDeleteOKClick(View v) {
        // Checked records are gathered to count them, then pushed back into the adapter, and
        // confirmation is asked only if at least one is checked.
        collectChecked();
        int deleteCount = checkedItems.size();
        syncCheckedItems();
        if (deleteCount > 0) {
            showDialog(DIALOG_ALBUM_DELETE_CONFIRM);
        }
    }

    public void onDeleteClick(View v) {
        DataManager.getInstance().sendClick("gal.delete"); // delete
        setBottomMenuMode(SELECT_MODE_DELETE);
        inSelectMode = true;
        updateSelectMode(inSelectMode);
    }

    public void onShareClick(View v) {
        setBottomMenuMode(SELECT_MODE_SHARE);
        DataManager.getInstance().sendClick("gal.share"); // share
        inSelectMode = true;
        updateSelectMode(inSelectMode);
    }

    public void onShareOKClick(View v) {
        if (listView.getAdapter() != null) {
            DataManager.getInstance().sendClick("gsm.share"); // share
            collectChecked();
            // A single record is shared with its raw name as the MIME type; two or more go through
            // shareMultiple, which derives a wildcard type.
            if (checkedItems.size() == 1) {
                UploadRecord data = checkedItems.get(0);
                if (data != null && data != null) {
                    Uri uri = buildMediaUri(Integer.toString(data.getIndex()), data.getEncodedName());
                    if (uri != null) {
                        shareSingle(uri, data.getRawName());
                    }
                }
            } else if (checkedItems.size() > 1) {
                List<UploadRecord> selectedData = new ArrayList<UploadRecord>();
                selectedData.addAll(checkedItems);
                shareMultiple(selectedData);
            }

            // Checked records are pushed back into the adapter, so the selection remains after the
            // chooser opens.
            syncCheckedItems();
        }
    }

    /**
     * A "video" kind uses the video collection and any other non-empty kind uses the image
     * collection; an empty id or kind yields null.
     */
    private static Uri buildMediaUri(String id, String kind) {
        Uri result = null;
        if (!TextUtils.isEmpty(id) &&
                !TextUtils.isEmpty(kind)) {
            boolean isVideo = "video".equals(kind);
            Uri baseUri = isVideo ?
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            result = baseUri.buildUpon().appendPath(id).build();
        }
        return result;
    }

    private void shareSingle(Uri uri, String mime) {
        Intent singleShareIntent = new Intent(Intent.ACTION_SEND);
        singleShareIntent.setType(mime);
        singleShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The send intent is wrapped for InitShareChooserActivity together with the shared initial
        // intents, instead of being started directly.
        Intent chooser = new Intent(AlbumActivity.this, InitShareChooserActivity.class);
        chooser.putExtra(Intent.EXTRA_INTENT, singleShareIntent);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, ShareChooserExtras.initialIntents);
        startActivity(chooser);
    }

    private void shareMultiple(List<UploadRecord> selectedItems) {
        String detailedMime = "";
        ArrayList<Uri> uris = new ArrayList<Uri>();

        if (selectedItems != null && selectedItems.size() > 0) {
            for (UploadRecord data : selectedItems) {
                // Records whose file no longer exists on disk are skipped and add no uri.
                if (data != null && new File(data.getPath()).exists()) {
                    if (TextUtils.isEmpty(detailedMime)) {
                        detailedMime = data.getEncodedName();
                    } else {
                        if (!detailedMime.equals(data.getEncodedName())) {
                            detailedMime = "*";
                        }
                    }

                    uris.add(buildMediaUri(Integer.toString(data.getIndex()), data.getEncodedName()));
                }
            }
        } else {
            return;
        }

        String mime = detailedMime.toLowerCase() + "/*";
        // If only one file remained after the existence check, it goes through the single-item
        // path with the derived wildcard type.
        if (uris.size() == 1) {
            // only one
            shareSingle(uris.get(0), mime);
        } else {
            // multiple
            Intent multipleShareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            multipleShareIntent.setType(mime);
            multipleShareIntent.putExtra(Intent.EXTRA_STREAM, uris);

            Intent chooser = new Intent(AlbumActivity.this, InitShareChooserActivity.class);
            chooser.putExtra(Intent.EXTRA_INTENT, multipleShareIntent);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, ShareChooserExtras.initialIntents);
            startActivity(chooser);
        }
    }

    public void onLayoutClick(View v) {
        setBottomMenuMode(SELECT_MODE_LAYOUT);
        DataManager.getInstance().sendClick("gal.add"); // layout
        // Position 1 is KIND_STATE_IMAGE; changing the spinner triggers its listener, which saves
        // the kind and reloads.
        kindSpinner.setSelection(1);
        inSelectMode = true;
        updateSelectMode(inSelectMode);
    }

    public void onLayoutOKClick(View view) {
        DataManager.getInstance().sendClick("gmm.apply"); // layout
        collectChecked();
        // A layout needs at least two checked pictures; fewer clears nothing and shows the
        // not-enough dialog.
        if (checkedItems.size() >= 2) {
            ArrayList<Parcelable> uris = new ArrayList<Parcelable>();
            for (UploadRecord data : checkedItems) {
                Uri uri = buildMediaUri(Integer.toString(data.getIndex()), data.getEncodedName());
                if (uri != null) {
                    PictureInfoVO vo = new PictureInfoVO(getApplicationContext(), uri);
                    // The contains check drops duplicate entries, as decided by PictureInfoVO
                    // equality.
                    if (!uris.contains(vo)) {
                        uris.add(vo);
                    }
                }
            }
            Intent intent = new Intent(this, LayoutEditorActivity.class);
            intent.putParcelableArrayListExtra("image_list", uris);
            startActivity(intent);
            syncCheckedItems();
            // Select mode stays on after launching the editor, and the grid and labels are
            // refreshed.
            inSelectMode = true;
            updateSelectMode(inSelectMode);
        } else {
            syncCheckedItems();
            showDialog(DIALOG_ALBUM_LAYOUT_NOT_ENOUGH_PICTURE);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The one-argument form delegates so all managed dialogs are built in one place.
        return onCreateDialog(id, null);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog;
        switch (id) {
            case DIALOG_ALBUM_DELETE_CONFIRM: {
                builder.setMessage(R.string.dialog_album_delete_confirm);
                // Confirming the delete starts the deletion through hideProgress, which shows the
                // progress dialog and runs the background task.
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int b) {
                        hideProgress();
                    }
                });
                builder.setNegativeButton(R.string.no, null);
                dialog = builder.create();
            }
            break;
            case DIALOG_ALBUM_DELETE_PROGRESS: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(getResources().getString(R.string.dialog_album_delete_progress));
                // The progress dialog can't be dismissed by the user; onPostExecute removes it
                // when deletion ends.
                progressDialog.setCancelable(false);
                dialog = progressDialog;
            }
            break;
            case DIALOG_ALBUM_SELECT_MODE_CANCEL_CONFIRM: {
                builder.setMessage(R.string.dialog_album_select_mode_cancel_confirm);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int b) {
                        // Confirming drops the selection mode; updateSelectMode reloads, and
                        // collectChecked then clears checkedItems because select mode is off.
                        inSelectMode = false;
                        updateSelectMode(inSelectMode);
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int b) {
                        // Declining or cancelling keeps select mode and re-syncs the adapter with
                        // the collected checked records.
                        refreshAdapter();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        refreshAdapter();
                    }
                });
                dialog = builder.create();
            }
            break;
            case DIALOG_ALBUM_LAYOUT_NOT_ENOUGH_PICTURE: {
                builder.setMessage(R.string.dialog_album_layout_not_enough_picture);
                builder.setPositiveButton(R.string.confirm, null);
                dialog = builder.create();
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case DIALOG_ALBUM_DELETE_PROGRESS: {
                final ProgressDialog progressDialog = (ProgressDialog) dialog;
                // Progress values come from the args bundle given to each showDialog call: the
                // maximum is the number of checked records and the position is the running
                // counter.
                int checkedSize = args.getInt("checked_size");
                int inProgress = args.getInt("in_progress");
                progressDialog.setMax(checkedSize);
                progressDialog.setProgress(inProgress);
            }
            break;
        }
        super.onPrepareDialog(id, dialog, args);
    }

    public final void hideProgress() {
        if (listView.getAdapter() != null) {
            DataManager.getInstance().sendClick("gdm.delete"); // completed
            collectChecked();
            // The list is captured before the task starts, and onPostExecute clears the same
            // checkedItems afterwards.
            final List checked = checkedItems;
            Bundle args = new Bundle();
            args.putInt("checked_size", checked.size());
            // The counter starts at 1 in the bundle, and the background loop adds one per record
            // before publishing.
            args.putInt("in_progress", 1);
            showDialog(DIALOG_ALBUM_DELETE_PROGRESS, args);
            AsyncTask asyncTask = new AsyncTask() {
                private Bundle args;

                @Override
                protected void onProgressUpdate(Object[] values) {
                    Integer[] progresses = (Integer[])values;
                    int inProgress = progresses[0];
                    // The progress bundle is updated and shown again; showDialog on an open
                    // managed dialog re-runs onPrepareDialog with the new args.
                    args.putInt("in_progress", inProgress);
                    showDialog(DIALOG_ALBUM_DELETE_PROGRESS, args);
                }

                @Override
                protected Object doInBackground(Object[] args) {
                    this.args = ((Bundle[]) args)[0];
                    if(this.args != null) {
                        int inProgress = this.args.getInt("in_progress");
                        Iterator iterator = checked.iterator();
                        while (iterator.hasNext()) {
                            UploadRecord uploadRecord = (UploadRecord)iterator.next();
                            if (uploadRecord != null) {
                                // A record that is in the displayed list is deleted by position
                                // and its cached thumbnail dropped; one that isn't is deleted
                                // directly through MediaLoader.
                                int position = albumItems.indexOf(uploadRecord);
                                if(position >= 0 && position < albumItems.size()) {
                                    MediaLoader.deleteAt(albumItems, AlbumActivity.this, position);
                                    albumAdapter.evictThumbnail(uploadRecord.getPath());
                                } else {
                                    MediaLoader.deleteMedia(uploadRecord, AlbumActivity.this);
                                }
                            }
                            inProgress++;
                            // Progress is published for every entry, null ones included, so the
                            // count matches the checked size.
                            publishProgress(new Integer[]{inProgress});
                        }
                        return true;
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Object result) {
                    removeDialog(DIALOG_ALBUM_DELETE_PROGRESS);
                    // Both selection stores are cleared before headers left with no records are
                    // removed and the grid is refreshed.
                    checkedItems.clear();
                    albumAdapter.clearChecked();
                    removeEmptyGroups(albumItems);
                    refreshAdapter();
                    updateCheckedCount();
                }
            };
            asyncTask.execute(new Bundle[]{args});
        }
    }

    final void collectChecked() {
        // Outside select mode this empties checkedItems; inside it, the adapter's checked records
        // are appended without clearing first.
        if (!inSelectMode) {
            checkedItems.clear();
        } else {
            List<UploadRecord> selectedItems = ((AlbumGridAdapter) listView.getAdapter()).getCheckedItems();
            if (selectedItems != null) {
                for (UploadRecord data : selectedItems) {
                    checkedItems.add(data);
                }
            }
        }
    }

    private void syncCheckedItems() {
        if (inSelectMode) {
            // Every collected record is re-selected in the adapter, then the ones the adapter now
            // reports as checked are removed, so checkedItems keeps only records the adapter
            // didn't take back.
            for (UploadRecord uploadRecord : checkedItems) {
                if (uploadRecord != null) {
                    ((AlbumGridAdapter) listView.getAdapter()).selectItem(uploadRecord);
                }
            }
            if (listView != null &&
                    listView.getAdapter() != null) {
                List<UploadRecord> selectedItems = ((AlbumGridAdapter) listView.getAdapter()).getCheckedItems();
                if (selectedItems != null) {
                    checkedItems.removeAll(selectedItems);
                }
            }
        } else {
            checkedItems.clear();
        }
    }

    final void refreshAdapter() {
        // The order matters: checked records are collected before reset wipes the adapter's state,
        // then re-applied after the new items are set.
        if (listView.getAdapter() != null) {
            collectChecked();
            ((AlbumGridAdapter) listView.getAdapter()).reset();
            ((AlbumGridAdapter) listView.getAdapter()).setItems(albumItems);
            syncCheckedItems();
            ((AlbumGridAdapter) listView.getAdapter()).setSelectionMode(inSelectMode);
            ((AlbumGridAdapter) listView.getAdapter()).notifyDataSetChanged();
            updateCheckedCount();
        }
    }

    private static void removeEmptyGroups(ArrayList<AlbumItem> array) {
        if (array == null) {
            return;
        }
        int count = 0;
        // Walks backwards counting records until it reaches a header (marked checked). A header
        // with no records after it is removed, otherwise its count is rewritten. For example, [H1,
        // a, b, H2] removes H2 and sets H1's count to 2.
        for (int i = array.size() - 1; i >= 0; --i) {
            AlbumItem group = array.get(i);
            if (group.isChecked()) {
                if (count == 0) {
                    array.remove(group);
                } else {
                    group.setCount(count);
                }
                count = 0;
            } else {
                ++count;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves selection first when there is something to leave; select-only launches and
        // normal browsing fall through to the default back behaviour.
        if (!selectOnly && inSelectMode) {
            collectChecked();
            if (checkedItems.size() > 0) {
                showDialog(DIALOG_ALBUM_SELECT_MODE_CANCEL_CONFIRM);
            } else {
                inSelectMode = false;
                updateSelectMode(inSelectMode);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        ((AlbumGridAdapter) listView.getAdapter()).reset();
        super.finish();
    }

    public void onTakePictureClick(View v) {
        DataManager.getInstance().sendClick("ptm.cam");
        // getTaskIntent may return null, in which case nothing starts; the flags bring an existing
        // camera instance to the top instead of stacking a new one.
        Intent i = AppUtils.getTaskIntent(this, CameraActivity.class);
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

}
