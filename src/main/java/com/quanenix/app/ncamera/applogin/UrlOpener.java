/*
 * Opens a URL through an external activity, using a send-to intent for send-to URLs and a view
 * intent for the rest. When no activity can be started and the device has no telephony, a phone
 * URL brings up an informational dialog instead.
 */
package com.quanenix.app.ncamera.applogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

public final class UrlOpener {
	Context context = null;
	

	/**
	 * URL 을 연다. 실행할 수 없고 전화 기능이 없는 기기이면 안내 창을 띄운다.
	 */
    public final boolean openUrl (final String url)
    {
        android.content.Intent it = null;
        // The lowercase copy is used only for the URL checks; the intent gets the original url.
        String case_url = url.toLowerCase();
        
        if(UrlChecker.isSendToUrl(case_url))
        {
            it = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url));
        }
        else
        {
        	it = new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        }
        
        // Any exception from startActivity, such as having no matching activity, is caught here
        // rather than reaching the caller.
        try {
        	context.startActivity(it);
        } catch (Exception e) {
        	
        	boolean bhasttype = false;
        	
        	PackageManager pm = context.getPackageManager();
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            
            boolean bhaspkgtelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			boolean bhasttype2 = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
            
            // A device counts as having telephony if either the telephony feature is declared or
            // the phone type is not none.
            bhasttype = bhaspkgtelephony || bhasttype2 ? true : false;
            
            // Other failures, such as a non-phone URL or a device with telephony, are dropped
            // without feedback.
            if (!bhasttype && UrlChecker.isPhoneUrl(case_url))
        	{
        		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        	    dialog.setTitle("3G \ubbf8 \uc9c0\uc6d0 \uc54c\ub9bc");
        	    dialog.setIcon(android.R.drawable.ic_dialog_info);
        	    dialog.setMessage("3G\uac00 \uc9c0\uc6d0\ub418\uc9c0 \uc54a\ub294 \uae30\uae30 \uc785\ub2c8\ub2e4.\ud1b5\ud654\ub098 \uba54\uc2dc\uc9c0\uc640 \uac19\uc740 \uae30\ub2a5\uc740 \uc774\uc6a9\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
        	    dialog.setPositiveButton("\ud655\uc778", null);
        	    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
        	        
        	         @Override
        	         public boolean onKey(DialogInterface arg0, int keyCode,
        	        		 KeyEvent event) {
        	                // Consuming the search key keeps it from acting while the dialog is
        	                // up.
        	                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
        	                        return true; // 키를 무효화 시킵니다.
        	                }
        	                return false;
        	         }
        	    });
        	   dialog.show();
        		
        	}
        }
        // Returns true in every case, whether or not an activity was started.
        return true;
    }
}
