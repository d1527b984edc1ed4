/*
 * Builds the camera screen's views lazily in code and places them in the activity's layout: the
 * filter and grid lists and the live-filter button row go into root and sub layouts, while the
 * camera preview, grid view, live-filter renderer and guide overlay go into cameraViewsLayout.
 * setCameraMode is the main entry point: it applies picture and preview sizes through
 * CameraSizeApplier for modes 1 to 4, creates the extra view for mode 3 (grid) or mode 4 (live
 * filter) at child index 0, and then attaches previewView. clearViews undoes that so a later
 * setCameraMode rebuilds the mode's views. Most add methods create their view only once, guarded
 * by a null check on the field, so repeated calls are harmless.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import static com.evnotra.xji.ncamera.common.util.AppUtils.dipToPx;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.common.image.filter.LiveFilterLib;
import com.nhn.android.device.camera.CameraDevice;
import com.nhn.android.device.camera.CameraManager;
import com.nhn.android.device.camera.view.CameraPreviewView;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.GridOverlayView;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.grid.CameraGridView;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.grid.GridLayoutController;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.grid.LayoutModeAdapter;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.livefilter.LiveFilterAdapter;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.livefilter.LiveFilterRenderer;
import com.evnotra.xji.ncamera.view.common.widget.CustomSeekBar;
import com.evnotra.xji.ncamera.view.common.widget.HorizontalListView;

import junit.framework.Assert;

/**
 * CameraViewManager<br/>
 * Preview, Grid, LiveFilter 와 같은 카메라와 관련된 View 들을 표시상태를 관리하는 부분입니다.
 */
public class CameraViewManager {
    private static final String TAG = CameraViewManager.class.getSimpleName();

    /**
     * The activity supplies resources, system services and the layouts looked up by id; all views
     * built here are created with it as their context.
     */
    CameraActivity activity;

    // layouts
    final RelativeLayout rootLayout;
    /**
     * Container for the preview and the views drawn with it; the child index passed to addView
     * decides which of them is drawn above the others.
     */
    final RelativeLayout cameraViewsLayout;
    LinearLayout topLayout;
    LinearLayout bottomLayout;
    LinearLayout gridLayout;
    LinearLayout filterRow;
    LinearLayout filterContainer;

    CameraGridView gridView;
    CustomSeekBar seekBar;
    ImageView filterIcon;
    TextView filterLabel;

    // view for ui variables
    HorizontalListView filterList;
    HorizontalListView gridList;

    // activity에서 넘겨받은 변수를 기반으로 다른 view를 생성하게 된다
    SettingsManager cameraConfig;

    // preview
    CameraPreviewView previewView;
    LiveFilterRenderer liveFilterView;
    GridOverlayView guideView;
    /**
     * True while previewView is a child of cameraViewsLayout; attachPreviewView checks it to avoid
     * adding the view twice, and clearViews resets it.
     */
    boolean previewAttached = false;

    // camera mode
    int cameraMode = -1;

    /**
     * Constructor
     *
     * @param activity     CameraActivity
     * @param cameraConfig 카메라 설정정보를 저장하고 있습니다.
     */
    public CameraViewManager(CameraActivity activity, SettingsManager cameraConfig) {
        // The activity's content view must already be set when this runs, otherwise the
        // findViewById lookups for the two layouts return null.
        this.activity = activity;
        rootLayout = (RelativeLayout) activity.findViewById(R.id.root_layout);
        cameraViewsLayout = (RelativeLayout) activity.findViewById(R.id.layout_cameraviews);

        this.cameraConfig = cameraConfig;
    }

    /**
     * Created once as a vertical strip aligned to the bottom of rootLayout, 67.5 dp above it, so
     * the filter list placed in it sits above the bottom controls.
     */
    private void addTopLayout() {
        if (topLayout == null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = dipToPx(activity.getResources(), 67.5f);

            topLayout = new LinearLayout(activity);
            topLayout.setLayoutParams(layoutParams);
            topLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.addView(topLayout);
        }
    }

