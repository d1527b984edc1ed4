/*
 * Manages stickers (stamps) over the source image in the editor: it adds, selects, drags, deletes,
 * clears and undoes them, and restores or snapshots them as StampInfo lists. Setup waits for the
 * main view's first pre-draw, which fills in the activity, views, handle and gesture objects, and
 * most methods need that to have run. Touches on the sticker layer go through onTouch to the
 * GestureDetector and GestureHandler, while a single-finger drag of a long-pressed stamp is
 * handled here. Each change pushes an UndoAction that undo pops, and each deletion runs a 400 ms
 * animation whose end calls deleteStamp. After adds, transforms and deletes, the visible stamps
 * are written to EditorState and the activity's save button is refreshed.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.error.AppErrorLog;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;
import com.obbevia.view.activitys.imageeditor.EditorState;
import com.obbevia.view.activitys.imageeditor.SourceFragment;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.MatrixSnapshot;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.model.StickerItem;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.AddAction;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.BatchDeleteAction;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.DeleteAction;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.Stamp;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampBuilder;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampInfo;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampSnapshot;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.TransformAction;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.UndoAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Stack;
import java.util.Vector;

public final class StickerManager implements View.OnTouchListener {
    /**
     * Set during pre-draw setup; bindViews, sizeFromDisplay and the EditorState updates read it.
     */
    Activity activity;
    int displayWidth;
    float density;
    /**
     * Scale and rotation given to each new stamp in addStamp. setup resets them to 0, and
     * syncWithLast copies them from the most recently committed stamp.
     */
    private float baseScaleX;
    private float baseScaleY;
    private float baseRotation;
    StickerItem stickerItem;
    ToolType toolType;
    ViewGroup stickerLayer;
    Stamp selectedStamp;
    /**
     * Most recently committed stamp, compared in syncWithLast; setup clears it.
     */
    private Stamp lastAdded;
    boolean multiTouch;

    /**
     * Tracks whether the delete button is shown pressed during a drag, so moveStamp calls
     * setPressed only when the stamp crosses the bottom of the content view.
     */
    private boolean handlePressed;
    SourceFragment sourceFragment;

    /**
     * Stamp state from before the current gesture. saveSnapshot takes it once per gesture, and
     * finishTransform turns it into a TransformAction.
     */
    StampSnapshot pendingSnapshot;

    /**
     * Ordered front first: selectStamp and both hit tests move a stamp to index 0, and findStampAt
     * checks from index 0, so the selected stamp wins overlapping touches. deleteStamp hides a
     * stamp without removing it from this list, so other methods filter on visible.
     */
    public ArrayList<Stamp> stamps;
    private Stack<UndoAction> undoStack;

    Callback callback;

    Point touchPoint;
    /**
     * Point of the previous accepted touch event; a single-finger drag moves by the difference
     * between it and touchPoint.
     */
    Point lastTouchPoint;
    Point anchorPoint;
    private Point deleteOffset;
    ImageButton clearAllButton;
    ImageButton undoButton;
    ImageButton deleteButton;
    StampHandle stampHandle;
    GestureHandler gestureHandler;
    GestureDetector gestureDetector;

    float scale;

    TouchState touchState;
    private Matrix matrix;
    volatile boolean busy;
    public volatile boolean enabled;
    public boolean silent;
    private boolean continuousAdd;
    /**
     * Stamps whose delete animation has started and not yet ended. It stops animateDelete from
     * starting twice and stops selectNextAvailable from picking them.
     */
    Vector<Stamp> deleting;
    private ArrayList<Integer> pendingIds;

    // /////////////////////////////////////////////////////////////////////////
    // 공용 메소드

    /**
     * StickerManager 생성자
     *
     * @param main
     *            preDraw 대기할 메인 레이아웃
     * @param callback
     *            콜백
     * @param manager
     *            FragmentManager
     */
    // Constructor
    public StickerManager(final View main, final Callback callback, final FragmentManager manager) {
        // Collections and points are created here so the manager can be used before the view
        // hierarchy is ready; views and gesture objects come later from PreDrawInitializer.
        stamps = new ArrayList<Stamp>();
        undoStack = new Stack<UndoAction>();

        touchPoint = new Point();
        lastTouchPoint = new Point();
        anchorPoint = new Point();
        deleteOffset = new Point();

        scale = 1.0f;

        touchState = TouchState.NONE;
        matrix = new Matrix();

        busy = false;
        enabled = false;

        deleting = new Vector<Stamp>();
        pendingIds = new ArrayList<Integer>();

        // With no main view, no pre-draw setup is registered, so activity, stickerLayer, buttons,
        // stampHandle and the gesture objects stay null.
        if (main == null) {
            return;
        }
        main.getViewTreeObserver().addOnPreDrawListener(
                new PreDrawInitializer(this, main, callback, manager)
        );
    }

    /**
     * 스티커 레이어와 버튼들을 찾아 초기 상태로 설정한다.
     */
    final void bindViews(final View main, final FragmentManager manager) {
        // The layer is looked up in the main view but the buttons in the whole activity, so
        // activity must already be set.
        this.stickerLayer = (ViewGroup) main.findViewById(R.id.deco_main_layout);
        this.sourceFragment = (SourceFragment) manager.findFragmentByTag("sticker_src_fragment");
        this.clearAllButton = (ImageButton) this.activity.findViewById(R.id.deco_clearall_btn);
        this.undoButton = (ImageButton) this.activity.findViewById(R.id.deco_undo_btn);
        this.deleteButton = (ImageButton) this.activity.findViewById(R.id.deco_delete_btn);

        // Buttons start disabled; commitStamp, selectStamp and pushUndo enable them as stamps and
        // undo entries appear.
        if (this.clearAllButton != null) {
            this.clearAllButton.setEnabled(false);
        }
        if (this.undoButton != null) {
            this.undoButton.setEnabled(false);
        }
        if (this.deleteButton != null) {
            this.deleteButton.setEnabled(false);
        }
    }

    /**
     * busy 플래그를 false로 설정한다.
     */
    public final void clearBusy() {
        this.busy = false;
    }

    /**
     * StickerManager 의 enabled 플래그 설정
     *
     * @param enabled
     *            설정할 enabled 값
     */
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * StickerManager 의 enabled 플래그 반환
     *
     * @return
     *            현재 enabled 값
     */
    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * With continuous add on, a tap on empty space adds the current sticker there again.
     */
    public final boolean isContinuousAdd() {
        return this.continuousAdd;
    }

    public final void setContinuousAdd(final boolean continuousAdd) {
        this.continuousAdd = continuousAdd;
    }

    /**
     * Redraws the sticker layer.
     */
    public final void refresh() {
        if (this.stickerLayer != null) {
            this.stickerLayer.invalidate();
        }
    }

    /**
     * 스티커를 추가할때 어떤 스티커(StickerItem) 이고 어떤 종류(ToolType) 인지를 미리 설정한다.
     *
     * @param item
     *            새로 추가할 스탬프
     * @param toolType
     *            넣고자 하는 스티커의 종류
     */

    public final void setup(final StickerItem item, final ToolType toolType) {
        this.stickerItem = item;
        this.toolType = toolType;
        // Until the next stamp is committed and synced, addStamp passes these zero values to the
        // builder.
        this.baseScaleX = 0.0f;
        this.baseScaleY = 0.0f;
        this.baseRotation = 0.0f;
        this.lastAdded = null;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // A touch is ignored and false returned unless a source image is loaded. With an image, it
        // is handled when it lies within the content view's size, when a move, second-finger or
        // long-press gesture is already running, or when it lands on a stamp.
        boolean decidePreventEvent = true;
        boolean consumed = false;
        Logger.debug("StampDecoManager", "deco onTouch x: " + event.getX() + " y: " + event.getY());

        this.touchPoint.set((int) event.getX(), (int) event.getY());

        // The rect runs from (0,0) to the content view's width and height, so a 720x960 content
        // view accepts x from 0 to 719 and y from 0 to 959.
        Rect viewRect = new Rect();
        if (this.sourceFragment != null && this.sourceFragment.getImage() != null) {
            new RectF(0.0f, 0.0f, this.sourceFragment.getContentView().getWidth(),
                    this.sourceFragment.getContentView().getHeight()).roundOut(viewRect);
            if (viewRect.contains(this.touchPoint.x, this.touchPoint.y)) {
                decidePreventEvent = false;
            } else if (this.touchState != TouchState.MOVE && this.touchState != TouchState.POINTERDOWN
                    && this.touchState != TouchState.LONGDOWN) {
                // 영역 밖이라도 스탬프 위를 터치했으면 처리한다
                if (this.findStampAt(this.touchPoint) != null) {
                    // findStampAt also moves the hit stamp to the front of stamps, even though it
                    // is used here only as a test.
                    decidePreventEvent = false;
                }
            } else {
                decidePreventEvent = false;
            }
        }

        if (decidePreventEvent) {
            Logger.debug("StampDecoManager", "deco onTouch decidePreventEvent");
            return consumed;
        }

        // The gesture detector sees each accepted event before the action switch below, and its
        // result is what onTouch returns.
        consumed = this.gestureDetector.onTouchEvent(event);

        // check mode
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN://메인 레이아웃에서 터치 시작
                break;
            case MotionEvent.ACTION_UP://마지막 남은 손가락의 터치 종료
            case MotionEvent.ACTION_CANCEL://터치 취소
                this.gestureHandler.onTouchEnd();
                break;
            case MotionEvent.ACTION_POINTER_DOWN://추가 손가락의 터치 시작
                this.gestureHandler.onPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP://추가 손가락의 터치 종료
                this.gestureHandler.onPointerUp();
                break;
            case MotionEvent.ACTION_MOVE:
                if (multiTouch) {
                    //다중터치의 이동은 GestureHandler가 처리한다.
                    gestureHandler.onMultiTouchMove(event);

                } else {
                    //아래는 단일터치의 경우인데,
                    if (touchState == TouchState.LONGDOWN) {//LONGDOWN은 첫터치가 단일터치에 속함
                        // Only the first move of a gesture stores a snapshot, because later calls
                        // find pendingSnapshot already set.
                        saveSnapshot(selectedStamp);

                        if (stampHandle.isPressed()) {
                            stampHandle.resizeStampTo(this, selectedStamp, touchPoint);
                        } else {
                            // The delta is taken from the previous accepted event: a last point of
                            // (100,90) and a current point of (120,80) give (20,-10).
                            Point delta = new Point(touchPoint.x - lastTouchPoint.x,
                                    touchPoint.y - lastTouchPoint.y);
                            moveStamp(selectedStamp, delta);
                        }
                    }
                }

                break;
        }

        // Updated only for accepted events, since rejected ones return earlier.
        lastTouchPoint.set(touchPoint.x, touchPoint.y);

        return consumed;
    }

    /**
     * Keeps the first snapshot of a gesture, and pendingSnapshot is cleared only by
     * finishTransform, so one TransformAction covers the whole drag. Nothing is stored while no
     * stamp is selected.
     */
    final void saveSnapshot(Stamp stamp) {
        if (selectedStamp != null) {
            if (pendingSnapshot == null) {
                pendingSnapshot = stamp.snapshot();
            }
        }
    }

    /**
     * 진행 중이던 변형을 되돌리기 스택에 기록하고, 스탬프가 영역 아래로 옮겨졌으면 삭제한다.
     */
    final void finishTransform() {
        if (this.pendingSnapshot != null && this.selectedStamp != null) {
            // The rotation summed over the gesture goes into the snapshot, then the stamp's angle
            // counters are zeroed so the next gesture starts from 0.
            this.pendingSnapshot.pendingDelta = this.selectedStamp.angleAccum;
            this.pushUndo(new TransformAction(this.pendingSnapshot));
            this.pendingSnapshot = null;
            this.selectedStamp.angleAccum = 0.0f;
            this.selectedStamp.prevAngle = 0.0f;

            // A stamp dropped below the content view is deleted with keepEmpty true, and the next
            // visible stamp that is not being deleted is selected.
            if (this.isBelowView(this.selectedStamp.position)) {
                this.animateDelete(this.selectedStamp, true, false);
                this.selectNextAvailable();
            }

            // This is the same EditorState and save-button refresh done after adds and deletes, so
            // the saved state follows each finished transform.
            if (null != this.activity && this.activity instanceof ImageEditorActivity) {
                EditorState editorState = EditorState.getInstance();
                if (null != editorState) {
                    editorState.stickers = this.snapshotStamps();
                }
                ((ImageEditorActivity)this.activity).updateSaveButton();
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // 스탬프 핸들링 관련 메소드

    private boolean isBelowView(final Point point) {
        // True only when a content view exists and the point's y is greater than that view's
        // bottom edge; x is not checked. With a bottom of 960, y 961 counts as below and y 960
        // does not.
        Rect bRect = new Rect();
        boolean bView = false;

        bRect.left = 0;
        bRect.top = 0;

        if (this.sourceFragment != null && this.sourceFragment.getContentView() != null) {
            bRect.right = this.sourceFragment.getContentView().getWidth();
            bRect.bottom = this.sourceFragment.getContentView().getBottom();

            if (bRect.bottom < point.y) {
                bView = true;
            }
        }

        return bView;
    }

    /**
     * 두 손가락 사이의 거리를 구한다.
     */
    static float spacing(final MotionEvent event) {
        // Distance between the first two pointers, so the event needs at least two. Pointers at
        // (0,0) and (3,4) give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 두 손가락의 중간 좌표를 구한다.
     */
    static Point midPoint(final MotionEvent event) {
        // Coordinates are summed, truncated, then halved with integer division: x values 101.6 and
        // 200.2 sum to 301.8, truncate to 301 and give 150.
        int x = (int) (event.getX(0) + event.getX(1));
        int y = (int) (event.getY(0) + event.getY(1));
        return new Point(x / 2, y / 2);
    }

    /**
     * 스탬프를 추가한다.
     *
     * @param toolType
     *            추가할 스티커의 종류
     * @param preTouchPoint
     *            기준 좌표
     */
    public final void addStamp(final ToolType toolType, final Point preTouchPoint) {

        // A point below the content view, or no chosen sticker, adds nothing.
        if (this.isBelowView(preTouchPoint) == true || this.stickerItem == null) {
            Logger.debug("StampDecoManager", "deco addStamp null");
            return;
        }
        // stampHandle exists only after pre-draw setup, so a call made before it returns without
        // adding.
        if (this.stampHandle == null) {
            AppErrorLog.error("StampDecoManager", "oneFingerTransformer is null");
            return;
        }

        // The new stamp takes the base scale and rotation (zero right after setup), the display
        // density and the current matrix.
        StampBuilder builder = new StampBuilder(
                this.stickerLayer,
                this.stampHandle.handler,
                toolType,
                preTouchPoint
        );
        Stamp stamp = builder
                .setItem(this.stickerItem)
                .setScaleX(this.baseScaleX)
                .setScaleY(this.baseScaleY)
                .setRotation(this.baseRotation)
                .setDensity(this.density)
                .setMatrix(this.matrix)
                .build();
        this.commitStamp(stamp);
    }

    /**
     * Shared by addStamp and restoreStamps. Each committed stamp gets its own AddAction, becomes
     * selected (so it sits at index 0 of stamps), turns on clear-all and delete, and becomes
     * lastAdded.
     */
    private void commitStamp(final Stamp stamp) {
        this.pushUndo(new AddAction(stamp, this.stamps));
        this.selectStamp(stamp);
        this.clearAllButton.setEnabled(true);
        this.deleteButton.setEnabled(true);
        this.lastAdded = stamp;

        if (null != this.activity && this.activity instanceof ImageEditorActivity) {
            EditorState editorState = EditorState.getInstance();
            if (null != editorState) {
                editorState.stickers = this.snapshotStamps();
            }
            ((ImageEditorActivity)this.activity).updateSaveButton();
        }
    }

    /**
     * Does nothing for null. After translating, the delete button's pressed look follows whether
     * the stamp's position lies below the content view, and it changes only on crossings.
     */
    void moveStamp(final Stamp item, final Point delta) {
        if (item == null) {
            return;
        }
        item.translate(delta);
        if (this.handlePressed == false && this.isBelowView(item.position)) {
            this.deleteButton.setPressed(true);
            this.handlePressed = true;
        } else if (this.handlePressed && this.isBelowView(item.position) == false) {
            this.deleteButton.setPressed(false);
            this.handlePressed = false;
        }
    }

    /**
     * 최종 업데이트를 받는다.
     *
     * @param stamp
     *            the StampItem to sync with
     */
    public final void syncWithLast(final Stamp stamp) {
        // Only the most recently committed stamp updates the bases, so changes to older stamps do
        // not affect later adds.
        if (stamp.isSameAs(this.lastAdded)) {
            this.baseRotation = stamp.rotation;
            this.baseScaleX = stamp.zoomX;
            this.baseScaleY = stamp.zoomY;
        }
    }

    /**
     * The click is reported even when the selection does not change, and re-selecting the same
     * stamp changes nothing else. Null clears the selection and disables delete. A stamp runs the
     * callback unless silent, is marked selected and is moved to the front.
     */
    public final void selectStamp(final Stamp stamp) {
        DataManager.getInstance().sendClick("din.object");
        if (stamp != this.selectedStamp) {
            // 현재 선택된 스탬프의 선택 해제
            if (this.selectedStamp != null) {
                this.selectedStamp.setSelected(false);
                this.selectedStamp = null;
            }

            if (stamp == null) {
                this.deleteButton.setEnabled(false);
            } else {
                if (!this.silent) {
                    this.callback.run();
                }
                this.selectedStamp = stamp;
                this.selectedStamp.setSelected(true);
                this.deleteButton.setEnabled(true);
                // Removing and then inserting at 0 keeps a single copy while moving the stamp to
                // the front; a stamp not yet in the list is simply added.
                this.stamps.remove(this.selectedStamp);
                this.stamps.add(0, this.selectedStamp);
            }
        }
    }

    /**
     * Returns the first stamp from the front that contains the point, or null, and moves a hit
     * stamp to index 0. The loop breaks right after changing the list, so the iterator is not used
     * after the change.
     */
    Stamp findStampAt(final Point point) {
        Stamp result = null;
        ListIterator<Stamp> iterator = this.stamps.listIterator();

        while (iterator.hasNext()) {
            Stamp item = iterator.next();

            if (item.contains(point)) {
                this.stamps.remove(item);
                this.stamps.add(0, item);
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * 목록의 끝에서부터 좌표에 닿는 스탬프를 찾아 맨 앞으로 옮긴다.
     */
    Stamp findStampAtFromEnd(final Point point) {
        // Starting the iterator at size makes hasPrevious and previous walk from the last stamp
        // back to index 0. Returning right after the change keeps the iterator from being used
        // again.
        ListIterator<Stamp> iterator = this.stamps.listIterator(this.stamps.size());

        while (iterator.hasPrevious()) {
            Stamp item = iterator.previous();

            if (item.contains(point)) {
                this.stamps.remove(item);
                this.stamps.add(0, item);
                return item;
            }
        }

        return null;
    }

    // /////////////////////////////////////////////////////////////////////////
    // 스탬프 관련 Control 메소드

    /**
     * 마지막 작업을 취소한다.
     */
    public final void undo() {
        // The marks on stamps being deleted are cleared even when the stack is empty. When there
        // are entries, the selection is dropped before the top action is applied.
        this.deleting.clear();

        if (this.undoStack.empty() == false) {
            this.selectStamp(null);

            UndoAction action = this.undoStack.pop();

            if (action != null) {
                action.apply();

                // After a batch action is applied, the stack is searched over indices from the top
                // down to 1 for an action whose getStamp is the same stamp. The first one found is
                // removed and applied too.
                if (action.isBatch()) {
                    if (this.undoStack.isEmpty() == false) {
                        Stamp item = action.getStamp();
                        for (int i = this.undoStack.size() - 1; i > 0; i--) {
                            UndoAction lookFor = this.undoStack.get(i);

                            if (lookFor.getStamp() == item) {
                                this.undoStack.remove(lookFor);
                                lookFor.apply();
                                break;
                            }
                        }
                    }
                }

                // Undo is disabled once the stack is empty; pushUndo turns it back on.
                if (this.undoStack.isEmpty()) {
                    this.undoButton.setEnabled(false);
                }

                // Clear-all is enabled exactly when at least one visible stamp remains after the
                // undo.
                Iterator<Stamp> iterator = this.stamps.iterator();
                boolean empty = true;

                while (iterator.hasNext()) {
                    Stamp item = iterator.next();

                    if (item.visible) {
                        empty = false;
                        break;
                    }
                }

                // Clear-all stays enabled only while some stamp is visible.
                if (empty) {
                    this.clearAllButton.setEnabled(false);
                } else {
                    this.clearAllButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Clears all stamps.
     */
    public final void clearAll() {
        // Each visible stamp is finished and starts a batch delete animation. Batch mode makes
        // deleteStamp skip its own DeleteAction, so the single BatchDeleteAction holding the
        // collected list is the undo entry. With nothing visible, an action with an empty list is
        // still pushed.
        this.selectStamp(null);
        ArrayList<Stamp> list = new ArrayList<Stamp>();
        ListIterator<Stamp> iterator = this.stamps.listIterator();

        while (iterator.hasNext()) {
            Stamp item = iterator.next();

            if (item.visible) {
                item.finish();
                this.animateDelete(item, false, true);
                list.add(item);
            }
        }

        this.pushUndo(new BatchDeleteAction(this.stamps, list));
        this.clearAllButton.setEnabled(false);
    }

    /**
     * 현재 선택된 스탬프를 제거한다.
     */
    public final void deleteCurrent() {
        // Deletion is animated with keepEmpty false and batch false, so deleteStamp will push a
        // DeleteAction. The next available stamp is selected at once, before the animation ends.
        if (this.selectedStamp != null) {
            this.selectedStamp.finish();
            this.animateDelete(this.selectedStamp, false, false);
            this.selectNextAvailable();
        }
    }

    /**
     * Selects the frontmost visible stamp that is neither the current one nor being deleted. If
     * there is none, clear-all is disabled and the selection is cleared.
     */
    final void selectNextAvailable() {
        ListIterator<Stamp> iterator = this.stamps.listIterator();

        while (iterator.hasNext()) {
            Stamp item = iterator.next();

            if (item.visible && item != this.selectedStamp && this.deleting.contains(item) == false) {
                this.selectStamp(item);
                return;
            }
        }

        this.clearAllButton.setEnabled(false);
        this.selectStamp(null);
    }

    /**
     * Called from DeleteAnimationEndTask when the animation ends. A null stamp falls back to the
     * selection, and with neither it returns. The stamp is hidden and unmarked but stays in
     * stamps.
     */
    final void deleteStamp(final Stamp givenStamp, final boolean keepEmpty, final boolean batch) {
        Stamp stamp = givenStamp;
        if (givenStamp == null) {
            if (this.selectedStamp != null) {
                stamp = this.selectedStamp;
            } else {
                return;
            }
        }

        stamp.hide();
        this.deleting.remove(stamp);

        // The undo entry and EditorState update happen only when stamps is not empty or keepEmpty
        // is true. Batch deletes disable clear-all instead of pushing a DeleteAction, because
        // clearAll already pushed one batch entry.
        if (this.stamps.isEmpty() == false || keepEmpty) {
            if (batch) {
                this.clearAllButton.setEnabled(false);
            } else {
                this.pushUndo(new DeleteAction(stamp, this.stamps, keepEmpty));
            }

            if (null != this.activity && this.activity instanceof ImageEditorActivity) {
                EditorState editorState = EditorState.getInstance();
                if (null != editorState) {
                    editorState.stickers = this.snapshotStamps();
                }
                ((ImageEditorActivity)this.activity).updateSaveButton();
            }
        }
    }

    /**
     * The undo button is enabled only on the step from an empty stack to a non-empty one; while
     * entries remain it is left as is.
     */
    private void pushUndo(final UndoAction action) {
        boolean activate = this.undoStack.isEmpty();
        this.undoStack.push(action);
        if (activate) {
            this.undoButton.setEnabled(true);
        }
    }

    /**
     * 삭제 애니메이션을 시작한다. 애니메이션이 끝나면 스탬프가 제거된다.
     */
    final void animateDelete(final Stamp stamp, final boolean keepEmpty, final boolean batch) {
        // The deleting set makes a second call for the same stamp a no-op until its animation
        // ends.
        if (stamp != null && this.deleting.contains(stamp) == false) {
            this.deleting.add(stamp);
            stamp.setSelected(false);

            // Scaling from full size to zero uses the four-argument constructor's default pivot,
            // the stamp's top-left corner. It is combined with a translation by deleteOffset over
            // 400 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, this.deleteOffset.x,
                    0.0f, this.deleteOffset.y);
            Logger.debug("StampDecoManager",
                    "deco deleteAni x: " + this.deleteOffset.x + " y: " + this.deleteOffset.y);

            AnimationSet set = new AnimationSet(true);
            set.addAnimation(scaleAnimation);
            set.addAnimation(translateAnimation);
            set.setDuration(400L);
            set.setFillEnabled(true);
            // The listener posts DeleteAnimationEndTask, which calls deleteStamp with these same
            // keepEmpty and batch flags.
            set.setAnimationListener(new StampAnimationListener(this, stamp, keepEmpty, batch));
            stamp.startAnimation(set);
        }
    }

    // Util function
    /**
     * 화면 사이즈를 세팅한다.
     */
    final void sizeFromDisplay() {
        // Density is the display width over 480, floored at 1: a width of 1080 gives 2.25, and a
        // width of 480 or less gives 1.0.
        this.displayWidth = this.activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        this.density = this.displayWidth;
        if (this.displayWidth <= 480) {
            this.density = 1.0F;
        } else {
            this.density /= 480.0F;
        }
    }

    /**
     * Bundle에 저장된 스탬프 정보(StampInfo)를 넘겨 받아 복구한다.
     *
     * @param oData the Data to Sync
     */
    public final void restoreFromBundle(final Bundle oData) {
        // Expects an ArrayList of StampInfo under the key "paramCurrentStamp".
        ArrayList<StampInfo> stamps = (ArrayList<StampInfo>) oData.getSerializable("paramCurrentStamp");

        this.restoreStamps(stamps);
    }

    /**
     * 인자로 전달되는 스탬프 정보를 현재 행렬 기준으로 변환하여 복구한다.
     *
     * @param stamps
     *            the item to restore
     */
    public final void restoreStamps(final ArrayList<StampInfo> stamps) {
        // Each entry is moved from the matrix it was saved under to the current matrix, then
        // rebuilt and committed, so each restored stamp gets its own AddAction; null entries are
        // skipped. Entries of the given list are changed in place. Needs pre-draw setup, since
        // stampHandle and stickerLayer are used.
        for (StampInfo stickerInfo : stamps) {
            if (stickerInfo == null) {
                continue;
            }

            // The inverse undoes the saved matrix and then applies the current one, so destArr
            // becomes the saved centre in current coordinates.
            Matrix prev = stickerInfo.matrix.toMatrix();
            Matrix inverse = new Matrix();
            prev.invert(inverse);
            inverse.postConcat(this.matrix);

            float[] originArr = new float[2];
            float[] destArr = new float[2];
            originArr[0] = stickerInfo.x;
            originArr[1] = stickerInfo.y;

            inverse.mapPoints(destArr, originArr);

            // The local transform is built in saved coordinates: move the item's top-left to the
            // centre, rotate about the centre, apply only the sign of each scale, then map through
            // the conversion matrix.
            Matrix currentChange = new Matrix();
            currentChange.postTranslate(
                    stickerInfo.x - stickerInfo.item.width / 2,
                    stickerInfo.y - stickerInfo.item.height / 2
            );
            currentChange.postRotate(stickerInfo.rotation,
                    stickerInfo.x,
                    stickerInfo.y
            );
            currentChange.postScale(
                    //Keeps directional information
                    Math.signum(stickerInfo.scaleX),
                    Math.signum(stickerInfo.scaleY),
                    stickerInfo.x,
                    stickerInfo.y
            );
            currentChange.postConcat(inverse);

            float[] matrixData = new float[9];
            currentChange.getValues(matrixData);

            // Adding 0.5 before the int cast rounds positive values to the nearest whole number:
            // 12.6 becomes 13 and 12.4 becomes 12.
            stickerInfo.x = (int) (destArr[0] + 0.5);
            stickerInfo.y = (int) (destArr[1] + 0.5);

            float a = matrixData[0];
            float b = matrixData[1];
            float c = matrixData[3];
            float d = matrixData[4];

            // The conversion's scale is read as the lengths of the rows (a,b) and (c,d) and
            // multiplied into the saved scales, whose signs keep any flip. For example, a=0.6 and
            // b=0.8 give a scaleX of 1.0.
            float scaleX = (float) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
            float scaleY = (float) Math.sqrt(Math.pow(d, 2) + Math.pow(c, 2));

            //Direction Keeping
            stickerInfo.scaleX = stickerInfo.scaleX * scaleX;
            stickerInfo.scaleY = stickerInfo.scaleY * scaleY;

            // The atan2 result in degrees is shifted by 360 and taken mod 360: -90 becomes 270,
            // and 30 stays 30.
            stickerInfo.rotation = (float) (Math.toDegrees(Math.atan2(c, d)) + 360) % 360;
            // The info now records the current matrix, matching the space its values were
            // converted to.
            stickerInfo.matrix = new MatrixSnapshot(this.matrix);

            StampBuilder builder = new StampBuilder(
                    this.stickerLayer,
                    this.stampHandle.handler,
                    stickerInfo.toolType,
                    new Point(stickerInfo.x, stickerInfo.y)
            );
            Stamp stamp = builder
                    .setItem(stickerInfo.item)
                    .setScaleX(stickerInfo.scaleX)
                    .setScaleY(stickerInfo.scaleY)
                    .setRotation(stickerInfo.rotation)
                    .setDensity(this.density)
                    .setMatrix(this.matrix)
                    .build();

            this.commitStamp(stamp);
        } // close for
        // Restoring ends with no stamp selected, although each commit selected its stamp in turn.
        this.selectStamp(null);
    }

    /**
     * 현재 붙어있는 모든 스탬프에 대한 상세한 정보를 Array에 담아서 가져온다.
     *
     * @return
     *            the ArrayList of stamp info; empty if there is none
     */
    public final ArrayList<StampInfo> snapshotStamps() {
        ArrayList<StampInfo> items = new ArrayList<StampInfo>();

        // Inserting at index 0 reverses the order, so the front stamp ends up last. The result is
        // empty when no stamp is visible.
        for (Stamp s : stamps) {
            if (s.visible) {
                // Each entry holds the stamp's position, zoom, rotation, tool type and its own
                // transform matrix, which restoreStamps later maps into the current matrix.
                MatrixSnapshot matrix = new MatrixSnapshot(s.transformMatrix);
                items.add(0, new StampInfo(s.item, s.position.x, s.position.y, s.zoomX, s.zoomY, s.rotation, s.toolType, matrix));
            }
        }

        return items;
    }

    /**
     * StickerManager 의 연산 행렬 지정
     *
     * @param matrix
     *            설정할 행렬
     */
    public final void setMatrix(final Matrix matrix) {
        // The reference is stored as given, and later addStamp and restoreStamps calls read it.
        this.matrix = matrix;
    }
}
