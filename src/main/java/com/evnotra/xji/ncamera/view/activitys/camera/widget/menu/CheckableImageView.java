/*
 * Keeps two flags, checked and selection mode, and adds the matching state attributes whenever the
 * drawable state is rebuilt. Each setter refreshes the drawable state only when its flag actually
 * changes.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * ImageView with a checked state. In selection mode it also reports state_checkable, so a
 * StateListDrawable can tell "can be checked" from "checked" and from neither.
 */
public class CheckableImageView extends ImageView implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private static final int[] CHECKABLE_STATE = {android.R.attr.state_checkable};

    private boolean checked;
    private boolean selectionMode;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for two extra slots so both attributes fit; mergeDrawableStates writes into this
        // array and would run out of room without them.
        int[] state = super.onCreateDrawableState(extraSpace + 2);
        if (selectionMode) {
            mergeDrawableStates(state, CHECKABLE_STATE);
        }
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }

    @Override
    public void setChecked(boolean checked) {
        // Skipping an unchanged value avoids a needless drawable refresh.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Selection mode alone adds state_checkable; with checked also set, both attributes are
     * present.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (this.selectionMode != selectionMode) {
            this.selectionMode = selectionMode;
            refreshDrawableState();
        }
    }
}
