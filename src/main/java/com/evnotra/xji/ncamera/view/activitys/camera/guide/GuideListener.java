/*
 * Empty type with no methods that GuideStep stores and logs.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.guide;

public interface GuideListener {
}
