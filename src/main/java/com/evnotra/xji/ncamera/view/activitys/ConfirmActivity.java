/*
 * Sits between an app that sent a capture or pick intent and this app's camera screens, then
 * previews the result and hands it back. onCreate either takes the item from an EDIT intent or
 * starts capture through startCapture, whose result reaches onActivityResult and is stored as
 * mData. onResume draws the preview from mData, as a scaled bitmap in file mode and as a video
 * thumbnail otherwise. The edit buttons open ImageEditorActivity on the file, and a successful
 * edit confirms at once. onClickOK returns either a decoded bitmap or the uri, chosen by
 * mReturnBitmap and by whether the caller sent extras.
 */
package com.evnotra.xji.ncamera.view.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.nhncorp.android.sacommons.lcs.LCSRequestSuperActivity;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.camera.CameraUtil;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.common.util.ImageUtils;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.activitys.camera.CameraActivity;
import com.evnotra.xji.ncamera.view.activitys.camera.VideoActivity;
import com.evnotra.xji.ncamera.view.activitys.events.skinfilter.SkinFilterEventManager;
import com.obbevia.view.activitys.imageeditor.EditTabType;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;

import java.io.File;

public class ConfirmActivity extends LCSRequestSuperActivity {
    private static final String TAG = ConfirmActivity.class.getSimpleName();

    private ImageView mImageView;

    /**
     * Uri of the item to preview and return; it is null until capture returns or when an EDIT
     * intent had no data, and onResume then draws nothing.
     */
    private Uri mData;

    /**
     * Extras of the incoming intent, forwarded to the capture screen; when non-null, onClickOK
     * returns the uri instead of a bitmap.
     */
    private Bundle mExtras;

    /**
     * Chooses the preview path in onResume: true reads the file as an image, false shows a video
     * thumbnail.
     */
    private boolean mCaptureFileMode = true;
    /**
     * Only image capture leaves this true; video capture, content picks and EDIT intents set it
     * false, so a uri is returned.
     */
    private boolean mReturnBitmap = true;

