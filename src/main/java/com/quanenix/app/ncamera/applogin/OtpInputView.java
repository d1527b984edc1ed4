/*
 * Input panel for a one-time password: inflates its layout into this LinearLayout, fills a help
 * text box, and reports submissions through an OtpSubmitListener. Pressing OK copies the box
 * contents into the public text field and then calls onSubmit, so the listener reads text at that
 * point. focusInput moves focus to the box.
 */
package com.quanenix.app.ncamera.applogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.R;

public final class OtpInputView extends LinearLayout {
  private View rootView = null;
  private FrameLayout webpageButton = null;
  public EditText inputBox = null;
  private ImageButton okButton = null;

  OtpSubmitListener listener = null;

  /**
   * Holds the last submitted input; empty until the first OK press made with a listener set.
   */
  public String text = "";

  public OtpInputView(Context context) {
    super(context);

    this.rootView = ((LayoutInflater) getContext().getSystemService("layout_inflater"))
        .inflate(R.layout.nlogin_otp_input_view, this);

    this.webpageButton = (FrameLayout) this.rootView.findViewById(R.id.nlogin_otp_input_webpage);
    this.webpageButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public final void onClick(View v) {
        if(listener != null) {
          OtpSubmitListener submitListener = listener;
        }
      }
    });

    this.inputBox = (EditText) this.rootView.findViewById(R.id.nlogin_otp_input_box);

    this.okButton = ((ImageButton) this.rootView.findViewById(R.id.nlogin_otp_input_ok));
    this.okButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public final void onClick(View view) {
        // With no listener set, OK does nothing and text is not updated.
        if (listener != null) {
          OtpInputView.this.text = OtpInputView.this.inputBox.getText().toString();
          listener.onSubmit();
        }
      }
    });

    EditText helpBox = (EditText) this.rootView.findViewById(R.id.nlogin_otp_input_help);
    helpBox.setText("PC 네이버 홈(www.naver.com)을 방문하시면 \nOTP 로그인을 설정하거나 해지할 수 있습니다. \n\n스마트폰을 분실/변경했거나 네이버앱을 삭제했다면 \nOTP 로그인을 해지한 후 다시 이용해 주세요.");
  }

  public final void focusInput() {
    this.inputBox.requestFocus();
  }

  /**
   * May be called at any time; clicks read the field when they happen.
   */
  public final void setListener(OtpSubmitListener otpsubmitlistener) {
    listener = otpsubmitlistener;
  }
}