    /**
     * The list is 90 dp tall and starts INVISIBLE, so a caller must change its visibility to show
     * it; it is added to topLayout, creating that layout if needed.
     */
    public final void addFilterList() {
        if (filterList == null) {
            addTopLayout();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(activity.getResources(), 90.0f));
            filterList = new HorizontalListView(activity);
            filterList.setListAdapter(new LiveFilterAdapter(activity));
            filterList.setBackgroundColor(0xcc000000);
            filterList.setVisibility(View.INVISIBLE);
            filterList.setLayoutParams(params);
            topLayout.addView(filterList);
        }
    }

    public final HorizontalListView getFilterList() {
        return filterList;
    }

    /**
     * Returns null until addFilterList has run; otherwise the adapter set there, cast back to
     * LiveFilterAdapter.
     */
    public final LiveFilterAdapter getFilterAdapter() {
        if (filterList == null) {
            return null;
        }
        return (LiveFilterAdapter) filterList.getListAdapter();
    }

    /**
     * Builds a separate gridLayout with the same bottom alignment and 67.5 dp margin as topLayout,
     * so the grid list occupies the same screen position as the filter list; like that list it is
     * 90 dp tall and starts INVISIBLE.
     */
    public final void addGridList() {
        if (gridList == null) {
            if (gridLayout == null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = dipToPx(activity.getResources(), 67.5f);

                gridLayout = new LinearLayout(activity);
                gridLayout.setLayoutParams(layoutParams);
                gridLayout.setOrientation(LinearLayout.VERTICAL);
                rootLayout.addView(gridLayout);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dipToPx(activity.getResources(), 90.0f));
            gridList = new HorizontalListView(activity);
            gridList.setListAdapter(new LayoutModeAdapter(activity));
            gridList.setBackgroundColor(0xcc000000);
            gridList.setVisibility(View.INVISIBLE);
            gridList.setLayoutParams(params);
            gridLayout.addView(gridList);
        }
    }

    public final HorizontalListView getGridList() {
        return gridList;
    }

    public final LayoutModeAdapter getGridAdapter() {
        if (gridList == null) {
            return null;
        }
        return (LayoutModeAdapter) gridList.getListAdapter();
    }

    /**
     * When the GL check fails the method returns before creating anything, so filterContainer
     * stays null and every later call repeats the check. Otherwise it builds an icon and label
     * inside a 30 dp tall container and puts that container in filterRow.
     */
    public final void addLiveFilterButton() {
        if (filterContainer == null) {

            // OpenGL ES 2.0 이상일 때만 라이브 필터 버튼을 추가한다
            ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
            boolean filterUsable = (am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000);
            if (!filterUsable) {
                return;
            }

            addTopLayout();

            int containerPadding = dipToPx(activity.getResources(), 11.33f);
            filterIcon = new ImageView(activity);
            {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                filterIcon.setLayoutParams(params);
                filterIcon.setImageResource(R.drawable.ic_livefilter);
            }
            filterLabel = new TextView(activity);
            {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = dipToPx(activity.getResources(), 3.33f);
                filterLabel.setLayoutParams(params);
                filterLabel.setTextSize(15.33f);
                filterLabel.setTextColor(0xffeaeaea);
                filterLabel.setText(R.string.camera_livefilter_name_type00);
            }

            // filterRow is a horizontal row aligned to the parent bottom, 79.33 dp above it with
            // 10 dp side margins; the seek bar added later by setSeekBarVisible also lives in it.
            if (filterRow == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = dipToPx(activity.getResources(), 10.0f);
                params.rightMargin = dipToPx(activity.getResources(), 10.0f);
                params.bottomMargin = dipToPx(activity.getResources(), 79.33f);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                filterRow = new LinearLayout(activity);
                filterRow.setLayoutParams(params);
                filterRow.setOrientation(LinearLayout.HORIZONTAL);
                filterRow.setPadding(0, 0, 0, 0);
                filterRow.setGravity(Gravity.CENTER_VERTICAL);
            }

            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, dipToPx(activity.getResources(), 30.0f));
            filterContainer = new LinearLayout(activity);
            filterContainer.setBackgroundResource(R.drawable.bg_livefilter);
            filterContainer.setLayoutParams(containerParams);
            filterContainer.setGravity(Gravity.CENTER);
            filterContainer.setPadding(containerPadding, 0, containerPadding, 0);
            filterContainer.setOrientation(LinearLayout.HORIZONTAL);
            filterContainer.addView(filterIcon);
            filterContainer.addView(filterLabel);
            filterRow.addView(filterContainer);

            // The row is inserted as the third child of camera_main_sub_layout; if that layout is
            // not found the row is built but never shown.
            ViewGroup controllerLayout = (ViewGroup) activity.findViewById(R.id.camera_main_sub_layout);
            if (controllerLayout != null) {
                controllerLayout.addView(filterRow, 2);
            }
        }
    }

    /**
     * Showing requires filterRow to exist already, which addLiveFilterButton creates; the seek bar
     * is built once and added after the filter container, so it sits to the container's right with
     * a 15.33 dp gap.
     */
    public final void setSeekBarVisible(boolean visible) {
        if (visible) {
            if (seekBar == null) {
                seekBar = new CustomSeekBar(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = dipToPx(activity.getResources(), 15.33f);
                seekBar.setLayoutParams(params);
                filterRow.addView(seekBar);
            }
            seekBar.setVisibility(View.VISIBLE);

        } else {
            if (seekBar != null) {
                // INVISIBLE rather than GONE, so the seek bar keeps its space in filterRow and the
                // container does not move.
                seekBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final CustomSeekBar getSeekBar() {
        return seekBar;
    }

    public final LinearLayout getFilterContainer() {
        return filterContainer;
    }

    public final LinearLayout getFilterRow() {
        return filterRow;
    }

    public final TextView getFilterLabel() {
        return filterLabel;
    }

    public final LinearLayout getBottomLayout() {
        return bottomLayout;
    }

    /**
     * Sizes are applied to the device returned by CameraManager.getDevice(), not to the device
     * parameter. A mode outside 1 to 4 applies no sizes and only attaches the preview with centred
     * layout.
     */
    public final void setCameraMode(CameraDevice device, int mode) {
        this.cameraMode = mode;

        device.isBackFacing();
        CameraDevice cameraDevice = CameraManager.getDevice();

        // set preview ratio and picture ratio
        switch (cameraMode) {
            case 1: {
                CameraSizeApplier.applyFitSizes(activity, cameraDevice, cameraConfig);
                break;
            }
            case 2: {
                CameraSizeApplier.applyFillSizes(activity, cameraDevice, cameraConfig);
                break;
            }
            case 3: {
                CameraSizeApplier.applyDefaultSizes(activity, cameraDevice);
                break;
            }
            case 4: {
                CameraSizeApplier.applyPreviewSizes(activity, cameraDevice);
                break;
            }
        }

        // Mode 3 fits a 3-column by 4-row grid of square cells into the screen minus fixed dp
        // margins (30 left and right, 55 top, 100 bottom), and the grid view is built only if one
        // does not already exist.
        if (mode == 3) {
            // add CameraGridView
            if (gridView == null) {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

                int left = dipToPx(activity.getResources(), 30f);
                int top = dipToPx(activity.getResources(), 55f);
                int right = dipToPx(activity.getResources(), 30f);
                int bottom = dipToPx(activity.getResources(), 100f);

                // Cell size is the smaller of the width per column and the height per row, e.g. a
                // 1080x1920 screen with margins of 90, 165 and 300 px gives 900/3 = 300 and 1455/4
                // = 363.75, so cells are 300 px.
                float width = (metrics.widthPixels - left - right) / 3f;
                float height = (metrics.heightPixels - top - bottom) / 4f;
                float gridSize = Math.min(width, height);

                int containerWidth = metrics.widthPixels - left - right;
                int containerHeight = metrics.heightPixels - top - bottom;
                // previewView is normally created by attachPreviewView, which runs after this
                // block. On a first call it does not exist yet, so it is created here and
                // attachPreviewView then reuses it.
                if (previewView == null) {
                    previewView = new CameraPreviewView(activity);
                }
                Assert.assertNotNull(previewView);
                GridLayoutController controller = new GridLayoutController(previewView);
                gridView = new CameraGridView(activity);
                controller.setView(gridView);
                gridView.setGridView(controller);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                gridView.setLayoutParams(params);
                // The leftover space is split evenly on both sides to centre the grid: with the
                // numbers above, horizontal padding stays 90 and vertical padding gains (1455 -
                // 1200) / 2 = 127, giving 292 top and 427 bottom.
                int paddingLeft = left + (int) ((containerWidth - gridSize * 3f) / 2.0f);
                int paddingTop = top + (int) ((containerHeight - gridSize * 4f) / 2.0f);
                int paddingRight = right + (int) ((containerWidth - gridSize * 3f) / 2.0f);
                int paddingBottom = bottom + (int) ((containerHeight - gridSize * 4f) / 2.0f);
                gridView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                // Added at index 0 so the preview, attached next at index 1, is drawn above the
                // grid view.
                cameraViewsLayout.addView(gridView, 0);
                gridView.onResume();
            }
            attachPreviewView();

        } else if (mode == 4) {
            // Mode 4 sizes the live-filter renderer from the preview size chosen just before; if
            // no preview size is available the renderer keeps MATCH_PARENT and is centred.
            if (liveFilterView == null) {
                Camera.Size pictureSize = CameraManager.getDevice().getPictureSize();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                Camera.Size previewSize = CameraManager.getDevice().getPreviewSize();
                if (previewSize != null) {
                    // Camera sizes are given in landscape terms, so in portrait the width and
                    // height are swapped before scaling.
                    int orientation = activity.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        params.width = previewSize.width;
                        params.height = previewSize.height;
                    } else {
                        params.width = previewSize.height;
                        params.height = previewSize.width;
                    }

                    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                    // Scale factors are truncated to two decimals and the smaller one is applied
                    // to both sides, so the view keeps the preview's shape and fits the screen.
                    // For a 1280x960 preview in portrait (960x1280) on a 1080x1920 screen, w =
                    // 1.12 and h = 1.5, giving 1075x1433.
                    float w = (float) metrics.widthPixels / params.width;
                    float h = (float) metrics.heightPixels / params.height;
                    w = (int) (w * 100) / 100f;
                    h = (int) (h * 100) / 100f;

                    if (w > h) {
                        params.width = (int) (params.width * h);
                        params.height = (int) (params.height * h);
                    } else {
                        params.width = (int) (params.width * w);
                        params.height = (int) (params.height * w);
                    }
                }
                liveFilterView = new LiveFilterRenderer(activity);
                liveFilterView.setLayoutParams(params);
                cameraViewsLayout.addView(liveFilterView, 0);

                // The picture size is passed with height first and width second, the same swap
                // used for the layout.
                liveFilterView.setPictureSize(pictureSize.height, pictureSize.width);
                liveFilterView.onResume();
            }
            attachPreviewView();

        } else {
            attachPreviewView();
        }
    }

    /**
     * Grid and live-filter views are nulled so the next setCameraMode builds them again; the
     * renderer is paused and LiveFilterLib released before it is removed. previewView is only
     * detached, not nulled, so it is reused on the next attach. The guide overlay is not touched
     * here; removeCameraGuideView handles it.
     */
    public final void clearViews() {
        if (gridView != null) {
            cameraViewsLayout.removeView(gridView);
            gridView = null;
        }

        if (liveFilterView != null) {
            liveFilterView.onPause();
            LiveFilterLib.getInstance().release();
            cameraViewsLayout.removeView(liveFilterView);
            liveFilterView = null;
        }

        cameraViewsLayout.removeView(previewView);
        previewAttached = false;
    }

    /**
     * Layout params are replaced on every call, even when the preview is already attached, so a
     * mode change resizes it in place. In modes 3 and 4 it goes at index 1 above the mode's own
     * view at 0; in other modes it goes at index 0, centred and filling the layout.
     */
    private View attachPreviewView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int index = 0;

        if (previewView == null) {
            previewView = new CameraPreviewView(activity);
        }

        switch (cameraMode) {
            case 3: {
                index = 1;
                break;
            }
            case 4: {
                // 라이브 필터 모드에서는 프리뷰를 1x1 크기로 둔다
                params.width = 1;
                params.height = 1;
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                index = 1;
                break;
            }
            default: {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
            }
        }
        previewView.setLayoutParams(params);

        // Returning here keeps a second addView from running for a view that already has this
        // parent.
        if (previewAttached == true) {
            return previewView;
        }
        cameraViewsLayout.addView(previewView, index);
        previewAttached = true;

        return previewView;
    }

    public final CameraGridView getGridView() {
        return gridView;
    }

    public final CameraPreviewView getPreviewView() {
        return previewView;
    }

    public final LiveFilterRenderer getLiveFilterView() {
        return liveFilterView;
    }

    /**
     * The overlay copies the preview's width and height, or in mode 4 the live-filter renderer's
     * scaled size, so that it covers the same area; previewView must exist, and in mode 4
     * liveFilterView too, before this is called.
     */
    public final void addCameraGuideView() {
        ViewGroup.LayoutParams cameraPreviewParams = previewView.getLayoutParams();
        if (cameraMode == 4) {
            cameraPreviewParams = liveFilterView.getLayoutParams();
        }
        // Without layout params there is no size to copy, so only a debug message is logged and no
        // overlay is added.
        if (cameraPreviewParams == null) {
            Logger.debug(TAG, "addCameraPreviewGuideView mCameraGuideView = " + guideView + ", cameraPreviewParams = " + cameraPreviewParams);
            return;
        }

        RelativeLayout.LayoutParams params = null;
        // A new overlay is added with no index, so it becomes the last child of cameraViewsLayout
        // and is drawn on top; an existing one is only resized.
        if (guideView == null) {
            guideView = new GridOverlayView(activity);
            params = new RelativeLayout.LayoutParams(cameraPreviewParams.width, cameraPreviewParams.height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            cameraViewsLayout.addView(guideView);
        } else {
            params = (RelativeLayout.LayoutParams) guideView.getLayoutParams();
            params.width = cameraPreviewParams.width;
            params.height = cameraPreviewParams.height;
        }
        guideView.setLayoutParams(params);
        Logger.debug(TAG, "addCameraPreviewGuideView()");
    }

    /**
     * Removing the overlay and nulling the field lets the next addCameraGuideView create and add a
     * fresh one.
     */
    public final void removeCameraGuideView() {
        if (guideView != null) {
            cameraViewsLayout.removeView(guideView);
            guideView = null;
            Logger.debug(TAG, "removeCameraPreviewGuideView()");
        }
    }
}
