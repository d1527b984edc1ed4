/*
 * Declares paired pause and resume callbacks for grid components.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview;

public interface GridLifecycle {
    void pause();
    void resume();
}
