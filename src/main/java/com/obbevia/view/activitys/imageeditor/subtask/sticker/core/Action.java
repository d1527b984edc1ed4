/*
 * A single operation with no arguments and no result, run through perform().
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

public interface Action {
    void perform();
}
