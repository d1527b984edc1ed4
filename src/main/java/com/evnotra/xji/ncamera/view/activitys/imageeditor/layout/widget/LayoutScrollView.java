/*
 * A ScrollView that always intercepts touch events: it still runs the superclass intercept logic,
 * then returns true so the events go to this view's own onTouchEvent instead of its children.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LayoutScrollView extends ScrollView {
  public LayoutScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LayoutScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    super.onInterceptTouchEvent(ev);
    // Returning true regardless of the superclass result is what keeps every gesture with the
    // scroll view.
    return true;
  }
}
