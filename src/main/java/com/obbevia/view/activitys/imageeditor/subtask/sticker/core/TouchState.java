package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

/**
 * Gesture state of the sticker layer: none, moving, two fingers down, or one finger holding a
 * stamp (or its handle).
 */
public enum TouchState {
    NONE, MOVE, POINTERDOWN, LONGDOWN
}
