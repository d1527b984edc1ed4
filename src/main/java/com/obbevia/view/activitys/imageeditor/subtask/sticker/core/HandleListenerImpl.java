/*
 * Carries out HandleListener calls on the ImageView, size and matrix held by its StampHandle.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.graphics.Point;
import android.view.View;

public final class HandleListenerImpl implements HandleListener {

    final StampHandle owner;

    public HandleListenerImpl(StampHandle owner) {
        this.owner = owner;
    }

    @Override
    public final void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden handle takes no layout space.
        owner.handleView.setVisibility(visible ? View.VISIBLE: View.GONE);
    }

    @Override
    public final void moveTo(Point point) {
        // Subtracts half the handle size so the image is centred on the point. Size 40 at (100,
        // 200) translates to (80, 180). The halving is integer division.
        float dx = point.x - owner.handleSize / 2;
        float dy = point.y - owner.handleSize / 2;
        owner.matrix.setTranslate(dx, dy);
        owner.handleView.setImageMatrix(owner.matrix);
    }

    @Override
    public final void bringToFront() {
        owner.handleView.bringToFront();
    }
}
