package com.obbevia.view.activitys.imageeditor;

import java.io.File;
import java.nio.file.Files;

/**
 * Test helper, the device's part: Android keeps its fonts in /system/fonts, which the text screen
 * lists. This machine has none there, so one of its own fonts is put there under an Android font's
 * name (and taken away when the test JVM ends, if this made it).
 */
final class SystemFonts {
    static final File DIR = new File("/system/fonts");

    private SystemFonts() {
    }

    /** The font file the font list will show. */
    static File install() throws Exception {
        File font = new File(DIR, "DroidSans.ttf");
        if (!font.exists()) {
            for (File dir = DIR; !dir.exists(); dir = dir.getParentFile()) {
                dir.deleteOnExit();
            }
            DIR.mkdirs();
            File own = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
            if (!own.exists()) {
                // the Android fonts Robolectric brings, when the machine has no DejaVu
                own = new File(System.getProperty("robolectric.nativeruntime.fontdir"), "Roboto-Regular.ttf");
            }
            Files.copy(own.toPath(), font.toPath());
            font.deleteOnExit();
        }
        return font;
    }
}
