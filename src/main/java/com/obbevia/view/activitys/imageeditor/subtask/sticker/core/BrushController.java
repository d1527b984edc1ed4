/*
 * Passes brush settings from the UI to a BrushView and reports each change to an optional
 * EventListener as an int code plus arguments. It tracks the current BrushMode and two chosen
 * thicknesses: one used only in ERASER mode, and one shared by NORMAL and DASH.
 * BrushThickness.widthFor turns these into the width sent to the view. The constructor must run
 * before setThicknessIndex, because it fills the six-item list of each mode that the index reads.
 * Clearing, undo and the stroke check go straight to the view.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.app.Activity;

import com.obbevia.view.activitys.imageeditor.subtask.sticker.BrushEffect;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.BrushEffectType;
import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.BrushView;
import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.PaintMode;
import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.StickerViewListener;
import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.TransformListener;

import java.util.ArrayList;

public final class BrushController {

	private Activity activity;
	private BrushView brushView;
	private BrushMode mode = BrushMode.NORMAL;
	/**
	 * normalThickness serves NORMAL and DASH; dashThickness is read and written only while the
	 * mode is ERASER.
	 */
	private BrushThickness normalThickness;
	private BrushThickness dashThickness;

	StickerViewListener viewListener = new BrushControllerStickerListener(this);
	private TransformListener thicknessListener = new BrushControllerTransformListener(this);
	
	EventListener listener;

	public BrushController(Activity activity, BrushView brushView) {
		this.activity = activity;
		this.brushView = brushView;

		this.brushView.setViewListener(viewListener);
		brushView.setTransformListener(thicknessListener);

		ArrayList<ThicknessItem> normalItems = new ArrayList<ThicknessItem>();
		normalItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_1));
		normalItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_2));
		normalItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_3));
		normalItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_4));
		normalItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_5));
		normalItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_6));

		ArrayList<ThicknessItem> eraserItems = new ArrayList<ThicknessItem>();
		eraserItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_1));
		eraserItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_2));
		eraserItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_3));
		eraserItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_4));
		eraserItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_5));
		eraserItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_6));

		ArrayList<ThicknessItem> dashItems = new ArrayList<ThicknessItem>();
		dashItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_1));
		dashItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_2));
		dashItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_3));
		dashItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_4));
		dashItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_5));
		dashItems.add(new ThicknessItem(this, BrushThickness.THICKNESS_6));

		// Enum constants are single shared instances, so these lists are global: each constructed
		// controller reassigns them, and the last one built wins.
		BrushMode.NORMAL.items = normalItems;
		BrushMode.ERASER.items = eraserItems;
		BrushMode.DASH.items = dashItems;

		// Both start at THICKNESS_3 (width 18, dash width 12), but no width reaches the view until
		// setMode switches to another mode or setThicknessIndex runs.
		normalThickness = BrushThickness.THICKNESS_3;
		dashThickness = BrushThickness.THICKNESS_3;
	}

	public final void setMode(BrushMode newMode) {
		// Choosing the current mode again does nothing: the width stays and no event is sent.
		if (mode != newMode) {
			mode = newMode;

			// the eraser keeps its own thickness
			if (newMode == BrushMode.ERASER) {
				// In ERASER mode widthFor returns the plain width, so THICKNESS_3 gives 18.
				brushView.setStrokeWidth(dashThickness.widthFor(mode));
			} else {
				// For DASH the shared thickness yields its dashWidth (THICKNESS_3 gives 12); for
				// NORMAL it yields its width.
				brushView.setStrokeWidth(normalThickness.widthFor(mode));
			}

			if (listener != null) {
				// 8: mode changed
				listener.onEvent(8, newMode);
			}
		}
	}

	public final void clearBrush() {
		brushView.clear();
	}

	/**
	 * Answers from the view's undo history, not from any count kept here.
	 */
	public final boolean hasStrokes() {
		return brushView.canUndo();
	}

	public final void undo() {
		brushView.undo();
	}

	/**
	 * The index is 1-based over the current mode's six items. Anything outside 1..6 returns false
	 * and changes nothing. Example: index 4 in DASH picks THICKNESS_4, stores it in
	 * normalThickness, sets width 16 and sends event 16 with 4.
	 */
	public final boolean setThicknessIndex(int index) {
		if (index > 0 && index <= 6) {
			BrushMode mode = this.mode;
			BrushThickness thickness = mode.items.get(index - 1).thickness;
			if (mode == BrushMode.ERASER) {
				dashThickness = thickness;
			} else {
				normalThickness = thickness;
			}
			int width = thickness.widthFor(mode);
			brushView.setStrokeWidth(width);

			if (listener != null) {
				// 16: thickness changed
				listener.onEvent(16, index);
			}

			return true;
		} else {
			return false;
		}
	}

	public final void setPaintMode(PaintMode paintMode) {
		// Only the view changes here; the BrushMode and the stored thicknesses stay as they are.
		brushView.setPaintMode(paintMode);

		// The flag sent with event 64 is true only for PaintMode.ERASER.
		boolean visible = paintMode == PaintMode.ERASER;
		if (listener != null) {
			// 64: eraser toggled
			listener.onEvent(64, visible);
		}
	}
	
	public final void setStyle(BrushEffectType effectType, BrushEffect effect) {
		// The effect type and the effect go to the view, then both are sent as the two arguments
		// of event 128.
		brushView.setEffect(effectType, effect);
		
		if (listener != null) {
			// 128: style changed
			listener.onEvent(128, effectType, effect);
		}
	}
	
	/**
	 * Passing null turns events off, since every notifying method checks for null first.
	 */
	public final void setListener(EventListener listener) {
		this.listener = listener;
	}
}
