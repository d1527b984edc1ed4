/*
 * Shows the installed version and a button naming the newest version, plus links to web pages, the
 * market listing and the legal notice. onResume compares this package's versionName with the
 * version in the notice data returned by o.b. Each dotted part is padded to two digits so the two
 * versions compare as integers. When the notice reports nothing, or an older version, the button
 * shows the installed version and is disabled.
 */
package com.evnotra.xji.ncamera.view.activitys.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nhn.android.navernotice.NaverNoticeData;
import com.nhn.android.navernotice.o;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;
import com.evnotra.xji.ncamera.view.activitys.InAppBrowser;

import java.util.MissingFormatArgumentException;

public class InformationActivity extends BaseActivity {
  /** The TAG.*/
  private static final String TAG = InformationActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_information);

    // INVISIBLE hides the new-version button when isKoreanLocale returns false but keeps its space
    // in the layout.
    if (false == AppUtils.isKoreanLocale(this)) {
      Button upgradeBtn = (Button) findViewById(R.id.btn_new_ver);
      upgradeBtn.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    final String cur_ver = "0.0";
    String curVer;
    TextView textCurVer = (TextView) findViewById(R.id.text_cur_ver);
    try {
      // A missing package falls back to "0.0". A resource string with more format specifiers than
      // the single version argument throws MissingFormatArgumentException, and the exception's
      // name is shown instead.
      curVer = String.format(getResources().getString(
          R.string.information_cur_ver), getPackageManager().getPackageInfo(
          getPackageName(), 0).versionName);
    } catch (NameNotFoundException e) {
      e.printStackTrace();
      curVer = cur_ver;
    } catch (MissingFormatArgumentException e) {
      curVer = "MissingFormatArgumentException.";
      e.printStackTrace();
    }
    textCurVer.setText(curVer);

    String uxVer = "";
    String verStr = "";
    String newVer = "";
    Button btnNewVer = (Button) findViewById(R.id.btn_new_ver);
    try {
      verStr = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      NaverNoticeData noticeData = o.b(this);
      // A null notice, or an empty version below, means nothing newer. uxVer then falls back to
      // the installed version, and the button is disabled later.
      if (noticeData == null) {
        uxVer = verStr;
      } else {
        uxVer = noticeData.getVersion();
        Logger.debug(TAG, "notice newversion is not null : " + uxVer
            + " : " + noticeData.j());
      }

      if (uxVer.equalsIgnoreCase("")) {
        uxVer = verStr;
        Logger.debug(TAG, "notice newversion is a empty string");
      }

      if (!uxVer.equals(verStr)) {
        String[] arruxVer = uxVer.split("\\.");
        String latestVer = "";
        String curVerIndex = "";

        // Each part becomes two digits, so "1.2.10" gives "010210".
        for (int i = 0; i < arruxVer.length; i++) {
          latestVer += String.format("%02d", Integer.parseInt(arruxVer[i]));
        }

        String[] arrverStr = verStr.split("\\.");
        // The installed version uses at most as many parts as the notice version, so the two
        // strings line up part by part.
        for (int i = 0; i < arruxVer.length && i < arrverStr.length; i++) {
          curVerIndex += String.format("%02d", Integer.parseInt(arrverStr[i]));
        }

        // The installed version is newer than the one in the notice
        if (Integer.parseInt(curVerIndex) > Integer.parseInt(latestVer)) {
          uxVer = verStr;
        }
      }

      newVer = String.format(getResources().getString(
          R.string.information_new_ver), uxVer);
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    } catch (NumberFormatException e) {
      e.printStackTrace();
      // The button still names uxVer as it stood when parsing failed.
      newVer = String.format(getResources().getString(
          R.string.information_new_ver), uxVer);
    }
    btnNewVer.setText(newVer);

    // Equal strings disable the button and recolor it with font_color_t. This includes the case
    // where both are empty because the package lookup failed, which also leaves the button text
    // empty.
    if (verStr.compareTo(uxVer) == 0) {
      btnNewVer.setEnabled(false);
      btnNewVer.setTextColor(getResources().getColor(R.color.font_color_t));
    }
  }

  public void onClickUpgread(View v) {
    DataManager.getInstance().sendClick("prg.update");
    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://"
        + "search?q=pname:" + getPackageName()));
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  public void onClickShowNaverMobileWeb(View v) {
    startActivity(InAppBrowser.createIntent(this, "http://m.portal.example"));
  }

  public void onClickShowAppList(View v) {
    startActivity(InAppBrowser.createIntent(this,
        "http://mobile.portal.example/application/androidApp.html?path=inApp"));
  }

  public void onClickShowLegalNotice(View v) {
    Intent i = new Intent(this, LegalNoticeActivity.class);
    startActivity(i);
  }
}
