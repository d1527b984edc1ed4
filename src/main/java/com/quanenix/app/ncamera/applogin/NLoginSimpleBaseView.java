/*
 * Builds the login form from a layout, wires the id, password and captcha input bars, the buttons
 * and the two checkboxes to this view, and reports user actions to a single
 * SimpleBaseViewListener. Input reaches login() from the login button or from Enter in the
 * password bar; login() validates the fields in order and only then calls the listener's onStop.
 * The auto-login checkbox gates the simple-login checkbox: while it is unchecked, the simple-login
 * box and its texts are disabled and a covering row shows an explanatory dialog instead. Button
 * clicks and checkbox changes are ignored until setLoginListener has supplied a listener.
 */
package com.quanenix.app.ncamera.applogin;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenix.app.ncamera.R;

public class NLoginSimpleBaseView extends LinearLayout implements SearchBarListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Receives every outward event; it stays null until setLoginListener is called, and each use
	 * checks it for null first.
	 */
	SimpleBaseViewListener loginListener;
	
	private ScrollView scrollView;
	private NLoginWarningView warningView;
	private NLoginCaptchaView captchaView;
	private NLoginKeyboardView keyboardView;
	private Button loginButton, helpButton;
	private LinearLayout searchIdButton, searchPwButton, joinButton, simpleCheckButton;
	private CheckBox autoLoginBox;
	private TextView simpleCheckTitle,simpleCheckText;
	
	/**
	 * Package-visible and null when the inflated layout has no simpleloginBox view; every use is
	 * guarded, which is why simpleCheckTitle, simpleCheckText and simpleCheckButton are only
	 * looked up when it exists.
	 */
	CheckBox simpleLoginBox;
	
	/**
	 * Reassigned by refreshSearchBars; captchaInputBar, by contrast, is not found by id but taken
	 * from the captcha view.
	 */
	NLoginSearchBar idInputBar;
	private NLoginSearchBar pwInputBar,captchaInputBar;

	public NLoginSimpleBaseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Both constructors run the same setup, so the view works whether it is inflated from XML
		// or created in code.
		initViews();
	}

	public NLoginSimpleBaseView(Context context)
	{
		super(context);
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater =
			(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.nlogin_simple_base_view,this,true);

		((ScrollView)findViewById(R.id.scrollView)).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.clearFocus();
				return false;
			}
		});
		
		scrollView = (ScrollView)findViewById(R.id.scrollView);
	
		warningView = (NLoginWarningView)findViewById(R.id.warningView);
	
		captchaView = (NLoginCaptchaView)findViewById(R.id.captchaView);
		// captchaListener is a field initializer, which runs after super() and before this method,
		// so it is already assigned here.
		captchaView.setCaptchaListener(captchaListener);
		
		keyboardView = (NLoginKeyboardView)findViewById(R.id.keyboardView);
		keyboardView.setCallback(keyboardListener);
		
		// 5 and 2 are the IME action codes for "next" and "go"
		idInputBar = (NLoginSearchBar)findViewById(R.id.idInputbar);
		idInputBar.setSearchBarListener(this);
		idInputBar.setImeAction(5);
		idInputBar.setInputHint("네이버 아이디");
		
		pwInputBar = (NLoginSearchBar)findViewById(R.id.pwInputbar);
		pwInputBar.setSearchBarListener(this);
		pwInputBar.setImeAction(2);
		pwInputBar.setInputHint("네이버 비밀번호");
		pwInputBar.setPasswordInput();
		
		// The captcha bar belongs to captchaView and exists even while the captcha is hidden;
		// login() only requires its text while captchaView is VISIBLE.
		captchaInputBar = captchaView.getInputBar();
		captchaInputBar.setSearchBarListener(this);
		captchaInputBar.setImeAction(5);
		captchaInputBar.setInputHint("문자입력");
		
		loginButton = (Button)findViewById(R.id.loginBt);
		loginButton.setOnClickListener(this);
		
		searchIdButton = (LinearLayout)findViewById(R.id.searchIdBt);
		searchIdButton.setOnClickListener(this);
		
		searchPwButton = (LinearLayout)findViewById(R.id.searchPwBt);
		searchPwButton.setOnClickListener(this);
		
		joinButton = (LinearLayout)findViewById(R.id.joinBt);
		joinButton.setOnClickListener(this);
	
		helpButton = (Button)findViewById(R.id.helpBt);
		helpButton.setOnClickListener(this);
		
		autoLoginBox = (CheckBox)findViewById(R.id.autologinBox);
		autoLoginBox.setOnCheckedChangeListener(this);
		
		// Optional in the layout; when absent, the simple-login gating here, in
		// setAutoLoginChecked and in onCheckedChanged is skipped.
		simpleLoginBox = (CheckBox)findViewById(R.id.simpleloginBox);
		if (simpleLoginBox != null) {
			simpleLoginBox.setOnCheckedChangeListener(this);
			
			simpleCheckTitle = (TextView)findViewById(R.id.nlogin_simple_base_check_title);
			simpleCheckText = (TextView)findViewById(R.id.nlogin_simple_base_check_text);
			simpleCheckButton = (LinearLayout)findViewById(R.id.nlogin_simple_base_check_button);
			// The row is clickable only while the simple-login box is disabled (see
			// setAutoLoginChecked), so tapping the greyed option shows a dialog saying that
			// auto-login must be chosen first.
			simpleCheckButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 상태체크
					if (simpleLoginBox.isEnabled() == false) {
						AlertDialog.Builder b = new AlertDialog.Builder(getContext());
						b.setMessage(String.format("로그인 유지 설정을 먼저 선택하신 후 간편 로그인 설정 선택이 가능합니다."));
						b.setPositiveButton("확인", null);
						b.setTitle("간편 로그인 설정");
						b.show();
					}
				}
			});
		}
	}
	
	/**
	 * Re-finds both bars by id and reapplies listener, IME action, hint and masking, so a bar that
	 * has been replaced in the hierarchy gets the same setup as in initViews; the cursor is then
	 * moved to the end of any existing text. A bar that is still null is skipped.
	 */
	public final void refreshSearchBars() {
		
		if (idInputBar != null) {
			String str;
			
			idInputBar = (NLoginSearchBar)findViewById(R.id.idInputbar);
			idInputBar.setSearchBarListener(this);
			idInputBar.setImeAction(5);
			idInputBar.setInputHint("네이버 아이디");
			
			str = idInputBar.getInputText();
			if (str != null) {
				idInputBar.setInputSelection(str.length());
			}
		}
		
		if (pwInputBar != null) {
			String str;
			
			pwInputBar = (NLoginSearchBar)findViewById(R.id.pwInputbar);
			pwInputBar.setSearchBarListener(this);
			pwInputBar.setImeAction(2);
			pwInputBar.setInputHint("네이버 비밀번호");
			pwInputBar.setPasswordInput();
			
			str = pwInputBar.getInputText();
			if (str != null) {
				pwInputBar.setInputSelection(str.length());
			}
		}
	}
	
	/**
	 * Checks in a fixed order and reports only the first problem: an empty id gives error 0, then
	 * an empty password gives error 1, then empty captcha text gives error 2, but only while the
	 * captcha is shown. Example: id "a", an empty password and an empty visible captcha yield only
	 * error 1. When every check passes, onStop is called with no arguments; the values stay
	 * readable through getIdText, getPwText and getCaptchaText.
	 */
	public final void login() {
		String id = idInputBar.getInputText();
		String pw = pwInputBar.getInputText();
		String captcha = captchaInputBar.getInputText();

		// 아이디 / 비밀번호 / 스팸문자 검사
		if (id == null || id.length() == 0) {
			showError(0);
		}
		else if (pw == null || pw.length() == 0) {
			showError(1);
		}
		else if (captchaView.getVisibility() == View.VISIBLE && (captcha == null || captcha.length() == 0)) {
			showError(2);
		}
		else {
			// 로그인
			if (loginListener != null) {
				loginListener.onStop();
			}
		}
	}
	
	/**
	 * Calls setInputFocus(false) only on bars that currently hold focus; it is used by the login
	 * button, the keyboard view callback, Enter handling and focusField.
	 */
	final void clearBarFocus()
	{
		if (idInputBar.hasFocus()) {
			idInputBar.setInputFocus(false);
		}
		if (pwInputBar.hasFocus()) {
			pwInputBar.setInputFocus(false);
		}
		if (captchaInputBar.hasFocus()) {
			captchaInputBar.setInputFocus(false);
		}
	}
	
	/**
	 * Sets the auto-login box and applies the same enabling of the simple-login controls as
	 * onCheckedChanged. setChecked only notifies the change listener when the state actually
	 * changes, and that listener skips the gating without a loginListener, so repeating it here
	 * keeps the controls consistent in both cases.
	 */
	public final void setAutoLoginChecked(boolean isChecked)
	{
		if (autoLoginBox != null) {
			autoLoginBox.setChecked(isChecked);

			if (simpleLoginBox != null) {
				if (isChecked == true) {
					simpleLoginBox.setEnabled(true);
					simpleLoginBox.setClickable(true);
					
					simpleCheckTitle.setEnabled(true);
					simpleCheckText.setEnabled(true);
					// Once the box is enabled, the covering row stops taking clicks so that taps
					// reach the checkbox instead of the dialog.
					simpleCheckButton.setClickable(false);
				}
				else
				{
					simpleLoginBox.setEnabled(false);
					simpleLoginBox.setClickable(false);
					
					simpleCheckTitle.setEnabled(false);
					simpleCheckText.setEnabled(false);
					simpleCheckButton.setClickable(true);
				}
			}
		}
	}
	
	public final void setSimpleLoginChecked(boolean isChecked) {
		if (simpleLoginBox != null) {
			simpleLoginBox.setChecked(isChecked);
		}
	}
	
	/**
	 * Returns false when the layout has no simple-login box, the same fallback that
	 * isAutoLoginChecked uses.
	 */
	public final boolean isSimpleLoginChecked() {
		if (simpleLoginBox != null) {
			return simpleLoginBox.isChecked();
		}
		else {
			return false;
		}
	}
	
	public final boolean isAutoLoginChecked()
	{
		if (autoLoginBox != null) {
			return autoLoginBox.isChecked();
		}
		else {
			return false;
		}
	}
	
	public final void setLoginListener(SimpleBaseViewListener listener)
	{
		loginListener = listener;
	}
	
	/**
	 * Returns null if the bar is missing, otherwise whatever the bar reports; login() treats a
	 * null value the same as empty text.
	 */
	public final String getIdText()
	{
		if (idInputBar != null) {
			return idInputBar.getInputText();
		}
		else {
			return null;
		}
	}
	
	/**
	 * A null text is ignored rather than clearing the field; clearField is the way to empty it.
	 */
	public final void setIdText(String text)
	{
		if (text != null && idInputBar != null) {
			idInputBar.setInputText(text);
		}
	}
	
	public final String getPwText()
	{
		if (pwInputBar != null) {
			return pwInputBar.getInputText();
		}
		else {
			return null;
		}
	}
	
	public final void setPwText(String text)
	{
		if (text != null && pwInputBar != null) {
			pwInputBar.setInputText(text);
		}
	}
	
	public final void setCaptchaText(String text)
	{
		if (text != null && captchaInputBar != null) {
			captchaInputBar.setInputText(text);
		}
	}
	
	public final String getCaptchaText() {
		if (captchaInputBar != null) {
			return captchaInputBar.getInputText();
		}
		else {
			return null;
		}
	}
	
	/**
	 * Field codes match those used by showError: 0 is id, 1 is password and 2 is captcha, and any
	 * other value falls back to the id bar. Focus is cleared first so that only one bar holds
	 * input focus.
	 */
	private void focusField(int field)
	{
		clearBarFocus();
		
		switch (field) {
		case 0:
			if (idInputBar != null) {
				idInputBar.requestFocus();
				idInputBar.setInputFocus(true);
			}
			break;
		case 1:
			if (pwInputBar != null) {
				pwInputBar.requestFocus();
				pwInputBar.setInputFocus(true);
			}
			break;
		case 2:
			if (captchaInputBar != null) {
				captchaInputBar.requestFocus();
				captchaInputBar.setInputFocus(true);
			}
			break;
		default:
			if (idInputBar != null) {
				idInputBar.requestFocus();
				idInputBar.setInputFocus(true);
			}
			break;
		}
	}
	
	/**
	 * Uses the same field codes as focusField, with unknown codes clearing the id bar; the bar is
	 * focused before its input is cleared. Unlike focusField, it neither removes focus from the
	 * other bars nor calls setInputFocus.
	 */
	public final void clearField(int field)
	{
		switch (field) {
		case 0:
			if (idInputBar != null) {
				idInputBar.requestFocus();
				idInputBar.clearInput();;
			}
			break;
		case 1:
			if (pwInputBar != null) {
				pwInputBar.requestFocus();
				pwInputBar.clearInput();;
			}
			break;
		case 2:
			if (captchaInputBar != null) {
				captchaInputBar.requestFocus();
				captchaInputBar.clearInput();;
			}
			break;
		default:
			if (idInputBar != null) {
				idInputBar.requestFocus();
				idInputBar.clearInput();;
			}
			break;
		}
	}
	
	/**
	 * Shows the warning panel and hides the captcha in the same step, then scrolls to the top so
	 * the warning is in view.
	 */
	public final void showWarning(String title, String msg)
	{
		if (warningView != null) {
			warningView.setVisibility(View.VISIBLE);
			warningView.setTitle(title);
			warningView.setMessage(msg);
		}
		if (captchaView != null) {
			captchaView.setVisibility(View.GONE);
		}
		scrollView.smoothScrollTo(0,0);
	}
	
	/**
	 * A null bitmap is ignored and leaves the captcha view as it was; a non-null one makes the
	 * captcha visible, and from then on login() also requires captcha text.
	 */
	public final void setImage(Bitmap bmp)
	{
		if (bmp != null) {
			captchaView.setVisibility(View.VISIBLE);
			captchaView.setCaptchaImage(bmp);
		}
	}
	
	/**
	 * Being a field initializer, it is assigned before initViews runs in either constructor. A
	 * captcha refresh is forwarded as onReset.
	 */
	CaptchaListener captchaListener = new CaptchaListener()
	{
		public final void onRefresh()
		{
			if (loginListener != null) {
				loginListener.onReset();
			}
		}
	};
	
	/**
	 * Runs when the keyboard view calls back, and removes focus from every input bar.
	 */
	NLoginCallback keyboardListener = new NLoginCallback()
	{
		public final void onCallback()
		{
			clearBarFocus();
		}
	};

	/**
	 * Only the id bar matters here: when its text becomes null or empty, the listener's onStart is
	 * called.
	 */
	@Override
	public final void onTextChanged(NLoginSearchBar searchBar, String text)
	{
		if (searchBar != null &&
			loginListener != null) {
			if (searchBar == idInputBar) {
				if (text == null || text.length() == 0) {
					loginListener.onStart();	
				}
			}
		}
	}

	/**
	 * Only item position 1 in the id bar triggers onStart; other positions and other bars are
	 * ignored.
	 */
	@Override
	public final void onItemSelected(NLoginSearchBar searchBar, int position)
	{
		if (loginListener != null &&
			searchBar == idInputBar) {
			switch (position) {
			case 1:
				loginListener.onStart();
				break;
			}
		}
	}

	/**
	 * Acts only on the down half of an Enter key, so one press is handled once. Enter moves focus
	 * from id to password and from captcha to id; in the password bar it runs login() after 500
	 * ms. Returning false leaves the event unconsumed, so the bar's own key handling still runs.
	 */
	@Override
	public final boolean onKey(NLoginSearchBar searchBar, KeyEvent event)
	{
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN ) {
			clearBarFocus();
			
			if (searchBar == idInputBar) {
				pwInputBar.setInputFocus(true);
			}
			else if (searchBar == captchaInputBar) {
				idInputBar.setInputFocus(true);
			}
			else if (searchBar == pwInputBar) {
				postDelayed(new Runnable()
				{
					public final void run()
					{
						login();
					}
				},500);
			}
		}
		
		return false;
	}
	
	/**
	 * Maps searchIdButton, searchPwButton, joinButton and helpButton to onProgress codes 0 to 3 in
	 * that order; the login button clears focus and then validates through login().
	 */
	@Override
	public void onClick(View v)
	{
		if (loginListener != null) {
			if (v == searchIdButton) {
				loginListener.onProgress(0);
			}
			else if (v == searchPwButton) {
				loginListener.onProgress(1);
			}
			else if (v == joinButton) {
				loginListener.onProgress(2);
			}
			else if (v == helpButton) {
				loginListener.onProgress(3);
			}
			else if (v == loginButton) {
				clearBarFocus();
				
				login();
			}
		}
	}
	
	/**
	 * The auto-login box reports onEnabled and gates the simple-login controls; the simple-login
	 * box reports onVisible. Without a listener, neither the callbacks nor the gating happen.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (loginListener != null) {
			if (buttonView == autoLoginBox) {
				
				loginListener.onEnabled(isChecked);
				
				if (simpleLoginBox != null) {
					if (isChecked == true) {
						simpleLoginBox.setEnabled(true);
						simpleLoginBox.setClickable(true);
						
						simpleCheckTitle.setEnabled(true);
						simpleCheckText.setEnabled(true);
						simpleCheckButton.setClickable(false);
					}
					else
					{
						simpleLoginBox.setEnabled(false);
						simpleLoginBox.setClickable(false);
						
						simpleCheckTitle.setEnabled(false);
						simpleCheckText.setEnabled(false);
						simpleCheckButton.setClickable(true);
					}
				}
			}
			else if (buttonView == simpleLoginBox) {
				loginListener.onVisible(isChecked);
			}
		}
	}

	/**
	 * Maps error codes to a short toast. Codes 0 to 2 also focus the matching field, code 5 only
	 * shows a message, and any other code shows nothing because msg stays null.
	 */
	private void showError(int error)
	{
		String msg = null;

		switch (error) {
		case 0:
			msg = "아이디를 입력해 주세요";
			focusField(0);
			break;
		case 1:
			msg = "비밀번호를 입력해 주세요";
			focusField(1);
			break;
		case 2:
			msg = "이미지 문자를 입력해 주세요";
			focusField(2);
			break;
		case 5:
			msg = "로그인을 취소하였습니다.";
			break;
		default:
			break;
		}

		if (msg != null) {
			Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
		}
	}
}
