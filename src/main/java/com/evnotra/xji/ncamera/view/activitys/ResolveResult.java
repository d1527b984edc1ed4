/*
 * Two-value enum for an outcome: no matching activity, or another activity.
 */
package com.evnotra.xji.ncamera.view.activitys;

enum ResolveResult {
    NO_MATCHING_ACTIVITY,
    OTHER_ACTIVITY
}
