/*
 * Stacks an image view above an NLoginSearchBar. A tap on the image only tells the listener; the
 * caller fetches the new picture and puts it on with setCaptchaImage.
 */
package com.quanenix.app.ncamera.applogin;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The captcha image with its input field; tapping the image asks for a new one.
 */
public class NLoginCaptchaView extends LinearLayout
{
	private final ImageView imageView;
	private final NLoginSearchBar inputBar;
	/**
	 * May stay null; a tap on the image then does nothing.
	 */
	private CaptchaListener listener;

	public NLoginCaptchaView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		imageView = new ImageView(context);
		addView(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRefresh();
				}
			}
		});
		inputBar = new NLoginSearchBar(context);
		addView(inputBar);
	}

	public final void setCaptchaListener(CaptchaListener captchaListener)
	{
		listener = captchaListener;
	}

	/**
	 * Exposes the field so the caller can read the typed answer or clear it.
	 */
	public final NLoginSearchBar getInputBar()
	{
		return inputBar;
	}

	public final void setCaptchaImage(Bitmap bitmap)
	{
		imageView.setImageBitmap(bitmap);
	}
}
