/*
 * Carries one image load for an AsyncLoadImageView: the fixed target view, plus a path, mode and
 * thumbnail flag that callers set directly; toString lists those three fields.
 */
package com.evnotra.xji.ncamera.view.common.widget;

/**
 * One image an AsyncLoadImageView is asked to show.
 */
public class LoadRequest {
    protected final AsyncLoadImageView view;
    public String path;
    public int mode;
    public boolean thumbnail;

    public LoadRequest(AsyncLoadImageView view) {
        this.view = view;
    }

    @Override
    public String toString() {
        return "path = " + path + ", mode = " + mode + ", thumbnail = " + thumbnail;
    }
}
