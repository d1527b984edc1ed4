/*
 * Maps a status code to a string resource, with several codes sharing one message.
 */
package com.evnotra.xji.ncamera.view.common.helper;

import com.evnotra.xji.ncamera.R;

/** The message shown for a transaction's status code. */
public final class ErrorMessageHelper {

    private ErrorMessageHelper() {
    }

    public static int getErrorMessageResId(int statusCode) {
        switch (statusCode) {
        case 1004:
        case 1025:
            return R.string.error_login_needed;
        case 1031:
        case 1032:
        case 1033:
            return R.string.error_network;
        case 1042:
            return R.string.error_upload_stopped;
        default:
            // Any code not listed, including 0, falls back to the common error.
            return R.string.error_common;
        }
    }

    public static int getErrorMessageRes(int statusCode) {
        // Gives the same mapping under a second name.
        return getErrorMessageResId(statusCode);
    }
}
