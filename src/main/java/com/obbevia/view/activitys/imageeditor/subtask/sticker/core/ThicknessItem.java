/*
 * Links one BrushThickness to the controller that built it; position starts at -1.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

public final class ThicknessItem {
    
    public BrushThickness thickness;
    public int position;
    final BrushController controller;
    
    public ThicknessItem(BrushController controller, BrushThickness thickness) {
        this.controller = controller;
        this.position = -1;
        this.thickness = thickness;
    }
}
