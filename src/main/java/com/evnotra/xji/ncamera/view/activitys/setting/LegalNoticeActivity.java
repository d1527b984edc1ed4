/*
 * Displays the license text from a raw resource in a text view. readLicenseText decodes the stream
 * as UTF-8 line by line, and onCreate sets the result on the view in one step.
 */
package com.evnotra.xji.ncamera.view.activitys.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LegalNoticeActivity extends BaseActivity {
  private static final String TAG = LegalNoticeActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_legal_notice);

    String legalNoticeText = "";
    TextView view = (TextView) findViewById(R.id.legal_notive_text_view);
    legalNoticeText = readLicenseText(getResources().openRawResource(
        R.raw.naver_camera_android_license));
    view.setText(legalNoticeText);
  }

  private static String readLicenseText(InputStream inputStream) {
    StringBuffer text = new StringBuffer();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
      // readLine strips line endings, so each line gets "\n" back, including the last line even
      // when the file does not end in a newline.
      for (String line = null; ((line = reader.readLine()) != null);)
        text.append(line + "\n");
    } catch (IOException e) {
      // A read error is logged and the text read so far is returned, so the view may show a
      // partial notice or an empty string.
      Logger.debug(TAG, e.getMessage());
    } finally {
      try {
        // The raw stream is closed whether or not reading failed.
        inputStream.close();
      } catch (IOException e) {
        Logger.debug(TAG, e.getMessage());
      }
    }
    return text.toString();
  }
}
