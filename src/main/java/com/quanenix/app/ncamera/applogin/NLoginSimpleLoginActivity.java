package com.quanenix.app.ncamera.applogin;

import android.os.Bundle;

import com.nhn.android.naver.login.LoginAccountManager;

/**
 * The simple sign-in screen, opened while accounts are stored: the form starts with the first
 * stored ID and simple sign-in on.
 */
public class NLoginSimpleLoginActivity extends NSimpleLoginBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		imageView.setIdText(LoginAccountManager.getBaseInstance().getAccountList().get(0));
		imageView.setAutoLoginChecked(true);
		imageView.setSimpleLoginChecked(true);
	}
}
