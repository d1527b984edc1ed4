package com.quanenix.app.ncamera.applogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.nhn.android.naver.login.LoginAccountManager;

/**
 * Base of the sign-in screens: shows the login form and signs in through the sign-in SDK. A
 * sign-in returns RESULT_OK with the "ndrive_mode" the screen was opened with; a refused one
 * shows a warning on the form.
 */
public class NSimpleLoginBaseActivity extends Activity
{
	/** The login form; NSimpleLoginImageTask puts a downloaded captcha image on it. */
	NLoginSimpleBaseView imageView;

	/** Told by the image tasks once a captcha image is on the form. */
	final NLoginCallback callback = new NLoginCallback()
	{
		@Override
		public void onCallback()
		{
			refreshView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		imageView = new NLoginSimpleBaseView(this);
		imageView.setLoginListener(formListener);
		setContentView(imageView);
		imageView.setAutoLoginChecked(LoginAccountManager.getBaseInstance().isAutoLogin());
		refreshView();
	}

	/** Sets the form's fields up again. */
	void refreshView()
	{
		imageView.refreshSearchBars();
	}

	/** Signs in with what the form holds. */
	void login()
	{
		LoginAccountManager manager = LoginAccountManager.getBaseInstance();
		boolean simple = imageView.isSimpleLoginChecked();
		if (manager.login(imageView.getIdText(), imageView.getPwText(), imageView.isAutoLoginChecked(),
				simple ? LoginAccountManager.LoginType.SimpleLogin : LoginAccountManager.LoginType.NormalLogin)) {
			Intent result = new Intent();
			result.putExtra("ndrive_mode", getIntent().getIntExtra("ndrive_mode", 600));
			setResult(RESULT_OK, result);
			finish();
		} else {
			imageView.showWarning("로그인 실패", "아이디 또는 비밀번호를 확인해 주세요.");
			imageView.clearField(1);
		}
	}

	private final SimpleBaseViewListener formListener = new SimpleBaseViewListener()
	{
		@Override
		public void onStart()
		{
		}

		@Override
		public void onEnabled(boolean enabled)
		{
		}

		/** 3 is help; the other pages (find id, find password, join) belong to the sign-in service. */
		@Override
		public void onProgress(int percent)
		{
			if (percent == 3) {
				Intent intent = new Intent(NSimpleLoginBaseActivity.this, NLoginInAppBrowserActivity.class);
				intent.putExtra("url", AppInitializer.getHelpUrl());
				startActivity(intent);
			}
		}

		@Override
		public void onStop()
		{
			login();
		}

		@Override
		public void onVisible(boolean visible)
		{
		}

		@Override
		public void onReset()
		{
		}
	};
}
