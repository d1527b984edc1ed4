/*
 * Called by OtpInputView's OK button; read the view's text field then.
 */
package com.quanenix.app.ncamera.applogin;

public interface OtpSubmitListener {
  
  void onSubmit();
}
