/*
 * Inflates a layout holding a title text and a message text and lets callers set each one;
 * NLoginSimpleBaseView.showWarning sets both and makes this panel visible.
 */
package com.quanenix.app.ncamera.applogin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenix.app.ncamera.R;

public class NLoginWarningView extends LinearLayout
{
	private TextView titleView, messageView;
	
	public NLoginWarningView(Context context, AttributeSet attrs)
	{
		// Only the XML constructor exists, so this view is created through layout inflation, as
		// the login form's warningView is.
		super(context, attrs);
		LayoutInflater inflater =
			(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.nlogin_warning_view, this, true);
		
		titleView = (TextView)findViewById(R.id.errorTitle);
		messageView = (TextView)findViewById(R.id.errorMessage);
	}
	
	/**
	 * Does nothing if the layout lacks the title view; setMessage behaves the same way for the
	 * message view.
	 */
	public final void setTitle(String str)
	{
		if (titleView != null) {
			titleView.setText(str);
		}
	}
	
	public final void setMessage(String str)
	{
		if (messageView != null) {
			messageView.setText(str);
		}
	}
	
}
