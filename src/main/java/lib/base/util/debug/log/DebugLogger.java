/*
 * Sends each message to Logger's debug level under the tag fixed at construction.
 */
package lib.base.util.debug.log;

import com.evnotra.xji.ncamera.common.logging.Logger;

/**
 * Debug log lines under one tag.
 */
public final class DebugLogger {
    private final String tag;

    public DebugLogger(String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        Logger.debug(tag, message);
    }
}
