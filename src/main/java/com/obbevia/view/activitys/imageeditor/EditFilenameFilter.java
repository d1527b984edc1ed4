/*
 * Accepts files in a folder whose names begin with an edit prefix derived from one file name, so
 * that earlier edits of the same picture can be found.
 */
package com.obbevia.view.activitys.imageeditor;

import com.evnotra.xji.ncamera.common.logging.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

final class EditFilenameFilter implements FilenameFilter {

    final ImageEditorActivity activity;
    private String prefix;

    public EditFilenameFilter(ImageEditorActivity imageEditorActivity, String fileName) {
        activity = imageEditorActivity;
        Logger.debug(ImageEditorActivity.TAG, "seq editor EditFilenameFilter");
        // A name ending in _edit_ plus digits keeps everything up to its last underscore, so
        // photo_edit_3 gives photo_edit_; any other name gets _edit_ appended, so photo gives
        // photo_edit_.
        if (Pattern.matches(".+_edit_[0-9]+$", fileName)) {
            prefix = fileName.substring(0, fileName.lastIndexOf('_') + 1);
        } else {
            prefix = fileName + "_edit_";
        }
    }

    @Override
    public final boolean accept(File dir, String fileName) {
        Logger.debug(ImageEditorActivity.TAG, "seq editor EditFilenameFilter accept");
        // Only the prefix is checked, so both photo_edit_1 and photo_edit_12.jpg match the prefix
        // photo_edit_.
        return fileName.startsWith(prefix);
    }
}
