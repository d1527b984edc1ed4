/*
 * Routes an incoming intent to one of two screens and then gets out of the way. Each launch or new
 * intent runs dispatchIntent. An "edit" link carrying a filePath query is rewritten into an edit
 * request for ConfirmActivity, and that screen's result is passed back to the caller. Every other
 * intent, with or without data, opens CameraActivity, optionally forcing a camera mode, and this
 * activity finishes at once.
 */
package com.evnotra.xji.ncamera.view.activitys;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.view.activitys.camera.CameraActivity;

import java.io.File;

public class SchemeProcessActivity extends Activity {
    private static final String TAG = SchemeProcessActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the intent that first created the
        // activity, and the new link would be ignored.
        setIntent(intent);
        dispatchIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void dispatchIntent() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri == null) {
            routeToCamera(intent);
        } else if ("edit".equals(uri.getHost()) && uri.getQueryParameter("filePath") != null) {
            // Android decodes '+' in a query as a space, so each '+' is first escaped to %2b;
            // filePath=/sdcard/a+b.jpg then yields "/sdcard/a+b.jpg", not "/sdcard/a b.jpg".
            String filePath = Uri.parse(uri.toString().replaceAll("\\+", "%2b")).getQueryParameter("filePath");
            Logger.debug(TAG, "filepath = " + filePath);
            // The incoming intent is reused, so its extras go along to ConfirmActivity.
            intent.setComponent(new ComponentName(getBaseContext(), ConfirmActivity.class));
            // ConfirmActivity shows a given file only for EDIT; a link arrives as VIEW.
            intent.setAction(Intent.ACTION_EDIT);
            // setFlags replaces whatever flags the incoming intent carried rather than adding to
            // them.
            intent.setFlags(0x00080000);
            intent.setData(Uri.fromFile(new File(filePath)));
            // The result comes back through onActivityResult, which relays it and finishes.
            startActivityForResult(intent, 2);
        } else {
            routeToCamera(intent);
        }
    }

    private void routeToCamera(Intent origin) {
        Intent intent = new Intent(this, CameraActivity.class);
        Uri uri = null;
        if (origin != null)
            uri = origin.getData();
        intent.addFlags(0x24000000);
        if (uri != null) {
            String forceCameraMode = uri.getQueryParameter("cameraMode");
            // Only an all-digit value becomes an extra: "3" gives 3, while "-1", "abc" or an empty
            // value are skipped.
            if (!TextUtils.isEmpty(forceCameraMode) && TextUtils.isDigitsOnly(forceCameraMode)) {
                // Digits alone can still overflow an int, as with "99999999999"; the parse then
                // fails and no extra is added.
                try {
                    intent.putExtra("force_camera_mode", Integer.parseInt(forceCameraMode));
                } catch (Exception e) {
                }
            }
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than OK, custom codes included, is reported as cancelled, and data
        // is passed through either way.
        if (resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }
}
