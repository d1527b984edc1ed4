/*
 * Lays all adapter items in one row and shifts them left by a scroll offset currentX, kept within
 * 0..maxX. Item views are rebuilt only on the first layout after a data change, and every layout
 * re-places them. Drags and flings go through a GestureDetector and a Scroller, which move
 * currentX and request layout. Taps are hit-tested against the children's x range, and because one
 * child is built per adapter item in order, a child's index is its adapter position.
 */
package com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A horizontal list: the adapter's views side by side, scrolled by drag and fling. A tap on an
 * item selects it and tells both the item click and the item selected listeners.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * The pixel offset of the row's left edge; onLayout caps it at maxX.
	 */
	private int currentX;
	/**
	 * The total child width minus the view width, never negative; it is set in onLayout.
	 */
	private int maxX;
	private int selectedPosition = INVALID_POSITION;
	/**
	 * When true, the next onLayout discards and rebuilds all item views.
	 */
	private boolean dataChanged = true;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The data changed, so views are rebuilt but the scroll position is kept. Invalidation
			// instead resets to the start.
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontialListView(Context context) {
		this(context, null);
	}

	public HorizontialListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontialListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any fling. Returning true lets the detector receive the rest of the
				// gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises currentX and
				// reveals later items.
				scrollTo(currentX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling is limited to 0..maxX; computeScroll then follows it frame by frame.
				scroller.fling(currentX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Child left and right are already offset by the scroll, so the tap's x can be
					// compared directly.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						// The click listener runs before the selection changes and before the
						// selected listener.
						selectPosition(i, true);
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// The observer is detached from the old adapter so its changes stop reaching this
			// view.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		reset();
	}

	public void setListAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	public ListAdapter getListAdapter() {
		return adapter;
	}

	/** Drops the item views and goes back to the start of the list. */
	public synchronized void reset() {
		currentX = 0;
		dataChanged = true;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// Works because a child's index equals its adapter position.
		return selectedPosition >= 0 && selectedPosition < getChildCount() ? getChildAt(selectedPosition) : null;
	}

	@Override
	public void setSelection(int position) {
		// Does not notify. The position is kept even with no children, and onLayout applies it
		// when views are rebuilt.
		selectedPosition = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}

	/** Selects the item and, when notify is set, tells the item selected listener. */
	public void selectPosition(int position, boolean notify) {
		setSelection(position);
		// Notifies only for a position below the adapter's item count.
		if (notify && getOnItemSelectedListener() != null && adapter != null && position < adapter.getCount()) {
			getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, adapter.getItemId(position));
		}
	}

	public synchronized void scrollTo(int x) {
		// Only the lower bound is set here; onLayout caps it at maxX.
		currentX = Math.max(0, x);
		requestLayout();
	}

	public int getCurrentX() {
		return currentX;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, and the detector sees every event too, so scrolling works
		// over items.
		boolean handled = super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev) || handled;
	}

	@Override
	public void computeScroll() {
		// While a fling runs, each frame moves the row and asks for another frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		int height = bottom - top;
		if (dataChanged) {
			dataChanged = false;
			removeAllViewsInLayout();
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Items without layout params get their content width and the full height.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
				// Width is unrestricted and height is capped at the view's height.
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
				child.setSelected(i == selectedPosition);
			}
		}
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth();
		}
		// For example, three 100 px items in a 200 px view give maxX 100. A currentX of 150
		// becomes 100, and the items are placed at -100, 0 and 100.
		maxX = Math.max(0, width - (right - left));
		currentX = Math.min(currentX, maxX);
		int x = -currentX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}
}
