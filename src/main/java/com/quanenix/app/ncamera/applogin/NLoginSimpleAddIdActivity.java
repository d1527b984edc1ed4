package com.quanenix.app.ncamera.applogin;

import android.os.Bundle;

/**
 * Signs in one more ID for the simple sign-in: an empty form with simple sign-in on.
 */
public class NLoginSimpleAddIdActivity extends NSimpleLoginBaseActivity
{
	/** The form and its image callback, as SimpleAddIdImageTask names them. */
	NLoginSimpleBaseView loginView;
	final NLoginCallback loginListener = callback;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loginView = imageView;
		imageView.setAutoLoginChecked(true);
		imageView.setSimpleLoginChecked(true);
	}
}
