/*
 * Takes every touch event away from its children: onInterceptTouchEvent always returns true, so
 * gestures reach this layout's own onTouchEvent, which logs each call and hands it to
 * LinearLayout.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.common.logging.Logger;

public class InterceptTouchEventLinearLayout extends LinearLayout {

    /**
     * Set only by the one-argument constructor; it stays null when the layout is built with
     * attributes.
     */
    Context context;
    
    public InterceptTouchEventLinearLayout(Context context) {
        super(context);
        this.context = context;
    }

    public InterceptTouchEventLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The superclass result is ignored; returning true claims the event stream for this
        // layout.
        super.onInterceptTouchEvent(ev);
        Logger.debug("InterceptTouchEventLinearLayout", "onInterceptTouchEvent");
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug("InterceptTouchEventLinearLayout", "onTouchEvent");
        return super.onTouchEvent(event);
    }
    
    
}
