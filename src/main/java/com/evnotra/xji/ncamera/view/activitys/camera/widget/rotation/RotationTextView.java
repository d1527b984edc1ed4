/*
 * Splits its text into lines and measures them into textBounds, then sizes the view to those
 * bounds plus padding, swapped for a quarter or three-quarter turn. onDraw centres the text in the
 * content box set by onSizeChanged, turns the canvas against the rotation index and draws line by
 * line. Each line is drawn either in one colour with an optional outline or character by character
 * from textStyles. Setters that change size remeasure and request layout; a rotation change does
 * too, because width and height trade places.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.rotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A text (one or more lines) drawn turned by a quarter-turn step (setRotationIndex 0-3), so it
 * stays upright whichever way the device is held.
 */
public class RotationTextView extends View {
    protected String text;
    protected String[] lines;
    protected final Rect textBounds = new Rect();
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean strokeEnabled = false;
    /** Colour of each character of the text, or null to draw it in the text colour. */
    protected int[] textStyles;
    protected int lineSpacing;
    protected int rotationIndex = 0;
    protected int pendingRotationIndex = 0;
    protected int rotationDegrees = 0;
    protected int contentWidth;
    protected int contentHeight;
    protected int offsetX;
    protected int offsetY;

    public RotationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dpToPx(16.0F));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setTextSize(textPaint.getTextSize());
        lineSpacing = dpToPx(2.0F);
    }

    public RotationTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotationTextView(Context context) {
        this(context, null, 0);
    }

    protected final int dpToPx(float dp) {
        // Rounds to the nearest pixel, e.g. 2 dp at density 2.75 is 5.5 + 0.5 = 6.0, so 6 rather
        // than 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setText(String text) {
        this.text = text;
        // A null text leaves no lines, so nothing is drawn and the size is padding only; split
        // drops trailing empty strings, so "a\n" draws one line.
        lines = text == null ? null : text.split("\n");
        measureText();
        requestLayout();
        invalidate();
    }

    private void measureText() {
        textBounds.setEmpty();
        if (lines != null) {
            Rect r = new Rect();
            int height = 0;
            for (String line : lines) {
                textPaint.getTextBounds(line, 0, line.length(), r);
                // Width is the widest line; left stays 0 after setEmpty.
                textBounds.right = Math.max(textBounds.right, r.width());
                height += r.height() + lineSpacing;
                textBounds.bottom = r.bottom;
            }
            textBounds.top = textBounds.bottom - height + lineSpacing;
        }
    }

    public final String getText() {
        return text;
    }

    public final void setLabel(String label) {
        setText(label);
    }

    public final void setTextSizePx(float px) {
        textPaint.setTextSize(px);
        strokePaint.setTextSize(px);
        measureText();
        requestLayout();
    }

    public final void setLabelSize(float px) {
        setTextSizePx(px);
    }

    public final void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public final void setLabelColor(int color) {
        setTextColor(color);
    }

    public void setRotationIndex(int index) {
        pendingRotationIndex = index;
        if (rotationIndex != index) {
            rotationIndex = index;
            // Index 1 gives 90 degrees, which onDraw applies as -90.
            rotationDegrees = index * 90;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = textBounds.width() + getPaddingLeft() + getPaddingRight();
        int h = textBounds.height() + getPaddingTop() + getPaddingBottom();
        // Indexes 1 and 3 lay the text on its side, so a 100 x 30 text measures 30 x 100.
        if (rotationIndex % 2 == 1) {
            int t = w;
            w = h;
            h = t;
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        offsetX = getPaddingLeft();
        offsetY = getPaddingTop();
        contentWidth = w - getPaddingLeft() - getPaddingRight();
        contentHeight = h - getPaddingTop() - getPaddingBottom();
    }

    /** Draws {@code line}, which starts at character {@code start} of the text, in its colours. */
    protected final void drawStyledText(Canvas canvas, int x, String line, int start) {
        float pos = x;
        for (int i = 0; i < line.length(); i++) {
            String ch = line.substring(i, i + 1);
            int color = textPaint.getColor();
            // Indexes into the whole text; characters past the array keep the paint's colour,
            // which is put back after each character.
            if (start + i < textStyles.length) {
                textPaint.setColor(textStyles[start + i]);
            }
            canvas.drawText(ch, pos, 0f, textPaint);
            textPaint.setColor(color);
            pos += textPaint.measureText(ch);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lines == null) {
            return;
        }
        canvas.save();
        // Moves the origin to the content centre before rotating, so the turn is about the middle;
        // integer halves drop a pixel on odd sizes.
        canvas.translate(offsetX + contentWidth / 2, offsetY + contentHeight / 2);
        canvas.rotate(-rotationDegrees);
        // Centres the bounding box on the origin, with -top moving the first baseline down; in the
        // one-line example the baseline lands 5 px below centre and the glyphs span -10 to 10.
        canvas.translate(-textBounds.width() / 2, -textBounds.height() / 2 - textBounds.top);
        int start = 0;
        Rect r = new Rect();
        for (String line : lines) {
            if (textStyles == null) {
                canvas.drawText(line, 0f, 0f, textPaint);
                if (strokeEnabled) {
                    canvas.drawText(line, 0f, 0f, strokePaint);
                }
            } else {
                drawStyledText(canvas, 0, line, start);
            }
            textPaint.getTextBounds(line, 0, line.length(), r);
            canvas.translate(0f, r.height() + lineSpacing);
            // Adds one for the newline that split removed, keeping start aligned with textStyles.
            start += line.length() + 1;
        }
        canvas.restore();
    }
}
