/*
 * Process-wide holder for the editor's frame, sticker list and selected index, created lazily on
 * the first getInstance call. release drops the instance and requests garbage collection, so the
 * next getInstance builds fresh state with an empty sticker list and index -1. Both static methods
 * are synchronized on the class, so concurrent callers see a single instance.
 */
package com.obbevia.view.activitys.imageeditor;

import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame.FrameInfo;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampInfo;

import java.util.ArrayList;

public final class EditorState {

    public FrameInfo frameInfo;
    public ArrayList<StampInfo> stickers;
    public int selectedIndex;
    private static EditorState instance;

    private EditorState() {
        this.stickers = new ArrayList<StampInfo>();
        this.selectedIndex = -1;
    }

    public static synchronized EditorState getInstance() {
        if (instance == null) {
            instance = new EditorState();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance = null;
        }
        System.gc();
    }
}
