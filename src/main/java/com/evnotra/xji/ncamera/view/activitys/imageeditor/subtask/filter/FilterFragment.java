package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.filter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.logging.tracking.ActivityStack;
import com.evnotra.xji.ncamera.constants.FilterIdTable;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.activitys.filter.FilterSelectActivity;
import com.obbevia.view.activitys.imageeditor.EditorFragment;
import com.obbevia.view.activitys.imageeditor.EditorState;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;
import com.obbevia.view.activitys.imageeditor.PreviewFragment;
import com.quanenix.app.ncamera.view.activitys.imageeditor.layout.PictureInfoVO;
import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.HorizontialListView;

import java.io.File;
import java.net.URI;

/**
 * 图片编辑界面的滤镜片段
 */
public class FilterFragment extends EditorFragment {

    private static final String TAG = FilterFragment.class.getSimpleName();

    /**
     * -1 means the original picture with no filter; it is also the value at thumb list position 0.
     */
    int selectedFilter = -1;

    HorizontialListView thumbList;
    FilterThumbAdapter filterAdapter;
    ImageView originalButton;
    Button showAllButton;
    PreviewFragment previewFragment;

    int[] filterTypes;

    Uri fileUri;
    Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_filter_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActivityStack.getInstance().exclude(ImageEditorActivity.class);
        ActivityStack.getInstance().register(257);
        handler = new Handler();
        final int scrollX;
        // 调入状态参数
        if (getArguments() != null) {
            fileUri = getArguments().getParcelable("file_uri");
        }
        // 还原编辑状态
        if (savedInstanceState != null) {
            selectedFilter = savedInstanceState.getInt("filter_type", -1);
            scrollX = savedInstanceState.getInt("filter_list_scroll_x", 0);
        } else {
            scrollX = 0;
        }
        // 准备预览区
        FragmentManager fm = getFragmentManager();
        // A preview fragment left under the same tag, as after recreation, is removed first so
        // only one fragment holds the tag after the replace below.
        Fragment existedFragment = getFragmentManager().findFragmentByTag("filter_preview_fragment");
        if (existedFragment != null) {
            FragmentTransaction tran = getFragmentManager().beginTransaction();
            tran.remove(existedFragment);
            tran.commit();
        }
        // 初始化预览区域
        FragmentTransaction ft = fm.beginTransaction();
        previewFragment = (PreviewFragment) Fragment.instantiate(getActivity(), PreviewFragment.class.getName(), null);
        previewFragment.setRetainInstance(false);
        ft.replace(R.id.editor_filter_result_frame, previewFragment, "filter_preview_fragment");
        ft.commit();
        // 准备顶部按钮
        if (getActivity() != null) {
            final LinearLayout topBar = (LinearLayout) getActivity().findViewById(R.id.editor_top_bar);
            if (topBar != null) {
                // Posted so the top bar is rebuilt after the current layout pass; getActivity() is
                // checked again because the fragment may be detached by then.
                topBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // 13.33dp left margin converted to pixels for the screen density.
                            llp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.33f, getActivity().getResources().getDisplayMetrics());
                            topBar.removeAllViews();
                            topBar.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            RelativeLayout container = new RelativeLayout(getActivity());
                            topBar.addView(container, llp);
                            RelativeLayout.LayoutParams rlplcv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            rlplcv.addRule(RelativeLayout.CENTER_VERTICAL);
                            rlplcv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            ImageView titleView = new ImageView(getActivity());
                            titleView.setBackgroundResource(R.drawable.title_effect);
                            container.addView(titleView, rlplcv);
                        }
                    }
                });
            }
        }
        // 调整界面
        if (view != null) {
            originalButton = (ImageView) view.findViewById(R.id.editor_filter_original_btn);
            // Selection is applied on the first pre-draw, when the thumb list exists and is
            // measured; the listener removes itself so this runs once.
            originalButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    originalButton.getViewTreeObserver().removeOnPreDrawListener(this);
                    selectFilterType(selectedFilter);
                    // Returning false skips this frame so the list is first drawn with the
                    // selection already set.
                    return false;
                }
            });
            originalButton.setOnTouchListener(originalTouchListener);
            showAllButton = (Button) view.findViewById(R.id.editor_filter_show_all_btn);
            showAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到滤镜列表
                    if (fileUri != null) {
                        Uri uri = fileUri;
                        // fileUri must be a file: URI; URI.create and the File constructor throw
                        // for anything else.
                        File file = new File(URI.create(uri.toString()));
                        Intent intent = FilterSelectActivity.createIntent(getActivity(), file.getAbsolutePath(), false);
                        startActivityForResult(intent, 1);
                    }
                }
            });
            thumbList = (HorizontialListView) view.findViewById(R.id.editor_filter_thumb_list);
            // 设置缩略图
            thumbList.reset();
            // The list's own state saving is off; the scroll position is saved in
            // onSaveInstanceState and restored below instead.
            thumbList.setSaveEnabled(false);
            setupThumbList();
            updateOriginalButton();
        }
        if (scrollX != 0) {
            // Posted so the scroll runs after the list has been laid out with its adapter.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    thumbList.scrollTo(scrollX);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeParts(previewFragment);
        // Pairs with the register call in onViewCreated.
        ActivityStack.getInstance().unregister(257);
    }

    private void updateOriginalButton() {
        if (selectedFilter == -1) {
            originalButton.setVisibility(View.INVISIBLE);
        } else {
            originalButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupThumbList() {
        // 准备参数
        if (getActivity() != null) {
            // Slot 0 is the original (-1), followed by every FilterSelectActivity.FILTER_VALUES
            // entry, so list position p maps to FILTER_VALUES[p - 1].
            filterTypes = new int[FilterSelectActivity.FILTER_VALUES.length + 1];
            filterTypes[0] = -1;
            int index = 1;
            for (int filterType : FilterSelectActivity.FILTER_VALUES) {
                filterTypes[index++] = filterType;
            }
            // 准备图片
            if (thumbList != null && fileUri != null) {
                Bitmap thumbBitmap = null;
                RectF imageSize = new RectF(0, 0, 70, 70);
                PictureInfoVO pivo = new PictureInfoVO(getActivity(), fileUri);
                // The height comes from getHeightForWidth, keeping the picture's aspect ratio.
                RectF picSize = new RectF(0, 0, pivo.getWidth(), pivo.getHeightForWidth(pivo.getWidth()));
                Matrix mx = new Matrix();
                // Fits the picture inside a 70x70 box keeping its aspect ratio: 4000x3000 maps to
                // 70x52.5, 3000x4000 to 52.5x70, and the decode width is rounded, 52.5 + 0.5
                // giving 53.
                mx.setRectToRect(picSize, imageSize, Matrix.ScaleToFit.CENTER);
                mx.mapRect(picSize);
                thumbBitmap = pivo.decodeBitmap(getActivity(), (int) (picSize.width() + 0.5));
                // Without a decoded thumbnail no adapter or listener is set, so the list stays
                // empty.
                if (thumbBitmap != null) {
                    filterAdapter = new FilterThumbAdapter(getActivity(), filterTypes, thumbBitmap);
                    thumbList.setAdapter(filterAdapter);
                    thumbList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // 记录点击
                            if (position > 0) {
                                try {
                                    DataManager.getInstance().sendClick(FilterIdTable.ids[position - 1]);
                                } catch (Exception ex) {
                                }
                            }
                            applyFilter((Integer) filterAdapter.getItem(position));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }
        }
    }

    static void pressFeedback() {
    }

    // 按下状态: 0 松开, 1 按下
    View.OnTouchListener pressTouchListener = new View.OnTouchListener() {
        private int pressState = 0;
        private RectF bounds = new RectF();
        private boolean firstTouch = true;

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    firstTouch = true;
                case MotionEvent.ACTION_MOVE:
                    bounds.set(0, 0, v.getWidth(), v.getHeight());
                    if (bounds.contains(event.getX(), event.getY())) {
                        if (1 != pressState && firstTouch) {
                            pressState = 1;
                            pressFeedback();
                        }
                        firstTouch = false;
                        break;
                    }
                    // 移出按钮范围时按松开处理
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_HOVER_EXIT:
                    if (0 != pressState) {
                        pressState = 0;
                        pressFeedback();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    // 按下
    View.OnTouchListener originalTouchListener = new View.OnTouchListener() {
        private int pressState = 0;
        private RectF bounds = new RectF();
        private boolean firstTouch = true;

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                // ACTION_DOWN falls through to ACTION_MOVE on purpose, resetting firstTouch so
                // each gesture can press once.
                case MotionEvent.ACTION_DOWN:
                    firstTouch = true;
                case MotionEvent.ACTION_MOVE:
                    bounds.set(0, 0, v.getWidth(), v.getHeight());
                    // A press is recognised only on the first in-bounds event of a gesture; moving
                    // out and back in does not press again.
                    if (bounds.contains(event.getX(), event.getY())) {
                        if (1 != pressState && firstTouch) {
                            pressState = 1;
                            setOriginalPreview(pressState);
                        }
                        firstTouch = false;
                        break;
                    }
                    // 移出按钮范围时按松开处理
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_HOVER_EXIT:
                    if (0 != pressState) {
                        pressState = 0;
                        setOriginalPreview(pressState);
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the view's own touch handling.
            return false;
        }
    };
    // 位图区
    Bitmap filteredBitmap;

    /**
     * While the original button is held the unfiltered source is shown; releasing restores the
     * filtered result. Both are posted to run after the current event.
     */
    final void setOriginalPreview(final int pressState) {
        if (pressState == 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    previewFragment.setBitmap(sourceBitmap);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    previewFragment.setBitmap(filteredBitmap);
                }
            });
        }
    }

    // 滤镜列表回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The selection screen's index counts FILTER_VALUES only, hence +1 for the original
            // slot; a missing index of -1 selects position 0.
            int index = data.getIntExtra("extra_selected_filter_index", -1);
            int type = data.getIntExtra("extra_selected_filter_type", 0);
            thumbList.setSelection(index + 1);
            selectFilterType(type);
        }
    }

    // 更新列表看选中时对应的滤镜
    final void selectFilterType(int type) {
        // Linear search; an unknown type leaves index at filterTypes.length and the selection
        // unchanged.
        int index = 0;
        for (int t : filterTypes) {
            if (t == type) {
                break;
            }
            index++;
        }
        if (index < filterTypes.length && index >= 0) {
            thumbList.selectPosition(index, true);
            thumbList.invalidate();
        }
    }

    // 应用滤镜
    AsyncTask<Void, Void, Boolean> filterTask;
    Bitmap sourceBitmap;
    Object lock = new Object();
    volatile boolean applying = false;

    /**
     * Runs on the UI thread from the list listener. Reselecting the current type only shows
     * filteredBitmap again.
     */
    private void applyFilter(final int type) {
        if (getActivity() == null) {
            return;
        }
        synchronized (this) {
            if (selectedFilter != type) {
                if (type == -1) {
                    // The original cannot be restored until prepareSourceBitmap has filled
                    // sourceBitmap; selectedFilter then stays unchanged.
                    if (sourceBitmap == null) {
                        return;
                    }
                    if (((ImageEditorActivity) getActivity()).editBitmap == null) {
                        // With no current edit bitmap, a copy of the source becomes both the
                        // filtered result and the activity's edit bitmap.
                        filteredBitmap = Bitmap.createBitmap(sourceBitmap);
                        ((ImageEditorActivity) getActivity()).editBitmap = filteredBitmap;
                        previewFragment.setBitmap(filteredBitmap);
                    } else {
                        // The preview drops the old bitmap first; the recycle is posted so it runs
                        // on a later handler turn, after the preview stopped showing it.
                        previewFragment.setBitmap((Bitmap) null);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageEditorActivity) getActivity()).editBitmap.recycle();
                                ((ImageEditorActivity) getActivity()).editBitmap = null;
                                filteredBitmap = null;
                                filteredBitmap = Bitmap.createBitmap(sourceBitmap);
                                ((ImageEditorActivity) getActivity()).editBitmap = filteredBitmap;
                                previewFragment.setBitmap(filteredBitmap);
                            }
                        });
                    }
                } else {
                    // 已经在UI线程里了
                    if (getActivity() != null) {
                        // This dialog is dismissed in FilterApplyTask.onPostExecute.
                        getActivity().showDialog(76466);
                    }
                    // The 100 ms delay gives the dialog a chance to appear before filtering
                    // starts.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new FilterApplyTask(FilterFragment.this).execute(new Integer[]{type});
                        }
                    }, 100);
                }
                // selectedFilter changes before the filter task finishes; on failure
                // FilterApplyTask moves the list back to the original.
                selectedFilter = type;
                EditorState ds = EditorState.getInstance();
                if (ds != null) {
                    ds.selectedIndex = selectedFilter;
                }
                if (getActivity() != null && getActivity() instanceof ImageEditorActivity) {
                    ((ImageEditorActivity) getActivity()).updateSaveButton();
                }
                updateOriginalButton();
            } else {
                previewFragment.setBitmap(filteredBitmap);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("filter_type", selectedFilter);
            outState.putInt("filter_list_scroll_x", thumbList.getCurrentX());
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        if (getActivity() != null) {
            Logger.debug(TAG, "setSrcBitmap filter");
            // The incoming bitmap becomes the current filtered result.
            this.filteredBitmap = bitmap;
            if (previewFragment != null) {
                previewFragment.setBitmap(this.filteredBitmap);
                // 准备源文件
                if (sourceBitmap == null) {
                    filterTask = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object... params) {
                            Boolean result = true;
                            try {
                                // prepareSourceBitmap takes the lock itself, so clearPreview and
                                // filter tasks cannot recycle or read sourceBitmap at the same
                                // time; applying lets release and clearPreview cancel this task.
                                applying = true;
                                prepareSourceBitmap();
                                applying = false;
                            } catch (Exception ex) {
                                result = false;
                            }
                            return result;
                        }


                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            super.onPostExecute(result);
                            if (getActivity() != null) {
                                try {
                                    // dismissDialog throws when this dialog was never shown; that
                                    // is ignored.
                                    getActivity().dismissDialog(76466);
                                } catch (Exception ex) {
                                }
                                if (!((Boolean) result)) {
                                    // Shown when preparing the source failed.
                                    getActivity().showDialog(7);
                                }
                            }
                        }
                    };
                    filterTask.execute();
                }
            }
        }
    }

    @Override
    public void release() {
        // Cancels only while a task is marked as running.
        if (applying) {
            if (!filterTask.isCancelled()) {
                filterTask.cancel(true);
            }
        }
        previewFragment.setBitmap((Bitmap) null);
        // filteredBitmap is cleared on a later handler turn, after the preview was given null.
        handler.post(new Runnable() {
            @Override
            public void run() {
                filteredBitmap = null;
            }
        });
        super.release();
    }

    @Override
    protected void clearPreview() {
        if (applying) {
            filterTask.cancel(true);
        }
        synchronized (lock) {
            // Recycling happens under lock, so a filter task holding lock does not see
            // sourceBitmap recycled mid-filter.
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
            }
            sourceBitmap = null;
            System.gc();
        }
        previewFragment.setBitmap((Bitmap) null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                filteredBitmap = null;
            }
        });
    }

    public void prepareSourceBitmap() {
        if (getActivity() != null) {
            // editBitmap is read outside lock; whether it is recycled is checked inside.
            Bitmap srcBitmap = ((ImageEditorActivity) getActivity()).editBitmap;
            synchronized (lock) {
                if (srcBitmap != null && !srcBitmap.isRecycled()) {
                    if (sourceBitmap != null) {
                        sourceBitmap.recycle();
                        sourceBitmap = null;
                    }
                    // With a filter selected, editBitmap already holds the filtered image, so the
                    // unfiltered source is decoded again from fileUri instead of being copied.
                    if (EditorState.getInstance().selectedIndex != -1) {
                        sourceBitmap = null;
                        RectF bitmapFrame = new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
                        if (getActivity() != null) {
                            PictureInfoVO pi = new PictureInfoVO(getActivity(), fileUri);
                            RectF imageSize = new RectF(0, 0, pi.getWidth(), pi.getHeightForWidth(pi.getWidth()));
                            Matrix mx = new Matrix();
                            // FILL maps the picture onto the edit bitmap's frame, so the decode
                            // width equals editBitmap's width: a 1024x768 edit bitmap gives 1024 +
                            // 0.5, truncated to 1024.
                            mx.setRectToRect(imageSize, bitmapFrame, Matrix.ScaleToFit.FILL);
                            mx.mapRect(imageSize);
                            sourceBitmap = pi.decodeBitmap(getActivity(), (int) (imageSize.width() + 0.5));
                        }
                    } else {
                        // With no filter, editBitmap is the original; a mutable ARGB_8888 copy
                        // keeps sourceBitmap separate from later recycling of editBitmap.
                        sourceBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                }
            }
        }
    }
}
