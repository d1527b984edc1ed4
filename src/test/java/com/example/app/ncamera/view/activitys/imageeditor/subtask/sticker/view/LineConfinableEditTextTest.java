/*
 * Checks LineConfinableEditText. Edits that would push its text past the maximum line count are
 * refused, while edits that keep within the limit go through. After resetConfinement, a setText
 * longer than the limit is kept. On the pre-IME path, Back is consumed on key up, where it calls
 * the callback's onDone once.
 */
package com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The text stamp's box: its line limit, and Back with the keyboard up ending the writing. */
@RunWith(RobolectricTestRunner.class)
public class LineConfinableEditTextTest {

    @Test
    public void aLineBeyondTheLimitIsRefusedButTheAppsOwnRewrappedTextPasses() {
        LineConfinableEditText box = new LineConfinableEditText(RuntimeEnvironment.getApplication(), null);
        box.setMaxLines(2);
        box.setText("one\ntwo");
        // A third line would exceed setMaxLines(2), so the append is refused and the text stays at
        // two lines.
        box.getText().append("\nthree");
        assertEquals("one\ntwo", box.getText().toString());
        // Words appended to the last line add no line, so this edit passes.
        box.getText().append(" more");
        assertEquals("one\ntwo more", box.getText().toString());

        box.resetConfinement();
        // After resetConfinement, three lines are kept even though the limit is still 2.
        box.setText("one\ntwo\nthree");
        assertEquals("one\ntwo\nthree", box.getText().toString());
    }

    @Test
    public void backWithTheKeyboardUpIsDone() {
        LineConfinableEditText box = new LineConfinableEditText(RuntimeEnvironment.getApplication(), null);
        final int[] done = {0};
        box.setCallback(new Callback() {
            @Override
            public void onDone() {
                done[0]++;
            }
        });
        // The down event is not consumed and does not call onDone. Only the up event returns true
        // and raises the count to 1.
        assertFalse(box.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(box.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, done[0]);
    }
}
