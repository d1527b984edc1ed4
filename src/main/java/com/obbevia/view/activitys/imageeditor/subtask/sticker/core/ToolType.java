/*
 * Editor tools, each bound to the resource id of its selector button.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import com.evnotra.xji.ncamera.R;

public enum ToolType {

    STAMP(R.id.stamp_btn), BRUSH(R.id.brush_btn), TEXT(R.id.text_btn);

    final int buttonId;

    ToolType(int buttonId) {
        this.buttonId = buttonId;
    }
}
