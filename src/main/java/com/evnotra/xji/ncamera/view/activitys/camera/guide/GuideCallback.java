/*
 * Empty type with no methods that is handed to NetworkGuide.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.guide;

public interface GuideCallback {
}
