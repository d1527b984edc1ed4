/*
 * Three brush modes. The items list of each stays null until a BrushController constructor assigns
 * it.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import java.util.ArrayList;

public enum BrushMode {
    NORMAL(0), DASH(1), ERASER(2);

    int value;
    ArrayList<ThicknessItem> items;

    BrushMode(int value) {
        this.value = value;
    }
}
