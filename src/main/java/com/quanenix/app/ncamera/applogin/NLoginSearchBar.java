/*
 * Holds one single-line NLoginTextEdit that fills the bar's width, with setters for its hint, IME
 * action, masking, text, cursor and focus. The bar registers itself as the field's key and text
 * watcher and forwards both to the listener, passing itself so one listener can tell several bars
 * apart.
 */
package com.quanenix.app.ncamera.applogin;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One input field of the login form; its key presses and text changes go to a SearchBarListener.
 */
public class NLoginSearchBar extends LinearLayout implements TextWatcher, View.OnKeyListener
{
	private final NLoginTextEdit input;
	/**
	 * Null until set; keys then go to the field's own handling and text changes are dropped.
	 */
	private SearchBarListener listener;

	public NLoginSearchBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		input = new NLoginTextEdit(context);
		input.setSingleLine();
		addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		input.addTextChangedListener(this);
		input.setOnKeyListener(this);
	}

	/**
	 * Used when the bar is built in code, as NLoginCaptchaView does.
	 */
	public NLoginSearchBar(Context context)
	{
		this(context, null);
	}

	public final void setSearchBarListener(SearchBarListener searchBarListener)
	{
		listener = searchBarListener;
	}

	public final void setImeAction(int action)
	{
		input.setImeOptions(action);
	}

	public final void setInputHint(String hint)
	{
		input.setHint(hint);
	}

	public final void setPasswordInput()
	{
		input.maskInput();
	}

	public final String getInputText()
	{
		return input.getText().toString();
	}

	public final void setInputText(String text)
	{
		input.setText(text);
	}

	/**
	 * An index past the text's length makes EditText throw.
	 */
	public final void setInputSelection(int index)
	{
		input.setSelection(index);
	}

	public final void setInputFocus(boolean focus)
	{
		if (focus) {
			input.requestFocus();
		} else {
			input.clearFocus();
		}
	}

	/**
	 * Emptying the field also reaches the listener through afterTextChanged, with an empty string.
	 */
	public final void clearInput()
	{
		input.setText("");
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// True consumes the key; false, also returned when no listener is set, leaves it to the
		// field.
		return listener != null && listener.onKey(this, event);
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		if (listener != null) {
			listener.onTextChanged(this, s.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
