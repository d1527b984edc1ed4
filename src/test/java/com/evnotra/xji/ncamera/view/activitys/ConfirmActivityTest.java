/*
 * Drives the confirm screen through three kinds of request: an edit request for a file, a capture
 * request with no extras, and a capture request that carries an output Uri. Each test builds the
 * activity from its intent and takes the activities it starts for a result from the shadow. It
 * then feeds results back with receiveResult and checks the result code and data the screen
 * finishes with. setUp writes a 64x48 solid red JPEG before each test, and assertShows compares
 * the shown bitmap with that size and colour. Native graphics mode makes the pixels read back
 * real.
 */
package com.evnotra.xji.ncamera.view.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.camera.CameraActivity;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Another app's requests to take or edit a photo, answered by the confirm screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfirmActivityTest {
    /**
     * The JPEG written by setUp; tests use it as the request's data and as the Uri expected back.
     */
    File photo;

    @Before
    public void setUp() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // FileOutputStream fails when the parent folder is absent, so the folders are made first;
        // mkdirs returning false for a folder that already exists does no harm.
        dir.mkdirs();
        photo = new File(dir, "P_confirm.jpg");
        Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(photo);
        // JPEG at quality 95 is lossy, so the centre pixel is only close to pure red, which is why
        // assertShows allows red above 200 and green below 60.
        red.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /**
     * Reads the bitmap behind the image view; the casts throw if that view holds any other kind of
     * drawable. For 64x48 the sampled pixel is (32, 24).
     */
    static void assertShows(Activity confirm, int width, int height) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) confirm.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(width, shown.getWidth());
        assertEquals(height, shown.getHeight());
        int pixel = shown.getPixel(width / 2, height / 2);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    @Test
    public void anEditRequestShowsThePhotoItsButtonsOpenTheEditorOnTheirTabAndAnEditReturnsIt() {
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.fromFile(photo))).setup().get();
        assertShows(confirm, 64, 48);
        // An edit request has no camera shot, so the re-shoot button must be hidden.
        assertEquals(View.GONE, confirm.findViewById(R.id.re_shoot).getVisibility());

        // buttons and tabs are parallel arrays; the last button is expected to send no tab_name
        // extra, so getStringExtra gives null there.
        int[] buttons = {R.id.btn_filter, R.id.btn_rotate, R.id.btn_crop, R.id.btn_deco, R.id.btn_frame, R.id.btn_edit};
        String[] tabs = {"FILTER", "ROTATE", "CROP", "STICKER", "FRAME", null};
        ShadowActivity.IntentForResult editor = null;
        // getNextStartedActivityForResult removes the request it returns, so each pass sees only
        // the editor started by that click; editor keeps the last one for the result step below.
        for (int i = 0; i < buttons.length; i++) {
            confirm.findViewById(buttons[i]).performClick();
            editor = shadowOf(confirm).getNextStartedActivityForResult();
            assertEquals(ImageEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
            // Every editor request uses request code 3, and the result below is delivered against
            // it.
            assertEquals(3, editor.requestCode);
            assertEquals(tabs[i], editor.intent.getStringExtra("tab_name"));
            assertEquals(photo.getPath(), editor.intent.getStringExtra("fullpath"));
        }

        // the editor saved: the photo goes back to the app that asked
        shadowOf(confirm).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        // An OK from the editor finishes the screen at once, and the result carries the photo's
        // own Uri, not anything from the editor's empty reply.
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals(Uri.fromFile(photo), shadowOf(confirm).getResultIntent().getData());
    }

    @Test
    public void aCaptureRequestShowsTheShotCanShootAgainAndOkReturnsTheBitmap() {
        // setup() runs the lifecycle through resume, and a capture request is expected to start
        // the camera during it, with no tap.
        ActivityController<ConfirmActivity> controller = Robolectric.buildActivity(ConfirmActivity.class,
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)).setup();
        ConfirmActivity confirm = controller.get();
        ShadowActivity.IntentForResult camera = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals("action.request.shoot", camera.intent.getAction());
        // The camera runs under request code 1, distinct from the editor's 3.
        assertEquals(1, camera.requestCode);

        // Pausing before the result and resuming after follows the device order, where
        // onActivityResult runs before onResume; the shot must be on screen after that sequence.
        controller.pause();
        shadowOf(confirm).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        controller.resume();
        assertShows(confirm, 64, 48);

        // Re-shoot starts the camera again with the same request code, without finishing the
        // screen.
        confirm.findViewById(R.id.re_shoot).performClick();
        camera = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(1, camera.requestCode);

        // the caller sent no extras, so it gets the picture itself
        confirm.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // With no output extra the picture travels in the "data" extra at its full 64x48 size.
        Bitmap data = shadowOf(confirm).getResultIntent().getParcelableExtra("data");
        assertEquals(64, data.getWidth());
        assertEquals(48, data.getHeight());
    }

    @Test
    public void aCancelledShotEndsTheRequestWithoutAResult() {
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class,
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo))).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(confirm).getNextStartedActivityForResult();
        // the caller's extras go on to the camera
        assertEquals(Uri.fromFile(photo), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The screen stays open while the camera request is outstanding.
        assertFalse(confirm.isFinishing());

        // A cancelled shot with null data finishes the screen and passes RESULT_CANCELED on to the
        // caller.
        shadowOf(confirm).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
    }
}
