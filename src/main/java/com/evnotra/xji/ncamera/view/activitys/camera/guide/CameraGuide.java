/*
 * Guide step that shows a one-time camera guide image and otherwise passes straight to the next
 * step. The image appears when bit 0 of the stored guide flags is set and the locale is Korean.
 * Closing the image runs the rest of the chain and then clears bit 0, so the image is not shown
 * again.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.guide;

import android.content.Context;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.view.dialog.DialogHelper;
import com.evnotra.xji.ncamera.view.dialog.GuideDialog;
import com.evnotra.xji.ncamera.view.dialog.GuideDialogListener;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;

final class CameraGuide extends GuideStep {
    private DialogHelper dialogBuilder;
    final Context context;

    public CameraGuide(BaseActivity activity) {
        this.dialogBuilder = new DialogHelper(activity);
        this.context = activity;
    }

    @Override
    public final void execute() {
        // Both conditions are required. In any other locale the flag stays set and the step just
        // continues.
        if ((SettingsManager.getInstance(this.context).getConfig().getGuideFlags() & 1) == 1 && AppUtils.isKoreanLocale(this.context)) {
            final GuideDialog dialog = this.dialogBuilder.createGuideDialog();
            dialog.setImage(R.drawable.guide_camera);
            dialog.setOnConfirmListener(new GuideDialogListener() {
                @Override
                public final void onClose() {
                    dialog.cancel();
                    // The flags are read before proceed runs the later steps, so any change those
                    // steps make to the flags is replaced by the write below.
                    int settingFlags = SettingsManager.getInstance(CameraGuide.this.context).getConfig().getGuideFlags();
                    proceed();
                    // ANDing with -2 clears only bit 0. For example, flags 0b0111 become 0b0110.
                    SettingsManager.getInstance(CameraGuide.this.context).getConfig().setGuideFlags(settingFlags & -2);
                }
            });
            dialog.show();
        } else {
            this.proceed();
        }
    }
}
