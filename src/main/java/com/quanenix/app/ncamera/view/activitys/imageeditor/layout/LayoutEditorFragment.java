/*
 * Hosts a layout editor that places the pictures passed in the activity intent under "image_list"
 * into a grid layout and saves the result. onCreateView inflates the header and LayoutView, picks
 * a style from the picture count, and links an EditorSurfaceView with a LayoutEditorController
 * before starting its render thread. A one-shot pre-draw listener then sizes the container and
 * editor and adds the editor to the view tree. The fragment registers itself as the editor's
 * listener: pause loads each URI into its child and dismisses dialog 2, and resume applies the
 * image recorded by replaceImage. The fragment's own lifecycle callbacks pause, resume and stop
 * the editor and release the controller.
 */
package com.quanenix.app.ncamera.view.activitys.imageeditor.layout;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evnotra.xji.ncamera.R;
import com.quanenix.app.ncamera.applogin.NLoginInfoActivity;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.layouteditor.EditorSurfaceView;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.layouteditor.LayoutEditorController;
import com.evnotra.xji.ncamera.view.common.widget.gridview.GridLifecycle;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.core.Action;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager.BaseFragmentActivity;
import com.evnotra.xji.ncamera.view.activitys.setting.MainSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class LayoutEditorFragment extends DiscardableFragment implements OnLayoutSelectedListener, GridLifecycle {
    RelativeLayout imageContainer;
    /**
     * Starts as the display width in onCreate and is replaced by the measured root width in the
     * pre-draw listener.
     */
    int screenWidth;
    private Action stickerCore;
    private RelativeLayout header;
    /**
     * Style type read from layoutView after the style is chosen by picture count, and later handed
     * to the editor as its grid resource id.
     */
    int layoutType;
    EditorSurfaceView layoutEditor;
    /**
     * Starts as the display height and is then set to the measured root height minus half the
     * layout view's height.
     */
    int screenHeight;
    private Button saveButton;
    private List<PictureInfoVO> pictures;
    LayoutView layoutView;
    /**
     * URIs in the intent's picture order; the list index equals the editor child index used by
     * pause, resume and replaceImage.
     */
    ArrayList<Uri> selectedUris;
    /**
     * Only 4 is ever assigned in this class; mode 4 shows the add-pick menu item and makes save
     * show the fill-all-photos alert.
     */
    private int layoutMode;
    private LayoutEditorController layoutEditorPresenter;
    private boolean alternateView;
    /**
     * Index of a child whose image was replaced but not yet shown; -1 means nothing is pending.
     */
    int pendingIndex;
    View rootView;

    public LayoutEditorFragment() {
        super();
        this.pictures = new ArrayList<PictureInfoVO>();
        this.layoutEditorPresenter = null;
        this.layoutMode = 4;
        this.pendingIndex = -1;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        this.screenWidth = display.getWidth();
        this.screenHeight = display.getHeight();
        this.stickerCore = null;
        if (this.getActivity() != null) {
            this.alternateView = this.getActivity().getIntent().getBooleanExtra("alternate_view", false);
            // Reads the intent list early; onCreateView reads it again, so the value used for the
            // style comes from the second read.
            this.selectedUris = this.loadImageUris();
        }
        else {
            this.alternateView = false;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("LayoutEditorFragmant", "onCreateView");
        this.rootView = inflater.inflate(R.layout.layout_layout_editor, null);
        this.header = (RelativeLayout) this.rootView.findViewById(R.id.image_editor_header);
        this.layoutView = (LayoutView) this.rootView.findViewById(R.id.image_editor_layoutview);
        this.layoutView.perform();
        if (this.getActivity() != null) {
            this.selectedUris = this.loadImageUris();
        }
        else {
            this.selectedUris = null;
        }

        if (this.selectedUris != null) {
            // The number of selected pictures decides which layout style is preselected.
            this.layoutView.setSelectedStyle(this.selectedUris.size());
        }

        this.layoutType = this.layoutView.getSelectedStyleType();
        this.imageContainer = (RelativeLayout) this.rootView.findViewById(R.id.image_editor_mainimage);
        this.imageContainer.setGravity(17);
        if (this.rootView != null) {
            if (this.getActivity() != null) {
                this.saveButton = (Button) this.getActivity().findViewById(R.id.image_editor_header_savebtn);
                this.saveButton.setEnabled(false);
                if (this.alternateView) {
                    this.saveButton.setBackgroundResource(R.drawable.btn_editor_ok);
                }
                else {
                    this.saveButton.setBackgroundResource(R.drawable.btn_editor_save);
                }

                // isLayoutReady only checks that layoutView is non-null, so the button ends up
                // enabled whenever the layout view was found in the inflated layout.
                if (this.isLayoutReady()) {
                    this.saveButton.setEnabled(true);
                }
                else {
                    this.saveButton.setEnabled(false);
                }
            }
        }

        // Picking another layout shows dialog 2 and swaps the editor's grid; pause dismisses that
        // dialog once the textures are reloaded.
        this.layoutView.setListener(new OnLayoutSelectedListener() {
            @Override
            public final void onLayoutSelected(int layoutId) {
                if (getActivity() != null) {
                    getActivity().showDialog(2);
                }

                layoutEditor.setGridResourceId(layoutId);
            }
        });
        this.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                // Removed first so the sizing below runs only on the first pre-draw pass.
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                screenWidth = rootView.getMeasuredWidth();
                // Integer division: a 1920 px root with a 300 px layout view gives 1920 - 150 =
                // 1770.
                screenHeight = rootView.getMeasuredHeight() - layoutView.getMeasuredHeight() / 2;
                if (getActivity() != null) {
                    getActivity().showDialog(2);
                }

                View root = rootView;
                Rect bounds = new Rect(0, 0, 3, 4);
                float width = (float) screenWidth;
                float height = (float) screenHeight;
                int containerWidth = Math.round(width);
                int containerHeight = Math.round(height);
                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
                containerParams.width = containerWidth;
                containerParams.height = containerHeight;
                imageContainer.setLayoutParams(containerParams);
                // Leaves a 40 dp margin on each axis between the container and the editor.
                int editorWidth = containerWidth - AppUtils.dipToPx(getResources(), 40f);
                int editorHeight = containerHeight - AppUtils.dipToPx(getResources(), 40f);
                // Keep the editor close to a 3:4 portrait ratio
                if (editorWidth != 0 && editorHeight != 0) {
                    float ratio = (float) editorHeight / editorWidth;
                    // Only ratios more than 0.05 away from 1.334 are corrected. For example, 1000
                    // x 1500 gives 1.5, so the height becomes (int)(1000 * 1.334) = 1334; 1000 x
                    // 1200 gives 1.2, so the width becomes (int)(1200 / 1.334) = 899.
                    if (Math.abs(ratio - 1.334f) > 0.05f) {
                        if (ratio > 1.334f) {
                            editorHeight = (int) (editorWidth * 1.334f);
                        }
                        else {
                            editorWidth = (int) (editorHeight / 1.334f);
                        }
                    }
                }

                bounds.right = editorWidth;
                bounds.bottom = editorHeight;
                // Left and top are 0, so the rect's width and height equal editorWidth and
                // editorHeight.
                RelativeLayout.LayoutParams editorParams = new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
                editorParams.addRule(13, 0);
                layoutEditor.setLayoutParams(editorParams);
                layoutEditor.setGridResourceId(layoutType);
                // layoutEditor is assigned further down in onCreateView, before the first pre-draw
                // pass can run. Returning false cancels this frame, so the next pass draws with
                // the editor in place.
                imageContainer.addView(layoutEditor);
                return false;
            }
        });
        // Controller and surface are given references to each other before the render thread
        // starts.
        this.layoutEditorPresenter = new LayoutEditorController(this.getActivity());
        this.layoutEditor = new EditorSurfaceView(this.getActivity());
        this.layoutEditorPresenter.setGridView(this.layoutEditor);
        this.layoutEditor.setController(this.layoutEditorPresenter);
        this.layoutEditor.setListener(this);
        this.layoutEditor.startRenderThread();
        int previousMode = this.layoutMode;
        this.layoutMode = 4;
        AnimationUtils.loadAnimation(this.getActivity(), R.anim.top_to_bottom_out);
        AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out);
        this.layoutView.setVisibility(View.VISIBLE);
        // LayoutView is assigned to an Action field and performed once more after the editor is
        // set up.
        this.stickerCore = this.layoutView;
        this.stickerCore.perform();
        return this.rootView;
    }

    private ArrayList<Uri> loadImageUris() {
        // The extra must be a list of PictureInfoVO; if it is absent, the for-each loop throws
        // NullPointerException.
        ArrayList pictureList = this.getActivity().getIntent().getParcelableArrayListExtra("image_list");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (PictureInfoVO picture : (ArrayList<PictureInfoVO>) pictureList) {
            uris.add(picture.getUri());
        }

        return uris;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    private boolean isLayoutReady() {
        return this.layoutView != null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // layoutEditor is null after onDestroyView, so resuming then does nothing to the editor.
        if (this.layoutEditor != null) {
            this.layoutEditor.resume();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.imageeditor_default_option, menu);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        MenuItem addPickItem = menu.findItem(R.id.menu_layout_add_pick);
        MenuItem logoutItem = menu.findItem(R.id.menu_logout);
        MenuItem loginItem = menu.findItem(R.id.menu_login);
        // Login and logout items are toggled by DataManager.isReady, so exactly one of the two is
        // visible.
        if (DataManager.isReady()) {
            logoutItem.setVisible(true);
            loginItem.setVisible(false);
        }
        else {
            logoutItem.setVisible(false);
            loginItem.setVisible(true);
        }

        switch (this.layoutMode) {
            case 4: {
                addPickItem.setVisible(true);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Each account and settings branch sends "hdk.cnt" followed by its own click key.
        switch (item.getItemId()) {
            case R.id.menu_setting: {
                this.startActivity(new Intent(this.getActivity(), MainSettingActivity.class));
                DataManager.getInstance().sendClick("hdk.cnt");
                DataManager.getInstance().sendClick("hdk.set");
                handled = true;
                break;
            }
            case R.id.menu_login: {
                // Requires the host activity to be a BaseFragmentActivity, otherwise this cast
                // throws ClassCastException.
                Controller controller = ((BaseFragmentActivity) this.getActivity()).getController();
                if (controller != null) {
                    controller.startLoginFlow(this.getActivity(), 600);
                }

                DataManager.getInstance().sendClick("hdk.cnt");
                DataManager.getInstance().sendClick("hdk.login");
                handled = true;
                break;
            }
            case R.id.menu_layout_add_pick: {
                Action action = this.stickerCore;
                handled = true;
                break;
            }
            case R.id.menu_logout: {
                // Logout opens NLoginInfoActivity for a result with request code 1 instead of
                // logging out here.
                this.startActivityForResult(new Intent(this.getActivity(), NLoginInfoActivity.class), 1);
                DataManager.getInstance().sendClick("hdk.cnt");
                DataManager.getInstance().sendClick("hdk.logout");
                handled = true;
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }

    @Override
    public final boolean save(String path) {
        boolean saved = false;
        if (!this.saveButton.isEnabled()) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Toast.makeText(getActivity(), R.string.no_need_to_save, Toast.LENGTH_SHORT).show();
                }
            });
        }
        else if (!this.isLayoutReady()) {
            if (this.layoutMode == 4) {
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.after_filling_all_photos_title)
                                .setMessage(R.string.after_filling_all_photos_message)
                                .setPositiveButton(R.string.image_editor_alert_ok, null).create();
                        if (dialog != null) {
                            dialog.show();
                        }
                        else {
                            Toast.makeText(getActivity(), R.string.no_need_to_save, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
        else if (!this.layoutEditorPresenter.saveLayoutImage(path)) {
            Toast.makeText(this.getActivity(), R.string.image_editor_save_failed, Toast.LENGTH_SHORT).show();
        }
        else {
            saved = true;
        }

        return saved;
    }

    /**
     * The styles hold two to six pictures.
     */
    @Override
    public final boolean isReady() {
        // Reads the intent list again on each call instead of using selectedUris, so it needs the
        // activity's intent to be available.
        return isAdded() && loadImageUris().size() <= 6;
    }

    @Override
    public final boolean isDiscardable() {
        // Always true, so TabPagerAdapter never blocks a tab switch because of this fragment and
        // treats it as discardable in setPrimaryItem.
        return true;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Stopping the editor and releasing the controller, then nulling both, lets onResume and
        // onPause skip them after the view is gone.
        this.pictures.clear();
        if (this.layoutEditor != null) {
            this.layoutEditor.stop();
            this.layoutEditor = null;
        }

        if (this.layoutEditorPresenter != null) {
            this.layoutEditorPresenter.release();
            this.layoutEditorPresenter = null;
        }
    }

    @Override
    public final void onPause() {
        // The editor is paused before the fragment's own onPause runs.
        if (this.layoutEditor != null) {
            this.layoutEditor.pause();
        }

        super.onPause();
    }

    @Override
    public final void discard() {
    }

    @Override
    public final void onPicturesAdded(List<PictureInfoVO> pictures) {
    }

    @Override
    public final void pause() {
        // Loads each selected URI into the editor child with the same index, starting at 0, from
        // the activity's list, which follows swaps and changes.
        this.selectedUris = this.loadImageUris();
        int index = 0;
        for (Uri uri : this.selectedUris) {
            this.layoutEditor.setTextureAtChild(index, uri);
            ++index;
        }

        // The Handler binds to the calling thread's Looper, so pause must run on a thread that has
        // one; dialog 2 is dismissed one second later if the fragment is still attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (getActivity() != null) {
                    getActivity().dismissDialog(2);
                }
            }
        }, 1000L);
    }

    @Override
    public final void resume() {
        // Clears the pending child's texture first; the runnable on the UI thread then sets the
        // new URI and resets pendingIndex to -1, so each replacement is applied once.
        this.layoutEditor.setTextureAtChild(this.pendingIndex, null);
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (pendingIndex >= 0) {
                    layoutEditor.setTextureAtChild(pendingIndex, selectedUris.get(pendingIndex));
                    pendingIndex = -1;
                }
            }
        });
    }

    @Override
    public final void onPicturesChanged(int position, List<PictureInfoVO> pictures) {
    }

    @Override
    public final void onLayoutSelected(int layoutId) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
            }
        });
    }

    /**
     * With three URIs, replaceImage(1, u) swaps out the second entry and replaceImage(3, u)
     * appends. An index above the size makes add throw IndexOutOfBoundsException. The change is
     * shown on the next resume.
     */
    public final void replaceImage(int index, Uri uri) {
        if (index < this.selectedUris.size()) {
            this.selectedUris.remove(index);
        }

        this.selectedUris.add(index, uri);
        this.pendingIndex = index;
    }
}
