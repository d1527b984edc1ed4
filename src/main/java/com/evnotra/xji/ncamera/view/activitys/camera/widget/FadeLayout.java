/*
 * A full-size RelativeLayout whose visibility changes can be faded, and which can hide itself on a
 * touch or after a delay. setVisibility chooses a plain or an animated change. onTouchEvent hides
 * the layout on a press when dismissOnTouch is on. onVisibilityChanged either posts a delayed hide
 * after the layout is shown or tells the HiddenListener once it is hidden. All flags are off after
 * construction, and only dismissOnTouch has a setter here.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.evnotra.xji.ncamera.R;

/**
 * 淡入淡出效果的布局视图
 *
 */
public class FadeLayout extends RelativeLayout {

    /**
     * 触摸事件设置隐藏
     */
    private boolean dismissOnTouch;

    /**
     * 隐藏标记
     */
    private boolean hideDelayed;

    /**
     * 隐藏延迟
     */
    private int hideDelay;

    /**
     * 是否开启淡入淡出
     */
    private boolean fadeEnabled;

    /**
     * 隐藏事件监听
     */
    private HiddenListener listener = null;

    public FadeLayout(Context context) {
        super(context);
        dismissOnTouch = false;
        hideDelayed = false;
        hideDelay = 0;
        fadeEnabled = false;
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置事件监听器
     *
     * @param listener 监听器
     */
    public final void setListener(HiddenListener listener) {
        this.listener = listener;
    }

    /**
     * 允许触摸隐藏
     */
    public final void enableDismissOnTouch() {
        dismissOnTouch = true;
    }

    @Override
    public void setVisibility(int visibility) {
        // With fading on, GONE is mapped to INVISIBLE, so the layout keeps its space while it is
        // hidden.
        if (!fadeEnabled) {
            super.setVisibility(visibility);
        } else if (visibility == View.VISIBLE) {
            super.setVisibility(VISIBLE);
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
        } else {
            super.setVisibility(INVISIBLE);
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && dismissOnTouch) {
            setVisibility(INVISIBLE);
        }
        // Returning false leaves the press unconsumed, so the later events of the gesture go to
        // views beneath this one, not here.
        return false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {
            if (hideDelayed) {
                int delay = hideDelay;
                postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        setVisibility(INVISIBLE);
                    }
                }, delay);
            }
        } else if (listener != null) {
            listener.onHidden();
        }
    }
}
