package library.base.core.util.log;

import com.evnotra.xji.ncamera.common.logging.Logger;

/**
 * Records which font the user picked.
 */
public final class FontUsageLogger {

    private FontUsageLogger() {
    }

    public static void logFontUsage(String fontName) {
        Logger.info("FontUsage", fontName);
    }
}
