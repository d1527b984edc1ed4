/*
 * Stores three ints in SettingsManager's preferences under album_folder, album_align and
 * album_kind. Each setter commits at once through PrefsGroup.put.
 */
package com.evnotra.xji.ncamera.model.datamanager.prefs;

import com.evnotra.xji.ncamera.model.datamanager.settings.PrefsGroup;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;

/** The album's last folder filter, sort order and kind filter; at first all folders (1) by date (2). */
public class AlbumPrefs extends PrefsGroup {

    public AlbumPrefs(SettingsManager manager) {
        super(manager);
    }

    public int getFolderState() {
        return prefs().getInt("album_folder", 1);
    }

    public void setFolderState(int state) {
        put("album_folder", state);
    }

    public int getAlignState() {
        return prefs().getInt("album_align", 2);
    }

    public void setAlignState(int state) {
        put("album_align", state);
    }

    public int getKindState() {
        // Starts at 0 when never set. Values are stored as given, with no range check.
        return prefs().getInt("album_kind", 0);
    }

    public void setKindState(int state) {
        put("album_kind", state);
    }
}
