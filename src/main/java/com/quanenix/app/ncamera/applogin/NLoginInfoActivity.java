/*
 * Builds its layout in code: a text line with the stored user ID above a sign-out button. The ID
 * is read once in onCreate, so a change while the screen is open is not shown.
 */
package com.quanenix.app.ncamera.applogin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.naver.login.LoginAccountManager;
import com.quanenix.app.ncamera.R;

/**
 * The signed-in account: its ID and a sign-out button. Signing out returns RESULT_OK.
 */
public class NLoginInfoActivity extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView idView = new TextView(this);
		String userId = LoginAccountManager.getBaseInstance().getUserId();
		idView.setText(userId == null ? "" : userId);
		layout.addView(idView);
		Button logoutButton = new Button(this);
		logoutButton.setText(R.string.nlogin_logout);
		// With no stored ID the text stays empty and the button is disabled, so sign-out is
		// offered only while an ID is known.
		logoutButton.setEnabled(userId != null);
		logoutButton.setOnClickListener(this);
		layout.addView(logoutButton);
		setContentView(layout);
	}

	@Override
	public void onClick(View v)
	{
		// Requests sign-out, then reports RESULT_OK to the opening screen and closes.
		LoginAccountManager.getBaseInstance().requestLogout();
		setResult(RESULT_OK);
		finish();
	}
}
