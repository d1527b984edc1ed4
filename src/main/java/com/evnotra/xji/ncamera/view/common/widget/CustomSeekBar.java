/*
 * Wraps a single SeekBar in a LinearLayout, so callers attach a change listener through
 * setListener or reach the bar itself through getSeekBar.
 */
package com.evnotra.xji.ncamera.view.common.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The live filter's strength slider.
 */
public class CustomSeekBar extends LinearLayout {
    private final SeekBar seekBar;

    public CustomSeekBar(Context context) {
        super(context);
        seekBar = new SeekBar(context);
        // The bar fills the layout's width and takes only its own height.
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final void setListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public final SeekBar getSeekBar() {
        return seekBar;
    }
}
