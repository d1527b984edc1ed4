/*
 * A LinearLayout menu that fades itself out a set time after being shown. setMenuShown plays the
 * fade-in and posts message 1 to a HideHandler with autoHideDelay. When that message fires, the
 * handler starts hideAnimation, whose end listener sets the view INVISIBLE. Every setVisibility
 * call removes a pending message 1, so any explicit show or hide cancels the timer. A tap in a 30
 * dp top corner sets the view GONE, and a size change while visible restarts both the timer and
 * the fade-in.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.R;

/**
 * 자동으로 감춰지는 menu layout.
 */
public class AutoHideLayout extends LinearLayout {
    private static final String TAG = AutoHideLayout.class.getSimpleName();

    protected final Context context;    /**< application context */
    /**
     * Package-visible because HideHandler starts this animation directly.
     */
    Animation hideAnimation = null;     /**< 감춰질때의 동작 */
    private Animation showAnimation = null;  /**< 다시 보여질때의 애니메이션 */
    private HideHandler hideHandler = new HideHandler(this);

    protected final float density;      /**< density */
    protected Configuration configuration;    /**< 단말기의 현재상태 */
    protected OnHideListener dismissListener = null;
    /**
     * In milliseconds; 0 turns the auto-hide timer off in every place that schedules it.
     */
    protected int autoHideDelay;        /**< menu가 자동으로 감춰지기까지의 시간 */
    protected int showAnimationRes;     /**< show animation의 resource id */

    /**
     * constructor
     *
     * @param context context
     */
    public AutoHideLayout(Context context) {
        super(context);
        this.context = context;

        this.density = getResources().getDisplayMetrics().density;
        this.configuration = getResources().getConfiguration();

        this.autoHideDelay = 3 * 1000;

        this.showAnimationRes = R.anim.fade_in;

        /** hide animation 초기화. animation이 끝나면 감춘다. */
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_out);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    // Goes through the overridden setVisibility, so it also clears any hide
                    // message still queued.
                    setVisibility(View.INVISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        }
        if (showAnimation == null) {
            // Loaded from showAnimationRes as set just above, so changing that field later does
            // not change this animation.
            showAnimation = AnimationUtils.loadAnimation(this.getContext(), this.showAnimationRes);
        }
    }

    /**
     * 상단 모서리 영역을 터치하면 menu를 닫는다.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //닫기
            Rect rect = new Rect();
            // Portrait uses the top-right square, landscape the top-left. With density 2 and width
            // 600, dpToPx(30) is 60 and the portrait square is left 540, top 0, right 600, bottom
            // 60.
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                rect.left = this.getWidth() - dpToPx(30);
                rect.top = 0;
                rect.right = this.getWidth();
                rect.bottom = dpToPx(30);
            } else {
                rect.left = 0;
                rect.top = 0;
                rect.right = dpToPx(30);
                rect.bottom = dpToPx(30);
            }

            if (rect.contains((int) event.getX(), (int) event.getY())) {
                this.setVisibility(GONE);
            }
        }
        // Every touch is consumed, whether or not it hit the corner, so this view does not pass
        // touches on to views behind the menu.
        return true;
    }

    public final void setDismissListener(OnHideListener listener) {
        dismissListener = listener;
    }

    /** dp값을 pixel로 변환한다. */
    protected final int dpToPx(float dp) {
        // Rounds to the nearest pixel: density 2.625 and 30 dp give 78.75 + 0.5, truncated to 79.
        return (int) (density * dp + 0.5f);
    }

    /**
     * 해당 menu를 보이거나 감춘다.
     */
    public final void setMenuShown(boolean show) {
        hideHandler.removeMessages(1);
        if (!show && this.getVisibility() == View.VISIBLE) {
            this.startAnimation(hideAnimation);
            // The view is hidden at once; the hide animation's end listener later sets INVISIBLE
            // again.
            setVisibility(View.INVISIBLE);
        } else if (show && this.getVisibility() == View.VISIBLE) {
            if (autoHideDelay != 0) {
                hideHandler.sendEmptyMessageDelayed(1, autoHideDelay);
            }
        } else if (show) {
            // Visibility must be set before the timer is posted, because setVisibility removes
            // message 1.
            setVisibility(View.VISIBLE);
            this.startAnimation(showAnimation);

            if (autoHideDelay != 0) {
                hideHandler.sendEmptyMessageDelayed(1, autoHideDelay);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        hideHandler.removeMessages(1);
        super.setVisibility(visibility);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (this.getVisibility() == VISIBLE) {
            hideHandler.removeMessages(1);

            if (autoHideDelay != 0) {
                hideHandler.sendEmptyMessageDelayed(1, autoHideDelay);
            }

            this.startAnimation(showAnimation);
        }
    }
}
