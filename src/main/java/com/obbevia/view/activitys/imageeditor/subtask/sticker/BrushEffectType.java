package com.obbevia.view.activitys.imageeditor.subtask.sticker;

/**
 * How a brush effect draws its texture along a stroke: plain, glowing, as a pattern, or dotted.
 */
public enum BrushEffectType {
    SIMPLE, NEON, PATTERN, SPECIAL
}
