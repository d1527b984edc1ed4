/*
 * Text-stamp editor screen. onCreate sizes and positions the EditText from intent margins,
 * restores font, colour and list scroll, and attaches helper listeners. OK wraps the text into
 * explicit lines, enlarges the view by a computed stampScale and posts DecoTextBitmapRunnable,
 * which captures a bitmap and returns RESULT_OK. Back, the EditText's done callback and the dialog
 * all end in finishWithStamp, which returns RESULT_CANCELED with the draft text so a later launch
 * can restore it.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.adapter.ColorGridAdapter;
import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.HorizontialListView;
import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.LineConfinableEditText;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager.TabType;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager.TextFragmentTabsPager;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class DecoTextWriteActivity extends BaseActivity {
    private static final String TAG = DecoTextWriteActivity.class.getSimpleName();

    /**
     * Static, so the last colour stays across launches; onCreate overwrites it from the stampColor
     * extra, defaulting to its current value.
     */
    static int selectedColor = Color.WHITE;

    /**
     * Static, so the font tab last chosen is reopened on the next font selection.
     */
    private static TabType tabType = TabType.FONT;

    LineConfinableEditText editText;

    Button okButton;

    HorizontialListView colorList;

    ColorGridAdapter colorAdapter;

    /**
     * Filled once in onCreate from a colour array resource; positions match the colour list
     * adapter's items.
     */
    ArrayList<Integer> colors = new ArrayList<Integer>();

    private ArrayList<String> names = new ArrayList<String>();

    /**
     * Factor applied to text size, padding and container width before capture, always between 1.3
     * and 3.0 once computed in the OK handler.
     */
    float stampScale = 1.0F;

    /**
     * Set by DecoTextLayoutListener; stays 0 until the first layout, which forces the fallback
     * scale of 1.3.
     */
    int lineHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_image_deco_text_layout);
        okButton = (Button) findViewById(R.id.text_ok_btn);
        editText = (LineConfinableEditText) findViewById(R.id.text_stamp_edit_text);
        editText.setMaxLines(5);
        editText.setTextSize(dpToPx(15));

        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        int margin = getResources().getDimensionPixelSize(R.dimen.text_stamp_edit_text_margin);
        int topMargin = getIntent().getIntExtra("editTextTopMargin", 0);
        int leftMargin = getIntent().getIntExtra("editTextLeftMargin", 0);
        // Top and bottom both use topMargin, and left and right both use leftMargin, so the field
        // is inset symmetrically.
        textParams.topMargin = margin + topMargin;
        textParams.bottomMargin = margin + topMargin;
        textParams.leftMargin = margin + leftMargin;
        textParams.rightMargin = margin + leftMargin;
        editText.setLayoutParams(textParams);

        Display display = getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        int maxTextWidth = 0;
        // The width limit is applied only when a left margin was passed; otherwise the field has
        // no maximum width here.
        if (leftMargin > 0) {
            maxTextWidth = displayWidth - (margin + leftMargin)*2;
            editText.setMaxWidth(maxTextWidth);
        }
        // The height limit is derived from the display width. Example: width 1080, margin 20,
        // topMargin 100 gives 1080 - 40 - 200 = 840 pixels.
        int maxTextHeight = displayWidth - margin*2;
        if (topMargin > 0) {
            maxTextHeight = maxTextHeight - topMargin*2;
            editText.setMaxHeight(maxTextHeight);
        }
        editText.setMaxHeight(maxTextHeight);

        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }

        // Helpers are attached before text is set, so the watcher sees the text restored by the
        // layout listener and updates the OK button.
        editText.setCallback(new DecoTextWriteCallback(this));
        editText.addTextChangedListener(new DecoTextWatcher(this));
        editText.getViewTreeObserver().addOnGlobalLayoutListener(new DecoTextLayoutListener(this));

        String fontFilePath = getIntent().getStringExtra("fontFilePath");
        // With no font path in the intent, the first tab tag is taken as a file name under
        // /system/fonts/.
        if (TextUtils.isEmpty(fontFilePath)) {
            if (TextFragmentTabsPager.tabTags != null && TextFragmentTabsPager.tabTags.size() > 0) {
                fontFilePath = "/system/fonts/" + TextFragmentTabsPager.tabTags.get(0);
            }
        }
        if (!TextUtils.isEmpty(fontFilePath)) {
            // Failure to load the typeface is only logged, leaving the default font in place.
            try {
                Typeface typeface = Typeface.createFromFile(fontFilePath);
                editText.setTypeface(typeface);
            } catch (Exception e) {
                Logger.d(TAG, "error setTypeFace path=" + fontFilePath);
            }
        }

        // Set before setupColorList, which uses this value to mark the matching colour.
        selectedColor = getIntent().getIntExtra("stampColor", selectedColor);
        editText.setTextColor(selectedColor);

        colorList = (HorizontialListView) findViewById(R.id.text_stamp_color_list);
        loadColors();
        setupColorList();
    }

    private void loadColors() {
        int[] color = getResources().getIntArray(R.array.text_stamp_color_array);
        for(int pencilColor : color){
            colors.add(pencilColor);
        }
    }

    private void setupColorList() {
        colorList.bringToFront();
        // A second call only refreshes the existing adapter instead of creating another and
        // re-registering the click listener.
        if (colorAdapter != null) {
            colorAdapter.notifyDataSetChanged();

        } else {
            colorAdapter = new ColorGridAdapter(colors);
            colorList.setAdapter(colorAdapter);
            colorList.setOnItemClickListener(new DecoTextColorClickListener(this));
        }
        int colorSize = colors.size();
        // The first colour equal to selectedColor is marked; if none matches, no selection is set.
        for (int i = 0; i < colorSize; i++) {
            int color = colors.get(i);
            if (selectedColor == color) {
                colorAdapter.setSelectedPosition(i);
                break;
            }
        }
        int colorListXPosition = getIntent().getIntExtra("stampColorListXPosition", 0);
        colorList.scrollTo(colorListXPosition);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through confirmExit instead of closing at once.
        confirmExit();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Id 1 is the one showDialog uses in confirmExit. The negative button has no listener,
            // so it only dismisses the dialog.
            case 1: {
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
                dlgBuilder.setMessage(R.string.dialog_deco_cancel_text);
                dlgBuilder.setPositiveButton(R.string.dialog_deco_cancel_text_positive, new DecoTextDialogClickListener(this));
                dlgBuilder.setNegativeButton(R.string.dialog_deco_cancel_text_negative, null);
                dialog = dlgBuilder.create();
            }
            break;

            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Dispatches clicks by view id; only the OK button has a case, and other ids are ignored.
     */
    public void onClickHandler(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.text_ok_btn:
                onClickTextStampOkBtn(v);
                break;
        }
    }

    final void confirmExit() {
        String strText = editText.getText() == null ? null : editText.getText().toString();
        // Empty text ends at once; otherwise the dialog's positive button reaches finishWithStamp
        // as well.
        if (strText == null || "".equals(strText)) {
            finishWithStamp();
        } else {
            showDialog(1);
        }
    }

    final void finishWithStamp() {
        Intent intent = new Intent();
        // Keys match those read in onCreate and DecoTextLayoutListener, so passing this intent
        // back on the next launch restores text, colour, scroll and cursor.
        intent.putExtra("stampString", editText.getText().toString());
        intent.putExtra("stampColor", selectedColor);
        intent.putExtra("stampColorListXPosition", colorList.getCurrentX());
        intent.putExtra("stampTextPostion", editText.getSelectionStart());
        // RESULT_CANCELED marks that no bitmap was made, though the draft state travels with it.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    public void onClickTextStampOkBtn(View v) {
        DataManager.getInstance().sendClick("dtx.add");
        EditText editText = this.editText;
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        final CharSequence text = this.editText.getText();
        // Empty text returns RESULT_OK with only colour and scroll position, without bitmapUri.
        if (text == null || StringUtils.isEmpty(text.toString())) {
            Intent intent = new Intent();
            intent.putExtra("stampColor", selectedColor);
            intent.putExtra("stampColorListXPosition", colorList.getCurrentX());
            setResult(Activity.RESULT_OK, intent);
            finish();

        } else {
            // Line count is read before wrapText rewrites the text with explicit line breaks.
            final int lineCnt = editText.getLineCount();
            if (Build.VERSION.SDK_INT >= 11) {
                wrapText(text.toString());
            }
            this.editText.setVisibility(View.INVISIBLE);
            editText.setMinWidth(0);
            editText.setMaxWidth(Integer.MAX_VALUE);
            editText.setMaxHeight(Integer.MAX_VALUE);
            editText.setMaxLines(5);
            editText.setVerticalScrollBarEnabled(false);
            editText.setCursorVisible(false);
            editText.setBackgroundColor(Color.TRANSPARENT);
            editText.clearFocus();
            editText.clearComposingText();

            // getMeasuredWidth returns the last measured width, so the size changes just above are
            // not reflected yet.
            final int editTextWidth = editText.getMeasuredWidth();

            final Display display = getWindowManager().getDefaultDisplay();
            final int displayHeight = display.getHeight();
            final int displayWidth = display.getWidth();
            // This is a text area, width times lines times line height, compared with a square of
            // the display width. Example: display 1080, width 400, 2 lines, height 100 gives
            // 1166400 / 80000 = 14.58, then / 2.5 = 5.83, capped to 3.0. Width 900, 3 lines,
            // height 150 gives 1.15, raised to 1.3.
            final int maxTextWidth = editTextWidth * lineCnt * lineHeight;
            final int maxWindowSurface = displayWidth * displayWidth;
            // Zero area, for instance when lineHeight is still 0, skips the division and uses 1.3.
            if (maxTextWidth > 0) {
                stampScale = (float) maxWindowSurface / maxTextWidth;
                stampScale = stampScale / 2.5F;
                if (stampScale > 3.0f) {
                    stampScale = 3.0f;

                } else if (stampScale < 1.3f) {
                    stampScale = 1.3f;
                }

            } else {
                stampScale = 1.3f;
            }

            int margin = getResources().getDimensionPixelSize(R.dimen.text_stamp_edit_text_margin);
            int leftMargin = getIntent().getIntExtra("editTextLeftMargin", 0);

            int paddingLeft = editText.getPaddingLeft();
            int paddingRight = editText.getPaddingRight();
            int paddingTop = editText.getPaddingTop();
            int paddingBottom = editText.getPaddingBottom();

            View textStampLayout = findViewById(R.id.text_stamp_layout);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textStampLayout.getLayoutParams();
            // The container is widened to the scaled text width plus padding and both margins, so
            // the enlarged EditText is not clipped when captured.
            layoutParams.width = (int) (editTextWidth*stampScale + margin*2 + leftMargin*2 + paddingLeft*stampScale + paddingRight*stampScale);
            layoutParams.height = displayHeight * 2;
            textStampLayout.setLayoutParams(layoutParams);

            // Text size and padding are scaled by the same factor as the container width above, so
            // the wrapped lines keep their breaks.
            editText.setTextSize(dpToPx(15) * stampScale);
            editText.setPadding((int) (paddingLeft *stampScale),
                    (int) (paddingTop*stampScale),
                    (int) (paddingRight*stampScale),
                    (int) (paddingBottom*stampScale));

            Handler handler = new Handler();
            // Posting with no delay runs the capture after this handler returns, once the new
            // sizes have been applied to the view.
            handler.postDelayed(new DecoTextBitmapRunnable(this), 0);
        }
    }

    public void onFontSelectionClick(View v) {
        DataManager.getInstance().sendClick("dtx.font");
        Intent intent = new Intent(DecoTextWriteActivity.this, TextFragmentTabsPager.class);
        // Request code 1 must match the case handled in onActivityResult.
        intent.putExtra("textTabType", tabType);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // The tab type is saved for any result code, including cancel; a font is applied
                // only on RESULT_OK when the named file exists.
                tabType = (TabType) data.getSerializableExtra("textTabType");
                if (resultCode == RESULT_OK) {
                    String fontFileName = data.getStringExtra("fontFileName");
                    if (fontFileName != null) {
                        File fontFile = new File(fontFileName);
                        if (fontFile.exists()) {
                            Typeface typeface = Typeface.createFromFile(fontFileName);
                            editText.setTypeface(typeface);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Inserts explicit line breaks where the rendered text would wrap, so the capture keeps the
     * on-screen line layout. Character widths from the EditText's paint are summed; a segment
     * closes at a newline or when the sum exceeds the measured width minus horizontal padding, and
     * the overflowing character starts the next one. Example: each width 10, room 25, "abcdef"
     * gives "ab", "cd", "ef", joined as "ab\ncd\nef".
     */
    private void wrapText(String str) {
        Paint paint = new Paint(this.editText.getPaint());
        float[] widths = new float[str.length()];
        paint.getTextWidths(str.toString(), widths);

        int paddingLeft = this.editText.getPaddingLeft();
        int paddingRight = this.editText.getPaddingRight();

        int i = widths.length;

        float totalWidth = 0;
        int last = 0;
        final ArrayList<String> textSet = new ArrayList<String>();
        for (int k = 0; k < i; k++) {
            totalWidth += widths[k];

            // A newline that is the final character is not split on; it stays inside the last
            // segment.
            if (k != widths.length - 1
                    && str.substring(k, k + 1).equalsIgnoreCase("\n")) {
                textSet.add(str.substring(last, k));
                last = k + 1;
                totalWidth = 0;
            } else if (totalWidth > this.editText.getMeasuredWidth() - (paddingLeft + paddingRight)) {

                textSet.add(str.substring(last, k));

                totalWidth = widths[k];
                last = k;
            }

            if (k == widths.length - 1) {
                textSet.add(str.substring(last, k + 1));
            }
        }

        final int count = textSet.size();
        final StringBuilder sBuilder = new StringBuilder();
        for (int k = 0; k < count; k++) {
            // Segments are joined with a newline except after the last one, and except after a
            // segment that already holds one.
            if (k != count - 1 && !textSet.get(k).contains("\n")) {
                sBuilder.append(textSet.get(k) + "\n");
            } else {
                sBuilder.append(textSet.get(k));
            }
        }
        this.editText.resetConfinement();
        this.editText.setText(sBuilder);
    }

    // Builds a unique cache key for the rendered text bitmap
    static String makeBitmapUri(Bitmap bitmap) {
        // The key has the form "text_<hashCode>_<millis>"; the time part separates bitmaps that
        // share a hash code.
        String bitmapUri;
        if (bitmap != null && !bitmap.isRecycled()) {
            int hashCode = bitmap.hashCode();
            long currentTimeMillis = System.currentTimeMillis();
            bitmapUri = "text" + "_" + hashCode + "_" + currentTimeMillis;
        } else {
            // A null or recycled bitmap yields a null key.
            bitmapUri = null;
        }
        return bitmapUri;
    }
}
