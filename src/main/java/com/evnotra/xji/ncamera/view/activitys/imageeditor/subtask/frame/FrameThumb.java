/*
 * Serializable record of a frame thumbnail's `uri` and drawable `resId`. The no-argument
 * constructor leaves `resId` at 0, and `clone` copies both fields.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame;

import java.io.Serializable;

public final class FrameThumb implements Serializable, Cloneable {
    String uri;
    int resId;

    public FrameThumb() {
        this.resId = 0;
    }

    public FrameThumb(int id) {
        this.uri = null;
        this.resId = id;
    }

    public final int getResId() {
        return this.resId;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        FrameThumb s = (FrameThumb) super.clone();
        s.uri = this.uri;
        s.resId = this.resId;
        return s;
    }
}
