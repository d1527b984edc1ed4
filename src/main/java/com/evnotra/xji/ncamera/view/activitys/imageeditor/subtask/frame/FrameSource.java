/*
 * Serializable record of where a frame image comes from: a cache key `uri`, a `filePath` or a
 * drawable `resId`. `FrameBitmaps` tries these in that order, and a `resId` of 0 means no
 * resource. `clone` copies all three fields.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame;

import java.io.Serializable;

public final class FrameSource implements Serializable, Cloneable {
    String uri;
    String filePath;
    int resId;

    public FrameSource() {
        this.resId = 0;
    }

    public FrameSource(int id) {
        this.uri = null;
        this.filePath = null;
        this.resId = id;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        FrameSource f = (FrameSource) super.clone();
        f.uri = this.uri;
        f.filePath = this.filePath;
        f.resId = this.resId;
        return f;
    }
}
