/*
 * Requests registration details for the logged-in user from the app server and stores them in the
 * account settings. fetchRegisterUserInfo builds the request URL from the server address, app
 * version and user id. httpGet sends that URL with the login cookie, parses the XML reply into a
 * ServiceResponse and maps it to an int status. The parsed response stays in a field for
 * getRegisterUserInfo, and calls block on network I/O.
 */
package com.quanenix.app.ncamera.applogin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.AccountData;
import com.evnotra.xji.ncamera.model.datamanager.xml.XmlDeserializer;
import com.evnotra.xji.ncamera.model.datamanager.xmlbean.ServiceResponse;
import com.evnotra.xji.ncamera.model.network.bearer.HttpRequest;
import com.evnotra.xji.ncamera.constants.HttpMethod;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class RegisterUserInfoLoader {
	
	private Controller controller;
	
	private ServiceResponse registerUserInfo = null;
	
    private HttpRequest loginRequest;

	public RegisterUserInfoLoader(Context context) {
		// The application object must be a Controller, or this cast throws ClassCastException.
		controller = (Controller)context.getApplicationContext(); 
	}

	public final int fetchRegisterUserInfo() {
		int i;
		
		// 서비스 호출 하기 
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(AppInitializer.getServerUrl());
		urlBuilder.append("/GetRegisterUserInfo.ndrive?auth=0&svctype=");
		urlBuilder.append("Android%20NCamera%20App%20");
		try {
			PackageInfo pinfo = null;
			pinfo = controller.getPackageManager()
					.getPackageInfo(controller.getPackageName(), 0);
			String versionCode = pinfo.versionName;	
			
			urlBuilder.append(versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// When the package cannot be found, the version becomes "1.0.0".
			urlBuilder.append("1.0.0");
		}
		
		urlBuilder.append("&userid=");
		urlBuilder.append(controller.loginAccountManager.getUserId());

		String requestUrl = urlBuilder.toString();
		Logger.info("svctype", "builder url: "+requestUrl);
		
		i = httpGet(requestUrl);
        return i;
	}
	
	private int httpGet(String requestUrl) {
		InputStream is = null;
		
		URI uri = toUri(requestUrl);
		// An unparseable URL returns 200000 before any request is made.
		if(uri == null) {
			return 200000;
		}
		
		loginRequest = new HttpRequest(uri);
		
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", controller.loginAccountManager.getCookie());
        
        loginRequest.setHeaders(headers);
        loginRequest.setMethod(HttpMethod.HTTP_GET);
        
        // Stays 200001 when a caught exception skips the parsing or the result code is not one
        // listed below; for example, code 5 returns 200001.
        int ret = 200001;
        
    	try {
    		is = loginRequest.execute().getContent();
    		// The field is replaced only when deserialization is reached; if execute throws, the
    		// previous response remains.
    		registerUserInfo = XmlDeserializer.getInstance().deserialize(is, ServiceResponse.class);

            Logger.info("NLoginConstants","executeHttp 3");

    		if(registerUserInfo != null){
            	int result = registerUserInfo.getResultcode();
            	// Only code 0 saves the CMS domain and user index into the shared account
            	// settings.
            	if(result == 0){
    				AccountData accountData = ((DataManager) DataManager.getInstance()).getSettings().getAccountData();
    				accountData.setCmsDomain(registerUserInfo.getCmsdomain());
    				accountData.setUserIdx(registerUserInfo.getUseridx());
            		ret = 0;
            	}
            	else if(result == 10000 ) {
        			ret = 10000;
            	}
    			else if(result == 28 || result == 2009 || result == 2002 || result == 68 || result == 20002) {
				    ret = result ;
        		}
            } else {
                ret = 200000;
            }
    	} catch (IllegalArgumentException e) {
		} catch (IllegalStateException e) {
        } catch (IOException e) {
        }finally {
            if (is != null) {
                try
                {
                    is.close();
                } catch (IOException e)
                {
                    Logger.error("NLoginConstants", e.getMessage());
                }
            }
        }
    	return ret;
	}

	public static URI toUri(String urlString) {				
		URI uri = null;
		try {
			uri = new URI(urlString);
		} catch (Exception e) {
		}
		return (uri);
	}

	public final ServiceResponse getRegisterUserInfo() {
		return registerUserInfo;
	}	
	
}
