package com.obbevia.view.activitys.imageeditor.subtask.sticker;

import java.io.Serializable;

/**
 * One brush style of the style picker. Its drawable is both the grid thumbnail and the texture the
 * brush paints with. A titled effect is shown as a separator row.
 */
public final class BrushEffect implements Serializable {
    public String title;
    public int imageResId;
    /** Name of the effect's drawable. */
    public String effectName;
    public BrushEffectType effectType;
    public String stamp;

    public BrushEffect(String effectName, int imageResId, BrushEffectType effectType) {
        this.effectName = effectName;
        this.imageResId = imageResId;
        this.effectType = effectType;
    }
}
