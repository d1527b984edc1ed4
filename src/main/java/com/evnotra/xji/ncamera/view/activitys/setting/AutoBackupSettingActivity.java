/*
 * Lets the user choose whether automatic backup runs on any network or only on Wi-Fi, stored as
 * SettingsHub's always-on flag. onResume checks the radio button that matches the stored flag.
 * Each click handler sends its click code through DataManager, saves its choice and closes the
 * screen.
 */
package com.evnotra.xji.ncamera.view.activitys.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;

public class AutoBackupSettingActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_auto_backup_setting);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This runs in onResume rather than onCreate, so the buttons match the stored flag each time
    // the screen comes back to the front.
    if (SettingsHub.getSettings().isAlwaysOn()) {
      ((RadioButton) findViewById(R.id.autobackup_menu_3g_wifi))
          .setChecked(true);
    } else {
      ((RadioButton) findViewById(R.id.autobackup_menu_only_wifi))
          .setChecked(true);
    }
  }

  public void onClick3GWifi(View v) {
    DataManager.getInstance().sendClick("abs.always");
    SettingsHub.getSettings().setAlwaysOn(true);
    this.finish();
  }

  public void onClickOnlyWifi(View v) {
    DataManager.getInstance().sendClick("abs.wifi");
    SettingsHub.getSettings().setAlwaysOn(false);
    this.finish();
  }
}
