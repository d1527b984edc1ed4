/*
 * Applies a video-mode menu choice to VideoActivity. The Integer tag on the clicked view picks a
 * size limit, progress visibility and state image, logs the click, and then reopens the camera on
 * its current id in that mode. Tags 1 and 2 set a non-zero maxFileSize, so onInfo shows
 * percentages; any other tag sets 0 and hides the progress widgets.
 */
package com.evnotra.xji.ncamera.view.activitys.camera;

import android.view.View;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.activitys.camera.widget.menu.OnItemClickCallback;

/**
 * 비디오 모드에서 메뉴 클릭 이벤트 처리
 */
final class VideoItemClickListener implements OnItemClickCallback {

    final VideoActivity activity;                                                    // Activity

    VideoItemClickListener(VideoActivity activity) {

        this.activity = activity;

    }

    @Override
    public final void onItemClick(View view, int position) {

        // The tag must be an Integer; it is both the switch key and the mode passed to openCamera.
        int type = (Integer) view.getTag();                                            // 비디오 전송 타입

        switch (type) {

            case 1:                                                                    // 비디오 블로그 전송
                DataManager.getInstance().sendClick("vcm.blog");
                activity.maxFileSize = 100857600;
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.videoStateImage.setVisibility(View.VISIBLE);
                activity.videoStateImage.setImageResource(R.drawable.title_progress_blog);
                activity.resetProgress();
                break;

            case 2:                                                                    // 메일 비디오 전송
                DataManager.getInstance().sendClick("vcm.mailme");
                activity.maxFileSize = 10000000;
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.videoStateImage.setVisibility(View.VISIBLE);
                activity.videoStateImage.setImageResource(R.drawable.title_progress_me2);
                activity.resetProgress();
                break;

            default:                                                                                // 일반 비디오
                DataManager.getInstance().sendClick("vcm.gen");
                activity.maxFileSize = 0;
                activity.progressBar.setVisibility(View.INVISIBLE);
                activity.videoStateImage.setVisibility(View.INVISIBLE);
                break;

        }

        // The label and progress are cleared for every choice, including the default one that
        // skips resetProgress, before the camera reopens in the new mode.
        activity.progressText.setLabel("");
        activity.progress = 0;
        activity.videoView.openCamera(activity.cameraDevice.getCameraId(), type);

    }

}
