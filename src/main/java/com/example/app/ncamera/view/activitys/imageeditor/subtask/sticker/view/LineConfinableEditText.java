package com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Text box that refuses input which would give it more lines than its maximum, and passes the Back
 * key (pressed while the keyboard is up) to its callback as "done".
 */
public class LineConfinableEditText extends EditText
{
	private Callback callback;
	private int lineLimit;
	private boolean confined = true;

	public LineConfinableEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFilters(new InputFilter[] { new InputFilter()
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				if (!confined || lineLimit <= 0)
				{
					return null;
				}
				String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
						+ dest.subSequence(dend, dest.length());
				return result.split("\n", -1).length > lineLimit ? "" : null;
			}
		} });
	}

	@Override
	public void setMaxLines(int maxLines)
	{
		super.setMaxLines(maxLines);
		lineLimit = maxLines;
	}

	public final void setCallback(Callback callback)
	{
		this.callback = callback;
	}

	/** From now on lets text through unchecked, for text the app sets itself. */
	public final void resetConfinement()
	{
		confined = false;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && callback != null)
		{
			callback.onDone();
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
