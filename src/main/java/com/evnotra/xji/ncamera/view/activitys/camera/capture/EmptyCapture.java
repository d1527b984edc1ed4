/*
 * Declares a class with no fields or methods.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

public class EmptyCapture {
}
