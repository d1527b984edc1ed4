package com.quanenix.app.ncamera.applogin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The area below the form; a tap on it tells the callback (the form then drops its focus).
 */
public class NLoginKeyboardView extends View implements View.OnClickListener
{
	private NLoginCallback callback;

	public NLoginKeyboardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnClickListener(this);
	}

	public final void setCallback(NLoginCallback nLoginCallback)
	{
		callback = nLoginCallback;
	}

	@Override
	public void onClick(View v)
	{
		if (callback != null) {
			callback.onCallback();
		}
	}
}