    /**
     * Current preview bitmap, kept so the previous one can be recycled when a new one replaces it.
     */
    private Bitmap mBitmap = null;
    private Button mReShootButton;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle Bundle) {
        super.onCreate(Bundle);
        setContentView(R.layout.layout_confirm_activity);

        mImageView = (ImageView) findViewById(R.id.image);

        mReShootButton = (Button) findViewById(R.id.re_shoot);

        // An EDIT intent skips capture: re-shoot is hidden, and the intent's data is previewed and
        // returned as a uri.
        if (this.getIntent().getAction() != null
                && "android.intent.action.EDIT".compareTo(this.getIntent().getAction()) == 0) {
            mReShootButton.setVisibility(View.GONE);

            mData = this.getIntent().getData();
            Logger.info(TAG, "seq getData() : " + mData);
            Logger.info(TAG, "seq getData().toString : " + String.valueOf(mData));
            mReturnBitmap = false;
        } else {
            startCapture();
        }

        Logger.info(TAG, "shared onCreate");

        /* 디렉토리 생성 */
        FileUtils.ensureDirectory(CameraUtil.baseDirectory + "/filter_kind_image" + "/");
        new SkinFilterEventManager<>();
        // Shows the event badge on the filter button only while the event is active.
        if(SkinFilterEventManager.isEventActive(this) == true) {
        	((ImageView) findViewById(R.id.btn_filter_badge)).setImageResource(SkinFilterEventManager.getBadgeResId());
        }
    }

    @Override
    protected void onStart() {
        Logger.info(TAG, "onStart");

        super.onStart();
    }

    @Override
    protected void onResume() {
        Logger.info(TAG, "onResume");

        super.onResume();

        // 화면 캡쳐 실패 처리
        if (mData == null)
            return;

        // Reached only with a uri; image mode resolves it to a file path and shows a toast when
        // there is no path or the file is gone.
        if (mCaptureFileMode) {

            String filePath = getFilePath(mData);

            File f = filePath != null ? new File(filePath) : null;
            Bitmap newBitmap;
            if (filePath != null && f.exists()) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Screen width and height are passed as the bounds for the scaled decode.
                newBitmap = ImageUtils.readScaledBitmap(filePath, dm.widthPixels, dm.heightPixels,
                        Bitmap.Config.ARGB_8888);

                Logger.info(TAG, "image width = " + dm.widthPixels + ", height = " + dm.heightPixels + ", image = " + newBitmap);

                if (newBitmap != null) {
                    mImageView.setImageBitmap(newBitmap);
                }
            } else {
                Toast toastNotFound = Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_LONG);
                toastNotFound.setGravity(Gravity.CENTER, 0, 0);
                toastNotFound.show();
                newBitmap = null;
            }

            // The old bitmap is recycled only when a replacement exists, and only after the view
            // already shows the new one.
            if (mBitmap != null && newBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }

            mBitmap = newBitmap;

        } else {
            // Video mode resolves the path through ImageUtils and shows a mini thumbnail; an
            // unresolved path leaves the view unchanged.
            String filePath = ImageUtils.getFilePath(this.getContentResolver(), mData);
            if (filePath != null) {
                Bitmap newBitmap = ImageUtils.getVideoThumbnail(this.getContentResolver(), filePath, Thumbnails.MINI_KIND);
                mImageView.setImageBitmap(newBitmap);
            }
        }
    }

    @Override
    protected void onPause() {
        Logger.info(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Logger.info(TAG, "onStop");

        super.onStop();
    }

    /**
     * 카메라 다시 실행하고, mExtras에 요구되는 조건들을 중개를 위해 기억한다.
     * */
    private void startCapture() {
        // A missing action ends the screen at once; unknown actions also finish below, so only
        // image capture, video capture and content picks launch a camera screen.
        if (this.getIntent().getAction() == null) {
            finish();
        } else {

            Intent sIntent = null;
            String action = this.getIntent().getAction();
            if (MediaStore.ACTION_IMAGE_CAPTURE.compareTo(action) == 0) {
                mExtras = this.getIntent().getExtras();
                sIntent = new Intent(this, CameraActivity.class);
                mReturnBitmap = true;

            } else if (MediaStore.ACTION_VIDEO_CAPTURE.compareTo(action) == 0) {
                mExtras = this.getIntent().getExtras();
                sIntent = new Intent(this, VideoActivity.class);
                mReturnBitmap = false;
                // The bottom bar is hidden for video.
                this.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
            } else if (Intent.ACTION_GET_CONTENT.compareTo(action) == 0) {
                mExtras = this.getIntent().getExtras();
                sIntent = new Intent(this, CameraActivity.class);
                mReturnBitmap = false;
            } else {
                finish();
                return;
            }

            // The camera screen gets its own action plus the caller's extras and answers with
            // request code 1.
            sIntent.setAction("action.request.shoot");
            if (mExtras != null)
                sIntent.putExtras(mExtras);

            startActivityForResult(sIntent, 1);
        }
    }

    public void onClickReShoot(View view) {
        startCapture();
    }

    public void onClickOK(View view) {
        Intent intent = new Intent();

        // Example: an image-capture caller with no extras gets the decoded bitmap under "data"; a
        // caller that sent any extras, or any non-image flow, gets mData as the result uri.
        if (mReturnBitmap == true && mExtras == null) {
            intent.putExtra("data", ImageUtils.decodeBitmapSafely(getFilePath(mData)));
            Logger.info(TAG, "onClickOK() -> bitmap");
        } else {
            intent.setData(mData);
            Logger.info(TAG, "onClickOK() -> file uri : " + mData.toString());
        }

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Each edit button opens the editor on the current file with a tab name and "alternate_view";
     * request code 3 brings a successful edit back into onActivityResult.
     */
    public void onClickBtnFilter(View view) {
        DataManager.getInstance().sendClick("ppm.effect");
        Intent intent = new Intent(this, ImageEditorActivity.class);
        intent.putExtra("tab_name", EditTabType.FILTER.name());
        intent.putExtra("fullpath", getFilePath(mData));
        intent.putExtra("alternate_view", true);
        startActivityForResult(intent, 3);
        // Zero animations make the editor appear without a transition.
        overridePendingTransition(0, 0);

    }

    public void onClickBtnRotate(View view) {
        Intent intent = new Intent(this, ImageEditorActivity.class);
        intent.putExtra("tab_name", EditTabType.ROTATE.name());
        intent.putExtra("fullpath", getFilePath(mData));
        intent.putExtra("alternate_view", true);
        startActivityForResult(intent, 3);
        overridePendingTransition(0, 0);

    }

    public void onClickBtnCrop(View view) {
        Intent intent = new Intent(this, ImageEditorActivity.class);
        intent.putExtra("tab_name", EditTabType.CROP.name());
        intent.putExtra("fullpath", getFilePath(mData));
        intent.putExtra("alternate_view", true);
        startActivityForResult(intent, 3);
    }

    public void onClickBtnDeco(View view) {
        Intent intent = new Intent(this, ImageEditorActivity.class);
        intent.putExtra("tab_name", EditTabType.STICKER.name());
        intent.putExtra("fullpath", getFilePath(mData));
        intent.putExtra("alternate_view", true);
        startActivityForResult(intent, 3);
        overridePendingTransition(0, 0);
    }

    public void onClickBtnFrame(View view) {
        Intent intent = new Intent(this, ImageEditorActivity.class);
        intent.putExtra("tab_name", EditTabType.FRAME.name());
        intent.putExtra("fullpath", getFilePath(mData));
        intent.putExtra("alternate_view", true);
        startActivityForResult(intent, 3);
        overridePendingTransition(0, 0);
    }

    public void onClickBtnEdit(View view) {
        Intent intent = new Intent(this, ImageEditorActivity.class);
        // Unlike the tabbed buttons, this sends no tab_name and adds the CLEAR_TOP and SINGLE_TOP
        // flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("fullpath", getFilePath(mData));
        intent.putExtra("alternate_view", true);
        startActivityForResult(intent, 3);
        overridePendingTransition(0, 0);
    }

    /**
     * Asks the content resolver for the DATA column; if the cursor is null or empty, or lacks that
     * column, the uri's own path is used, so a uri with path /x/y.jpg yields /x/y.jpg.
     */
    private String getFilePath(Uri uri) {
        // uri ==> filePath
        Cursor c = getContentResolver().query(uri, new String[] {
            MediaStore.MediaColumns.DATA
        }, null, null, null);

        String filePath;
        if (c != null && c.getCount() != 0 && c.getColumnIndex(MediaStore.MediaColumns.DATA) != -1) {
            c.moveToFirst();
            filePath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
            Logger.info(TAG, "seq if cursor != null => filePath: " + filePath);
        } else {
            filePath = uri.getPath();
            Logger.info(TAG, "seq else cursor == null => filePath: " + filePath);
        }
        // Closed on both branches so no cursor is left open.
        if (c != null) {
            c.close();
        }

        return filePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Logger.info(TAG, "onActivityResult");

        // Backing out of capture leaves nothing to confirm, so the screen closes and the caller
        // gets this activity's default canceled result.
        if (requestCode == 1 && resultCode != RESULT_OK) {
            finish();
        } else {
            if (requestCode == 1) {
                mData = imageReturnedIntent.getData();

                // Image capture and content picks preview as images; video capture uses the
                // thumbnail path.
                if (MediaStore.ACTION_IMAGE_CAPTURE.compareTo(this.getIntent().getAction()) == 0 || Intent.ACTION_GET_CONTENT.compareTo(this.getIntent().getAction()) == 0) {
                    mCaptureFileMode = true;
                } else {
                    mCaptureFileMode = false;
                }
            } else if (requestCode == 3) {
                // A successful edit confirms straight away, returning through onClickOK without a
                // further tap.
                if (resultCode == RESULT_OK) {
                    mCaptureFileMode = true;
                    onClickOK(null);

                }

            } else {
                if (requestCode == 2) {
                    if (resultCode == Activity.RESULT_OK) {
                        mCaptureFileMode = true;
                    }
                }
            }

            // Runs on every path except the finish above, leaving the capture state at the last
            // value set.
            CameraUtil.resetCaptureState();
            CameraUtil.setCaptureState(4);

            CameraUtil.resetCaptureState();
            CameraUtil.setCaptureState(5);

        }
    }
}
