/*
 * Lets the user browse folders and choose where the app stores files, starting from the path in
 * the "CurrentPath" extra. hideProgress builds a fresh FolderListWidget for currentPath. The
 * up-folder control trims the last segment from the shown path and calls hideProgress again.
 * Saving resolves the chosen folder to a SnapAlbum folder, stores it through SettingsManager and
 * returns to MainSettingActivity.
 */
package com.evnotra.xji.ncamera.view.activitys.setting;

import org.apache.commons.lang3.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;
import com.evnotra.xji.ncamera.view.activitys.setting.widget.FolderListWidget;

import java.io.File;

public class StorageFileListActivity extends BaseActivity {

  String currentPath = null;
  FolderListWidget folderList = null;

  /** The root path. */
  private String rootPath = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.storage_folder_list_main);

    currentPath = getIntent().getStringExtra("CurrentPath");

    rootPath = Environment.getRootDirectory().getAbsolutePath();

    hideProgress();

    Button saveBtn = (Button) findViewById(R.id.current_storage_folder_save);
    saveBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        String chosenDir = folderList.getSelectedPath();

        String newPath = chosenDir + File.separator + "SnapAlbum";
        boolean isOK = false;
        // When the chosen path is blank, nothing is saved and the failure toast shows.
        if (StringUtils.isBlank(chosenDir)) {
          isOK = false;
        } else {
          // Example: "/sdcard/Pictures" yields "/Pictures", stripped to "Pictures", so
          // "/sdcard/Pictures/SnapAlbum" is created. "/sdcard/snapalbum" already ends in the
          // folder name (case is ignored), so it is saved as chosen.
          String folderName = chosenDir.substring(chosenDir
              .lastIndexOf(File.separator));
          if ("SnapAlbum".equalsIgnoreCase(StringUtils
              .isBlank(folderName) ? folderName : folderName.replaceAll(
              File.separator, ""))) {
            isOK = true;
            newPath = folderList.getSelectedPath();
          } else {
            // The result of createDirectory decides success, so a failed creation shows the
            // failure toast and nothing is stored.
            isOK = FileUtils.createDirectory(newPath);
          }
        }

        if (isOK) {
          Toast.makeText(getApplicationContext(),
              R.string.storage_folder_save_success, Toast.LENGTH_SHORT)
              .show();
          SettingsManager.getInstance(getApplicationContext())
              .getPreferences().setStoragePath(newPath);
          DataManager.getInstance().sendClick("set.pathok");
          Intent intent = new Intent(getBaseContext(),
              MainSettingActivity.class);
          // CLEAR_TOP with SINGLE_TOP returns to an existing MainSettingActivity and closes the
          // activities above it, instead of stacking a new copy.
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
              | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent);
          finish();
        } else {
          Toast.makeText(getApplicationContext(),
              R.string.storage_folder_save_fail, Toast.LENGTH_SHORT)
              .show();
        }
      }
    });

    LinearLayout upFolder = (LinearLayout) findViewById(R.id.storage_upper_folder_select);
    upFolder.setOnClickListener(new View.OnClickListener() {

      @Override
      public final void onClick(View v) {
        TextView txt = (TextView) findViewById(R.id.current_path);
        // The parent is taken from the displayed path text, not from currentPath.
        String lastPath = (String) txt.getText();

        int marker = lastPath.lastIndexOf('/');

        // Example: "/sdcard/DCIM" becomes "/sdcard". "/sdcard" has its only slash at index 0, so
        // it stays as it is and only a log line is written.
        if (marker > 0) {
          currentPath = lastPath.substring(0, marker);
          hideProgress();
        } else {
          Log.d("", "first upper folder");
        }
        // The click code is sent whether or not the path moved.
        DataManager.getInstance().sendClick("set.pathsel");
      }
    });
  }

  /**
   * Each call replaces folderList with a new widget, so the save handler reads the selection from
   * the latest one.
   */
  final void hideProgress() {
    folderList = new FolderListWidget(this);
    folderList.setCurrentPath(currentPath);
  }
}
