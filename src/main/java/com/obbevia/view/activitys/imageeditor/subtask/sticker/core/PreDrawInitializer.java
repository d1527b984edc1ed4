/*
 * Does the manager's deferred setup on the main view's first pre-draw, once its context and
 * children exist. It unregisters itself so it runs only once. It stores the activity before
 * bindViews looks the buttons up through it, then sets density, gesture handling and the touch
 * listener.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;

final class PreDrawInitializer implements ViewTreeObserver.OnPreDrawListener {

	private final View view;
	private final Callback callback;
	private final FragmentManager mgr;
	final StickerManager manager;

	PreDrawInitializer(
			final StickerManager manager,
			final View view,
			final Callback callback,
			final FragmentManager mgr
	) {
		this.manager = manager;
		this.view = view;
		this.callback = callback;
		this.mgr = mgr;
	}

	@Override
	public boolean onPreDraw() {
		view.getViewTreeObserver().removeOnPreDrawListener(this);
		manager.activity = (Activity) view.getContext();
		manager.callback = callback;
		manager.stampHandle = new StampHandle(view);
		manager.bindViews(view, mgr);

		manager.sizeFromDisplay();

		manager.gestureHandler = new GestureHandler(manager);
		manager.gestureDetector = new GestureDetector(manager.activity, manager.gestureHandler);
		manager.stickerLayer.setOnTouchListener(manager);

		// Returning false cancels this one drawing pass.
		return false;
	}
}
