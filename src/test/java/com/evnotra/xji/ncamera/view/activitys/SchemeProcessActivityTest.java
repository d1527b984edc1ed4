/*
 * Sends view intents carrying links of the app's scheme to SchemeProcessActivity and checks what
 * it starts next. An edit link with a filePath is forwarded to ConfirmActivity for a result, and
 * the screen waits for the reply before returning it to its own caller. Any other link, an edit
 * link without a file included, starts CameraActivity and finishes at once. The last test delivers
 * a second link through onNewIntent while an edit is still pending.
 */
package com.evnotra.xji.ncamera.view.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evnotra.xji.ncamera.view.activitys.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Links of the app's scheme, as a browser or another app sends them. */
@RunWith(RobolectricTestRunner.class)
public class SchemeProcessActivityTest {

    /**
     * Only create() is run, so the routing checked by each test must happen while the activity is
     * being created.
     */
    static SchemeProcessActivity open(String link) {
        return Robolectric.buildActivity(SchemeProcessActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
    }

    @Test
    public void anEditLinkWithAFileOpensTheConfirmScreenAndHandsItsResultBack() {
        // The path holds a '+', which a form-style decoder would turn into a space; the expected
        // Uri keeps it.
        SchemeProcessActivity scheme = open("ncamera://edit?filePath=/sdcard/DCIM/a+b.jpg");

        ShadowActivity.IntentForResult next = shadowOf(scheme).getNextStartedActivityForResult();
        assertEquals(ConfirmActivity.class.getName(), next.intent.getComponent().getClassName());
        // The file is passed as ACTION_EDIT with a file Uri, the same form ConfirmActivityTest
        // uses for an edit request.
        assertEquals(Intent.ACTION_EDIT, next.intent.getAction());
        // a '+' in the path stays a '+'
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/a+b.jpg")), next.intent.getData());
        // The screen must stay open until the confirm screen answers.
        assertFalse(scheme.isFinishing());

        Intent edited = new Intent().setData(next.intent.getData());
        // An OK from the confirm screen finishes this screen and passes the same data Uri back as
        // its own result.
        shadowOf(scheme).receiveResult(next.intent, Activity.RESULT_OK, edited);
        assertTrue(scheme.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scheme).getResultCode());
        assertEquals(edited.getData(), shadowOf(scheme).getResultIntent().getData());
    }

    @Test
    public void anyOtherLinkOpensTheCameraInTheAskedMode() {
        SchemeProcessActivity scheme = open("ncamera://shoot?cameraMode=1");
        Intent camera = shadowOf(scheme).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The numeric cameraMode becomes the int extra force_camera_mode.
        assertEquals(1, camera.getIntExtra("force_camera_mode", 0));
        // Camera links finish the scheme screen straight after starting the camera.
        assertTrue(scheme.isFinishing());

        // a mode that is not a number is left out
        camera = shadowOf(open("ncamera://shoot?cameraMode=front")).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // A mode that does not parse as a number leaves the extra out instead of sending a
        // default.
        assertFalse(camera.hasExtra("force_camera_mode"));

        // an edit link without a file
        camera = shadowOf(open("ncamera://edit")).getNextStartedActivity();
        // Without a filePath an edit link falls back to the camera.
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
    }

    @Test
    public void aNewLinkToTheScreenWaitingOnAnEditIsTheOneHandled() {
        ActivityController<SchemeProcessActivity> controller = Robolectric.buildActivity(SchemeProcessActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ncamera://edit?filePath=/sdcard/DCIM/a.jpg"))).create();
        // Removes the pending confirm request from the queue, so the next read holds only what the
        // new link starts.
        shadowOf(controller.get()).getNextStartedActivityForResult();

        // newIntent calls onNewIntent; the shoot link is routed even though the edit result never
        // arrived.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ncamera://shoot?cameraMode=1")));
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(1, camera.getIntExtra("force_camera_mode", 0));
    }
}
