/*
 * An EditText that can block typing and treats an input-method completion as a done signal sent to
 * a DoneListener; maskInput hides the characters as a password would be.
 */
package com.quanenix.app.ncamera.applogin;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;

public class NLoginTextEdit extends EditText
{
	DoneListener listener;
	/**
	 * Starts as true; while it is false, dispatchKeyEvent passes only Enter and D-pad center keys
	 * to EditText.
	 */
	boolean editable = true;

	public NLoginTextEdit(Context context)
	{
		super(context);
	}
	
	public NLoginTextEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public final void setListener(DoneListener doneListener)
	{
		listener = doneListener;
	}
	
	public final boolean isEditable()
	{
		return editable;
	}
	
	public final void maskInput()
	{
		setTransformationMethod(new PasswordTransformationMethod());
	}
	
	/**
	 * Blocked keys return false, so they are reported to the caller as unhandled.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		
		if (editable == true ||
			event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ||
			event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			ret = super.dispatchKeyEvent(event);
		}
		
		return ret;
	}

	/**
	 * A committed completion only triggers onDone; its content is not used here.
	 */
	@Override
	public void onCommitCompletion(CompletionInfo text)
	{
		if (listener != null) {
			listener.onDone();
		}
	}
}
