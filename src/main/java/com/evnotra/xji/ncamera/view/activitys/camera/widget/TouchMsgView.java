/*
 * A rotatable text view that draws its message on a nine-patch notice near its top edge and can
 * clear the message after a delay. setText resizes the notice around the measured text.
 * scheduleHide posts a clear through HideHandler, and a visibility change or a finger lift cancels
 * it. onDraw rotates the canvas against the current quarter turn before drawing the notice and
 * each text line.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.rotation.RotationTextView;

/**
 * 文字动画显示Toast
 *
 */
public class TouchMsgView extends RotationTextView {

    /**
     * 类名
     */
    private static final String TAG = TouchMsgView.class.getSimpleName();

    /**
     * 消息背景
     */
    private NinePatchDrawable noticeBackground;

    /**
     * 绘制区域
     */
    private Rect bounds;

    /**
     * 定时器
     */
    private HideHandler handler;

    /**
     * 触摸事件监听器
     */
    private TouchDownListener listener = null;

    public TouchMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.drawable.frame_touch);
        // 加载背景
        noticeBackground = (NinePatchDrawable) getResources().getDrawable(R.drawable.bg_notice);
        // 初始化大小
        setTextSizePx((float) dpToPx(12.0F));
        // 区域对象
        bounds = new Rect();
        // 清空文字
        lines = null;
        // 定时器对象
        handler = new HideHandler(this);
    }

    public TouchMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public final void setRotationIndex(int index) {
        // The rotation takes effect at once: index 3 gives 270 degrees. A redraw is requested only
        // when the index changes.
        pendingRotationIndex = index;
        if (rotationIndex != index) {
            rotationIndex = index;
            rotationDegrees = index * 90;
            invalidate();
        }
    }

    @Override
    public final void setText(String text) {
        super.setText(text);
        // The notice is the text bounds plus 22.66 dp across and 16 dp down, converted to pixels.
        // onDraw splits this padding evenly on both sides.
        bounds.set(0, 0, textBounds.width() + dpToPx(22.66F), textBounds.height() + dpToPx(16.0F));
        noticeBackground.setBounds(bounds);
    }

    /**
     * 设置触摸事件监听器
     *
     * @param listener 监听器
     */
    public final void setTouchDownListener(TouchDownListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        handler.removeMessages(1);
    }

    /**
     * 开启定时器
     *
     * @param time 延迟时间
     */
    public final void scheduleHide(int time) {
        // Nothing is scheduled while text is null. The delay is in milliseconds, as Handler counts
        // it.
        if (text != null)
            handler.sendEmptyMessageDelayed(1, time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting the finger cancels a pending clear, so a message the user has touched stays
            // until it is scheduled again.
            handler.removeMessages(1);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null)
            listener.onTouchDown();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int fix = 0;
        switch (rotationIndex) {
            case 0:
            case 2:
                // fix is the distance from the view's center to a point 10 dp inside the edge
                // along the rotated vertical axis; for quarter turns 1 and 3 that axis spans the
                // content width. For example, a contentHeight of 400 and 10 dp = 30 px give fix
                // 170, which puts the top of the notice 30 px below the top of the content.
                fix = contentHeight / 2 - dpToPx(10.0F);
                break;
            case 1:
            case 3:
                fix = contentWidth / 2 - dpToPx(10.0F);
                break;
        }
        if (lines != null) {
            canvas.save();
            canvas.translate(offsetX + contentWidth / 2, offsetY + contentHeight / 2);
            canvas.rotate(-rotationDegrees);
            canvas.translate(-bounds.width() / 2, -fix);
            noticeBackground.draw(canvas);
            int wp = bounds.width() - textBounds.width();
            int hp = bounds.height() - textBounds.height();
            Rect lineBounds = new Rect();
            // This moves to the top of the text area, half the padding inside the background, so
            // each line's baseline is then placed one ascent lower inside the notice.
            canvas.translate(wp / 2, hp / 2);
            int y = 0;
            for (int i = 0; i < lines.length; i++) {
                String text = lines[i];
                textPaint.getTextBounds(text, 0, text.length(), lineBounds);
                // The translations add up, so each line starts below the previous line plus
                // lineSpacing, shifted by its own glyph height above the baseline.
                canvas.translate(0f, lineBounds.height() - lineBounds.bottom);
                if (textStyles == null) {
                    canvas.drawText(text, 0f, 0f, textPaint);
                    if (strokeEnabled)
                        canvas.drawText(text, 0f, 0f, strokePaint);
                } else {
                    // y is the line's start offset in the whole text, counting one extra character
                    // between lines: the lines "ab" and "cde" start at 0 and 3.
                    drawStyledText(canvas, 0, text, y);
                }
                canvas.translate(0f, lineSpacing);
                y += text.length() + 1;
            }
            canvas.restore();
        }
    }
}
