/*
 * Declares one boolean query, isReady, that implementers answer to report readiness.
 */
package com.evnotra.xji.ncamera.view.activitys;

public interface ActivityReadiness {
    boolean isReady();
}
