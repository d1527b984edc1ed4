/*
 * Declares one predicate, matches, that tests whether a given Uri qualifies.
 */
package com.evnotra.xji.ncamera.view.activitys;

import android.net.Uri;

public interface SchemeMatcher {
    boolean matches(Uri uri);
}
