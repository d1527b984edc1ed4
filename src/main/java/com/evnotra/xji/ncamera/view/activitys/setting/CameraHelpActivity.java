/*
 * Shows the camera help layout full screen without a title bar.
 */
package com.evnotra.xji.ncamera.view.activitys.setting;

import android.os.Bundle;
import android.view.Window;

import com.nhncorp.android.sacommons.lcs.LCSRequestSuperActivity;
import com.evnotra.xji.ncamera.R;

public class CameraHelpActivity extends LCSRequestSuperActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView adds content, so this call has to
    // stay ahead of it.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.layout_camera_help);
  }
}
