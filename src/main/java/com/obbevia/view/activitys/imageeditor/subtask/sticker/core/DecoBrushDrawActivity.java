/*
 * Hosts a freehand drawing screen whose strokes go into a BrushView through a BrushController, and
 * returns the drawn bitmap as a stamp to the activity that started it. The controller reports back
 * through onEvent with integer codes. These codes refresh the thickness buttons, the undo, clear
 * and save enablement, the brush/eraser toggle and the sliding thickness bar. Style choice is
 * delegated to BrushFragmentTabsPager under request code 1, and its result feeds setBrushStyle.
 * Saving caches the bitmap in the application Controller under a generated id, writes that id and
 * the drawing bounds into the launching intent, and returns it with RESULT_OK.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.BrushEffect;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.BrushEffectType;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.BrushTapType;
import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.BrushView;
import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.PaintMode;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager.BrushFragmentTabsPager;

import java.util.Locale;

public class DecoBrushDrawActivity extends BaseActivity implements EventListener {
    /**
     * Static, so the last thickness index (1 to 6, starting at 4) outlives this activity and is
     * reapplied the next time the screen opens.
     */
    static int thickness = 4;
    /**
     * Sent to the style picker and read back from its reply; static so the value survives across
     * openings of this screen.
     */
    static BrushTapType brushTapType = BrushTapType.SIMPLE;
    BrushController brushController;
    BrushView brushView;
    Button brushButton;
    Button eraserButton;
    Button undoButton;
    Button clearButton;
    ImageView styleImage;
    Button saveButton;
    View thicknessBar;
    /**
     * Types of 1 are Animation.RELATIVE_TO_SELF, so the bar slides up from one full own height
     * below (Y from 1.0 to 0.0) with no horizontal movement.
     */
    Animation slideAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f);
    /**
     * Changes only in onEvent case 64, so onClickEraser and onClickBrush read the previous mode
     * before they call setPaintMode.
     */
    boolean eraserMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_deco_brush_main);
        this.brushView = (BrushView) findViewById(R.id.brush_view);
        // The listener is set before the mode and thickness calls, so any events raised by the
        // following setup reach onEvent.
        this.brushController = new BrushController(this, this.brushView);
        this.brushController.setListener(this);
        this.brushController.setMode(BrushMode.NORMAL);
        this.eraserButton = (Button) findViewById(R.id.image_editor_eraser_btn);
        this.brushButton = (Button) findViewById(R.id.image_editor_brush_btn);
        this.undoButton = (Button) findViewById(R.id.image_editor_undo_btn);
        this.clearButton = (Button) findViewById(R.id.image_editor_clear_btn);
        this.styleImage = (ImageView) findViewById(R.id.image_editor_current_style);
        // Undo starts enabled only if the controller already holds strokes; onEvent cases 32 and
        // 256 keep it in sync afterwards.
        this.undoButton.setEnabled(this.brushController.hasStrokes());
        this.thicknessBar = findViewById(R.id.image_editor_footer_thickness);
        this.saveButton = (Button) findViewById(R.id.image_editor_header_savebtn);
        this.slideAnimation.setDuration(300);
        this.thicknessBar.setAnimation(this.slideAnimation);
        this.styleImage.setImageResource(R.drawable.style_normal_01);
        // Starts with the brush button selected, matching eraserMode's initial false.
        setToolSelection(false);
        this.brushController.setThicknessIndex(thickness);
        // Sets clear and save enabled from whether the canvas has content yet.
        hideProgress();
        // Reuses the first entry of the style picker's shared recent list, if any, so the last
        // chosen style is active without opening the picker.
        if (BrushFragmentTabsPager.recentEffects != null && BrushFragmentTabsPager.recentEffects.size() > 0) {
            BrushEffect be = BrushFragmentTabsPager.recentEffects.get(0);
            if (be != null) {
                BrushEffectType type = be.effectType;
                String fileName = be.effectName;
                setBrushStyle(type, be, be.imageResId);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so onStart and the save handler read the extras of the newest
        // launch.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // The rectangle's right and bottom edges become the view's width and height; a missing
        // rect or a non-positive edge leaves -1, which is LayoutParams.MATCH_PARENT. For example a
        // rect of (0,0,720,960) sizes the view 720 by 960.
        Rect imageRect = (Rect) intent.getParcelableExtra("main_image_rect");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.brushView.getLayoutParams();
        int width = -1;
        int height = -1;
        if (imageRect != null) {
            if (imageRect.right > 0) {
                width = imageRect.right;
            }
            if (imageRect.bottom > 0) {
                height = imageRect.bottom;
            }
        }
        params.width = width;
        params.height = height;
        this.brushView.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        // Releases the drawing view before the activity is torn down.
        this.brushView.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // The tap type is read back on any result code, so a cancelled picker still
                // updates the stored value.
                brushTapType = (BrushTapType) data.getSerializableExtra("brushTapType");
                // -1 is RESULT_OK; only then is the chosen effect applied and the thickness bar
                // shown. An image id of 0 keeps the current style preview.
                if (resultCode == -1) {
                    BrushEffectType type = (BrushEffectType) data.getSerializableExtra("brushEffectType");
                    BrushEffect effect = (BrushEffect) data.getSerializableExtra("brushEffect");
                    String fileName = data.getStringExtra("mystamp");
                    setBrushStyle(type, effect, data.getIntExtra("brushEffectImageId", 0));
                    showThicknessBar();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Always switches the controller to paint mode, so picking a style also leaves eraser mode;
     * the preview image changes only for a non-zero resource id.
     */
    private void setBrushStyle(BrushEffectType type, BrushEffect effect, int resId) {
        this.brushController.setStyle(type, effect);
        this.brushController.setPaintMode(PaintMode.PAINT);
        if (resId != 0) {
            this.styleImage.setImageResource(resId);
        }
    }

    @Override
    public final void onEvent(int event, Object... extras) {
        boolean z = false;
        switch (event) {
            case 16:
                // The first extra, when present, is the new thickness index and is stored in the
                // static field; without it the current value is just redisplayed.
                if (extras != null && extras.length > 0) {
                    thickness = ((Integer) extras[0]).intValue();
                }
                // Builds the button id name with a two-digit index, e.g. 3 gives
                // image_editor_brush_size_03_btn, resolves it to an id, and selects only the child
                // of the button list whose id matches.
                String btnText = String.format(Locale.ROOT, "image_editor_brush_size_%02d_btn", new Object[]{Integer.valueOf(thickness)});
                int resId = getResources().getIdentifier(btnText, "id", getPackageName());
                LinearLayout thickncessBtns = (LinearLayout) findViewById(R.id.image_editor_thickness_btn_list);
                for (int i = 0; i < thickncessBtns.getChildCount(); i++) {
                    View v = thickncessBtns.getChildAt(i);
                    if (resId == v.getId()) {
                        v.setSelected(true);
                    } else {
                        v.setSelected(false);
                    }
                }
                return;
            case 32:
            case 256:
                // Both codes refresh undo from the controller's strokes and clear/save from the
                // canvas contents.
                this.undoButton.setEnabled(this.brushController.hasStrokes());
                hideProgress();
                return;
            case 64:
                // The first extra is the eraser flag; without extras it counts as false. The bar
                // slides in only when the mode actually changes, and the stored thickness is
                // reapplied to the controller.
                if (extras != null && extras.length > 0) {
                    z = ((Boolean) extras[0]).booleanValue();
                }
                this.brushController.setThicknessIndex(thickness);
                if (this.eraserMode != z) {
                    showThicknessBar();
                }
                this.eraserMode = z;
                setToolSelection(z);
                return;
            case 1024:
                // Hides the bar at once, without the slide animation.
                this.thicknessBar.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    private void setToolSelection(boolean eraserSelected) {
        // Exactly one of the brush and eraser buttons is selected at a time.
        this.brushButton.setSelected(!eraserSelected);
        this.eraserButton.setSelected(eraserSelected);
    }

    private void hideProgress() {
        // Skips the update while saveButton is still unassigned, as in early onCreate; otherwise
        // clear and save are enabled only when the canvas has content.
        if (this.saveButton != null) {
            this.clearButton.setEnabled(!isCanvasEmpty());
            this.saveButton.setEnabled(!isCanvasEmpty());
        }
    }

    private void showThicknessBar() {
        // 0 is View.VISIBLE; the slide runs only when the bar was hidden, so repeated calls do not
        // restart it.
        if (this.thicknessBar.getVisibility() != 0) {
            this.thicknessBar.startAnimation(this.slideAnimation);
            this.thicknessBar.setVisibility(View.VISIBLE);
        }
    }

    private void toggleThicknessBar() {
        // Shows the bar with its slide when hidden, hides it without animation when visible.
        if (this.thicknessBar.getVisibility() != 0) {
            showThicknessBar();
        } else {
            this.thicknessBar.setVisibility(View.GONE);
        }
    }

    public void onClickUndo(View v) {
        DataManager.getInstance().sendClick("dbr.undo");
        // Undo is only requested when the controller reports strokes.
        if (this.brushController.hasStrokes()) {
            this.brushController.undo();
        }
    }

    public void onClickClear(View v) {
        DataManager.getInstance().sendClick("dbr.clearall");
        this.brushController.clearBrush();
        // Refreshes clear and save right after clearing.
        hideProgress();
    }

    public void onClickStyle(View v) {
        DataManager.getInstance().sendClick("dbr.style");
        // Request code 1 routes the picker's reply to onActivityResult; the current tap type is
        // sent along with it.
        Intent i = new Intent(this, BrushFragmentTabsPager.class);
        i.putExtra("brushTapType", brushTapType);
        startActivityForResult(i, 1);
    }

    public void onChangeThickness(View v) {
        DataManager.getInstance().sendClick("dbr.ekind");
        // Maps the six size buttons to indexes 1 to 6; any other view keeps the current index. The
        // static thickness itself changes only when onEvent case 16 reports it.
        int newthickness = thickness;
        switch (v.getId()) {
            case R.id.image_editor_brush_size_01_btn:
                newthickness = 1;
                break;
            case R.id.image_editor_brush_size_02_btn:
                newthickness = 2;
                break;
            case R.id.image_editor_brush_size_03_btn:
                newthickness = 3;
                break;
            case R.id.image_editor_brush_size_04_btn:
                newthickness = 4;
                break;
            case R.id.image_editor_brush_size_05_btn:
                newthickness = 5;
                break;
            case R.id.image_editor_brush_size_06_btn:
                newthickness = 6;
                break;
        }
        this.brushController.setThicknessIndex(newthickness);
    }

    public void onClickEraser(View v) {
        DataManager.getInstance().sendClick("dbr.erase");
        // Coming from brush mode the bar is shown; tapping eraser again while already erasing
        // toggles it instead.
        if (!this.eraserMode) {
            showThicknessBar();
        } else {
            toggleThicknessBar();
        }
        this.brushController.setPaintMode(PaintMode.ERASER);
    }

    public void onClickBrush(View v) {
        DataManager.getInstance().sendClick("dbr.list");
        // Coming from eraser mode the bar is shown; tapping brush again while already painting
        // toggles it instead.
        if (this.eraserMode) {
            showThicknessBar();
        } else {
            toggleThicknessBar();
        }
        this.brushController.setPaintMode(PaintMode.PAINT);
    }

    public void onClickHandler(View v) {
        switch (v.getId()) {
            case R.id.image_editor_header_savebtn:
                String id = null;
                // A null or recycled bitmap leaves id null, and the activity then returns
                // RESULT_CANCELED (0) without extras.
                Bitmap bmp = this.brushView.getBitmap();
                if (!(bmp == null || bmp.isRecycled())) {
                    // The id joins the bitmap's hash code and the current time in milliseconds, as
                    // brush_<hash>_<millis>, and is the key under which the bitmap is cached and
                    // returned.
                    id = "brush_" + bmp.hashCode() + "_" + System.currentTimeMillis();
                }
                if (id == null) {
                    setResult(0);
                    finish();
                    return;
                }
                Intent i = getIntent();
                if (!(i == null || id == null)) {
                    // Bounds give the drawn area's size and its left/top offset; the stamp scale
                    // is fixed at 1.0.
                    Rect r = this.brushView.getBounds();
                    i.putExtra("bitmapUri", id);
                    i.putExtra("stampScale", 1.0f);
                    i.putExtra("bitmapWidth", r.width());
                    i.putExtra("bitmapHeight", r.height());
                    i.putExtra("bitmapLeft", r.left);
                    i.putExtra("bitmapTop", r.top);
                }
                ((Controller) getApplicationContext()).cacheStampBitmap(id, bmp);
                // The bitmap was cached under the same id just above, which needs the application
                // context to be a Controller; the launching intent, now carrying the extras, is
                // returned with RESULT_OK (-1).
                setResult(-1, i);
                DataManager.getInstance().sendClick("dbr.add");
                finish();
                return;
            default:
                return;
        }
    }

    private boolean isCanvasEmpty() {
        Bitmap bmp = this.brushView.getBitmap();
        Rect r = this.brushView.getBounds();
        // Empty when bounds or bitmap are missing, the bounds have no area, or the bitmap has no
        // size; a 1 by 1 region in a 500 by 500 bitmap already counts as content.
        return r == null || bmp == null || r.isEmpty() || bmp.getWidth() <= 0 || bmp.getHeight() <= 0 || (r.width() == 0 && r.height() == 0);
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when nothing is drawn; otherwise asks for confirmation through dialog 1.
        if (isCanvasEmpty()) {
            super.onBackPressed();
            return;
        }
        showDialog(1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1:
                // The positive button finishes without setting a result, so the caller receives
                // RESULT_CANCELED; the negative button only dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.dialog_deco_cancel_brush);
                builder.setPositiveButton(R.string.dialog_deco_cancel_brush_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dlg, int buttonId) {
                        DecoBrushDrawActivity.this.finish();
                    }
                });
                builder.setNegativeButton(R.string.dialog_deco_cancel_brush_negative, null);
                dialog = builder.create();
                break;
            default:
                // Other ids fall back to the framework default.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
}
