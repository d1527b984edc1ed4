/*
 * The single instance keeps its list in memory only, so it starts empty each run, and add is
 * synchronized for callers on any thread.
 */
package com.evnotra.xji.ncamera.common.recent;

import java.util.LinkedList;

/**
 * Paths of the latest shots of this run, newest first (at most 20).
 */
public final class RecentFiles {
    private static final int MAX_FILES = 20;
    private static final RecentFiles instance = new RecentFiles();
    private final LinkedList<String> paths = new LinkedList<String>();

    private RecentFiles() {
    }

    public static RecentFiles getInstance() {
        return instance;
    }

    /**
     * A repeated path moves to the front instead of appearing twice; once there are more than 20,
     * the oldest one, at the end, is dropped.
     */
    public synchronized void add(String path) {
        paths.remove(path);
        paths.addFirst(path);
        if (paths.size() > MAX_FILES) {
            paths.removeLast();
        }
    }
}
