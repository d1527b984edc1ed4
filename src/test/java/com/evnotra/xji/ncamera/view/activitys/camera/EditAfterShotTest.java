/*
 * Checks that, with the edit-after-shoot preference on, one shutter press ends with the editor
 * opened on the photo just saved. The test writes the flag, launches the camera through CameraHost
 * and presses the shutter. It then waits for the saved file and drains the camera's
 * started-activity queue until it finds the editor's intent. It builds ImageEditorActivity from
 * that intent and waits until the loaded bitmap and the filter thumbnail list are both present.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.TestHost;
import com.obbevia.view.activitys.imageeditor.EditTabType;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** With edit-after-shot on, the picture just taken opens in the editor's filter tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, TestHost.DeviceEnvironment.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditAfterShotTest {
    @Test
    public void theShotOpensInTheEditorOnTheFilterTab() {
        Context context = RuntimeEnvironment.getApplication();
        CameraHost.install(100);
        // The flag is written with commit, which writes synchronously, before the camera launches,
        // so the activity finds it already set when it starts.
        context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("edit_after_shoot", true).commit();
        CameraActivity camera = CameraHost.launch(CameraHost.launcherIntent());
        camera.findViewById(R.id.btn_shoot).performClick();
        CameraHost.awaitSaved(() -> CameraHost.savedPhoto() != null);
        File photo = CameraHost.savedPhoto();

        // The camera may start other activities first, so intents are pulled until one names
        // ImageEditorActivity; if the queue empties first the loop ends on null and the
        // assertNotNull below fails.
        Intent intent = shadowOf(camera).getNextStartedActivity();
        while (intent != null && !ImageEditorActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(camera).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertEquals(EditTabType.FILTER.name(), intent.getStringExtra("tab_name"));
        assertEquals(photo.getPath(), intent.getStringExtra("fullpath"));

        // The editor is built from the exact intent the camera sent, so its tab name and path
        // extras are the app's own.
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().get();
        // The editor loads its bitmap asynchronously, so the test waits until both the bitmap and
        // the filter thumbnail list exist.
        CameraHost.awaitSaved(() -> editor.editBitmap != null && editor.findViewById(R.id.editor_filter_thumb_list) != null);
        assertNotNull(editor.editBitmap);
        assertNotNull(editor.findViewById(R.id.editor_filter_thumb_list));
    }
}
