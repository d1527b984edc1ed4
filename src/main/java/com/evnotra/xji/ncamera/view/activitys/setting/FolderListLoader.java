/*
 * Fetches the folder list on its own thread into the activity's folderItems, then reports the
 * outcome to a handler. arg1 is 0 when fetchFolderList returned 0 and 1 for any other result. The
 * list is filled before the message is sent, so the handler side can read folderItems once the
 * message arrives.
 */
package com.evnotra.xji.ncamera.view.activitys.setting;

import android.os.Handler;
import android.os.Message;

import com.evnotra.xji.ncamera.ndrive.NdriveFolderLister;

final class FolderListLoader extends Thread {

  final MainSettingActivity activity;
  /** The handler. */
  Handler handler;

  FolderListLoader(MainSettingActivity aActivity, Handler aHandler) {
    activity = aActivity;
    handler = aHandler;
  }

  @Override
  public final void run() {

    NdriveFolderLister folderLister = new NdriveFolderLister(activity);

    int result = folderLister.fetchFolderList(activity.folderItems);

    if (result == 0) {
      Message message = handler.obtainMessage();
      message.arg1 = 0;
      handler.sendMessage(message);
    } else {
      Message message = handler.obtainMessage();
      message.arg1 = 1;
      handler.sendMessage(message);
    }
  }
}
