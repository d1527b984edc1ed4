/*
 * Runs one event entry screen: it loads the event's theme list, lets the user pick a gallery
 * image, a theme, a title and a memo, and posts them as a single upload request. Both server calls
 * go through DataManager.processTransaction2 with this activity as listener. The shared mode field
 * tells onResult and onFailure which call a reply belongs to: 2 for the theme list, 3 for the
 * upload. onResume keeps the account settings in step with the login manager and refreshes the
 * picked-file preview. A login broadcast receiver is registered in onCreate and released in
 * onDestroy.
 */
package com.evnotra.xji.ncamera.view.activitys.events;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nhn.android.naver.login.LoginAccountManager;
import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginCallback;
import com.evnotra.xji.ncamera.applogin.loginreceiver.LoginEventReceiver;
import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.common.util.NetworkHelper;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.UiListener;
import com.evnotra.xji.ncamera.model.datamanager.jsonbean.events.PhotoGalleryCategoryListResponseData;
import com.evnotra.xji.ncamera.model.datamanager.jsonbean.events.PhotoGalleryImagePostResponseData;
import com.evnotra.xji.ncamera.model.datamanager.jsonbean.events.Theme;
import com.evnotra.xji.ncamera.model.datamanager.settings.AccountData;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;
import com.evnotra.xji.ncamera.view.common.widget.AsyncLoadImageView;
import com.evnotra.xji.ncamera.view.common.widget.ImageLoadListener;

import java.util.HashMap;
import java.util.Map;

public class MobileEventsActivity extends BaseActivity implements UiListener {

    static final String TAG = MobileEventsActivity.class.getSimpleName();

    private IntentFilter logoutFilter, loginFilter;
    private LoginEventReceiver loginReceiver;

    /**
     * Path of the picked image; null means nothing is picked, which hides the preview in onResume
     * and blocks submission in onClickEnterEvent.
     */
    private String filePath = null;
    private String eventId = null;
    /**
     * Parallel to themeNames, so index i in both arrays is the same theme; both are filled from
     * the category response, and selectedTheme indexes into them.
     */
    Theme[] themes;
    private String[] themeNames;
    String eventName = null;
    String returnUrl = null;

    /**
     * Index into themes of the chosen theme; it stays 0 until the user picks from the theme
     * dialog.
     */
    int selectedTheme = 0;
    /**
     * Tells the shared callbacks which request is pending: 2 while the theme list loads and 3
     * while the upload runs. It is reset to 0 once the theme list has been shown.
     */
    int mode = 0;

    /**
     * Only logs login changes; the broadcasts it receives do not change this screen's state.
     */
    LoginCallback loginListener = new LoginCallback() {

		@Override
		public final void onLoggedOut() {
			Logger.info(TAG, "onPreUpdateUI");
		}

		@Override
		public final void onLoginStateChanged() {
			Logger.info(TAG, "updateUI");
			LoginAccountManager loginMgr = getController().loginAccountManager;
			Logger.info(TAG,"updateUI() ===> login : " + loginMgr.isLoggedIn());
		}
	};


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.layout_mobileevent_activity);

        // The same receiver is registered once per action, so both login and logout broadcasts
        // reach loginListener.
        this.logoutFilter = new IntentFilter("com.evnotra.xji.ncamera.login.action.LOGOUTED");
        this.loginFilter = new IntentFilter("com.evnotra.xji.ncamera.login.action.LOGINED");
        this.loginReceiver =  new LoginEventReceiver();
        this.loginReceiver.setListener(loginListener);
        this.registerReceiver(loginReceiver, logoutFilter);
        this.registerReceiver(loginReceiver, loginFilter);

        Intent intent = getIntent();
        this.eventId = intent.getStringExtra("event_id");
        this.eventName = intent.getStringExtra("event_name");
        this.returnUrl = intent.getStringExtra("return_url");
        // Without a return_url extra, the link opened after a successful entry is the configured
        // mission URL plus the event id; for example, event id 42 gives missionUrl + "/42".
        if(this.returnUrl == null) {
        	this.returnUrl = AppInitializer.getInstance().getConfig().getMissionUrl() + "/" + this.eventId;
        }

        // set caption
        String title = eventName;
        TextView subTitle = (TextView)this.findViewById(R.id.text_mobileevent_sub_title);
        subTitle.setText(title);

        // Mode is set before the request so that onResult parses the reply as a theme list.
        mode = 2;
		DataManager.getInstance().processTransaction2(8, null, this, null);

        // Progress dialog; the reply handlers remove it using the same id.
        this.showDialog(76465);

    }

    @Override
    protected void onResume () {
    	super.onResume();

    	LoginAccountManager loginMgr = ((Controller)this.getApplicationContext()).loginAccountManager;
		AccountData account = ((DataManager)DataManager.getInstance()).getSettings().getAccountData();
		// When logged in but DataManager is not yet ready, copies the login manager's user id,
		// auto-login flag and cookie into the account settings.
		if(loginMgr.isLoggedIn()) {
			if(!DataManager.isReady()){
				// setUserInfo
				account.setUserId(loginMgr.getUserId());
				account.setAutoLogin(loginMgr.isAutoLogin());
				account.setCookie(loginMgr.getCookie());
				account.setLoggedIn(true);
				account.setNeedsRelogin(Boolean.valueOf(false));
			}
		} else {
			// With auto-login on and a stored cookie, the login state is re-checked when the
			// network is available; otherwise the login flow starts with request code 600.
			if(account.isAutoLogin() && loginMgr.getCookie() != null) {

				Logger.info(TAG, "broadcast requestAutoLogin");

				NetworkHelper helper = NetworkHelper.getInstance(this);
				if (!helper.isNetworkAvailable()) {
					Logger.warn(TAG, "network not available");
				} else {
					if (loginMgr.isLoggedIn() && !DataManager.isReady()) {
						Logger.info(TAG, "logm if loginMgr.isLoggedIn() && !DataManager.isLoggedin()" );
						// setUserInfo
		        		AccountData accountData = ((DataManager)DataManager.getInstance()).getSettings().getAccountData();
		        		accountData.setUserId(loginMgr.getUserId());
		        		accountData.setAutoLogin(loginMgr.isAutoLogin());
		        		accountData.setCookie(loginMgr.getCookie());
		        		accountData.setLoggedIn(true);
		        		accountData.setNeedsRelogin(Boolean.valueOf(false));
					}

					// re-check login status
					loginMgr.checkLoginStatus();
				}
			} else {//네이버 로그인이 만료되었을 경우
				Controller controller = (Controller)this.getApplicationContext();
				controller.startLoginFlow(this, 600);
			}
		}

		// The preview is refreshed on every resume, so a file chosen in onActivityResult appears
		// once the picker returns.
		if(this.filePath == null) {
			this.findViewById(R.id.layout_input_event_file).setVisibility(View.GONE);
			this.findViewById(R.id.text_hint_input_event_file).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.layout_input_event_file).setVisibility(View.VISIBLE);
			this.findViewById(R.id.text_hint_input_event_file).setVisibility(View.GONE);

			String filePath = this.filePath;
			// Thumbnail 셋팅
			AsyncLoadImageView thumbnail = (AsyncLoadImageView)this.findViewById(R.id.image_event_picture_thumbnail);
			thumbnail.setImageSize(200, 200);
	        thumbnail.setAnimationEnabled(false);
	        thumbnail.setImageLoadListener((ImageLoadListener) null);
	        thumbnail.setProgressBar((ProgressBar) null);
	        thumbnail.loadImage(filePath, 5);

	        String fileName = FileUtils.getFileName(filePath);
	        TextView tvFilePath = (TextView)this.findViewById(R.id.text_event_file_path);
	        tvFilePath.setText( fileName );

	        // 파일사이즈가 최대 10mb 이며 사진의 크기도 결국 10mb 이내 이므로 따로 체크 하지 않도록하면 됨.
	        TextView tvFileSize = (TextView)this.findViewById(R.id.text_event_file_size);
	        double fileSizeByte = FileUtils.getFileSize(filePath);
	        double fileSizeKB = fileSizeByte;

	        // Sizes of 1024 or more are divided down; for example, 512000 bytes gives 500KB,
	        // printed with no decimals.
	        if( fileSizeByte >= 1024) { // KB
	        	fileSizeKB = fileSizeByte / 1024;
	        }
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // Decodes only the image bounds, without loading pixels, to get the width and height
	        // for a label such as "4000 x 3000, 500KB".
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(filePath, options);
	        Rect rect = new Rect( 0, 0, options.outWidth, options.outHeight);
	        tvFileSize.setText( String.format("%d x %d, %.0fKB", rect.width(), rect.height(), fileSizeKB) );

		}

    }


    public void onClickInputEventImage(View v) {
    	Intent intent=new Intent(Intent.ACTION_PICK);
		// Restricts which package may answer the pick intent; the result returns to
		// onActivityResult under request code 1.
		intent.setPackage("com.evnotra.xji.ncamera");
		intent.setType("image/*");
		DataManager.getInstance().sendClick("msj.photo");
		startActivityForResult(intent, 1);
    }

    public void onClickSelectEventTheme(View v) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle( R.string.dialog_mobileevent_theme_title );
		// Items come from themeNames, so they line up with themes; the tapped index becomes
		// selectedTheme and its name labels the button.
		builder.setItems(this.themeNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedTheme = which;
		    	((Button)findViewById(R.id.btn_select_event_theme)).setText(themes[selectedTheme].name);
				dialog.cancel();
			}
		});
		builder.show();
    }

    public void onClickEnterEvent(View v) {
    	Controller controller = (Controller)this.getApplicationContext();
    	// When DataManager is not ready, the user is treated as logged out: a toast appears and
    	// the login flow starts with request code 600 instead of submitting.
    	if(!DataManager.isReady()) {
    		this.showToast(getResources().getString(R.string.toast_mobileevent_need_login));
    		controller.startLoginFlow(this, 600);
    	} else {
    		NetworkHelper helper = NetworkHelper.getInstance(this);
    		// A missing network only shows a toast; the checks below still run.
    		if(!helper.isNetworkAvailable()) {
    			this.showToast(getResources().getString(R.string.toast_mobileevent_network_not_available));
    		}

    		boolean isParamOk = false;

    		EditText eventPicTitle = (EditText)this.findViewById(R.id.edit_event_picture_title);
    		EditText eventPicMemo = (EditText)this.findViewById(R.id.edit_event_picture_memo);

    		// Checks run in order (file, title, memo, theme list), and only the first missing
    		// item gets a message.
    		if( this.filePath == null) {
    			this.showToast(getResources().getString(R.string.toast_mobileevent_warning_msg_select_image_file));
    		} else if( eventPicTitle.getText().toString().length() == 0) {
    			this.showToast(getResources().getString(R.string.toast_mobileevent_warning_msg_input_picture_title));
    		} else if( eventPicMemo.getText().toString().length() == 0) {
    			this.showToast(getResources().getString(R.string.toast_mobileevent_warning_msg_input_picture_memo));
    		} else if( themes == null || themes.length == 0) {
    			this.showAlert(getString(R.string.dialog_mobileevent_get_event_category_list_response_err));
    		} else {
    			isParamOk = true;
    		}

    		if( isParamOk ) {
    			DataManager.getInstance().sendClick("msj.enter");
    			// Keys 1 to 7 carry, in order, the file path, event id, title, theme id, RSS flag,
    			// search flag and memo; checkbox flags are sent as "1" or "0".
    			Map<Integer, Object> requestParams = new HashMap<Integer, Object>(1);
    			EditText eventTitle = (EditText)this.findViewById(R.id.edit_event_picture_title);
    			EditText eventMemo = (EditText)this.findViewById(R.id.edit_event_picture_memo);
    			CheckBox eventPicArrowNaverSearch = (CheckBox)this.findViewById(R.id.chk_event_arrow_naver_search);
    			CheckBox eventPicArrowRSS = (CheckBox)this.findViewById(R.id.chk_event_arrow_rss);

    			requestParams.put(1, this.filePath);
    			requestParams.put(2, this.eventId);
    			requestParams.put(3, eventTitle.getText().toString());
    			requestParams.put(4, themes[selectedTheme].themeId);
    			requestParams.put(5, eventPicArrowRSS.isChecked()?"1":"0");
    			requestParams.put(6, eventPicArrowNaverSearch.isChecked()?"1":"0");
    			requestParams.put(7, eventMemo.getText().toString());

    			// Mode 3 routes the reply to the upload branches of onResult and onFailure.
    			mode = 3;

    			DataManager.getInstance().processTransaction2(7, requestParams, this, null);

    			this.showDialog(76465);
    		}
    	}
    }


    @Override
    protected void onPause () {
    	super.onPause();

    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestory");
        Controller controller = (Controller)this.getApplicationContext();
        controller.loginAccountManager.finish();
        // The listener is cleared before unregistering; one unregisterReceiver call removes both
        // filter registrations made in onCreate.
        loginReceiver.setListener(null);
        this.unregisterReceiver(loginReceiver);

        super.onDestroy();
    }


    @Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
    	boolean isProcessedResult = false;

    	super.onActivityResult(requestCode, resultCode, data);
    	// Request code 1 is the image picker. It is marked processed even when cancelled, so a
    	// cancelled pick keeps the earlier filePath.
    	switch (requestCode) {
		case 1:
			if(resultCode == RESULT_OK){
				Uri originalUri = data.getData();
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query (originalUri, proj, null, null, null);
                String pathOnPR = "";
                // When the content resolver returns a row, the path comes from its DATA column;
                // otherwise the URI's own path is used.
                if(cursor!=null && cursor.getCount()!=0){
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    pathOnPR = cursor.getString(column_index);
                    Logger.info(TAG, "seq if cursor != null => filePath: "+pathOnPR);
                }else{
                    pathOnPR = originalUri.getPath();
                    Logger.info(TAG, "seq else cursor == null => filePath: "+pathOnPR);
                }
                if(cursor != null) {
                    cursor.close();
                }
                filePath = pathOnPR;
                Logger.info(TAG, "select file : " + filePath);
				long fileSize = FileUtils.getFileSize(filePath);
				// The limit is 1024*1024*10 = 10485760 bytes. A file of exactly that size passes;
				// one byte more shows an alert and sets filePath back to null.
				if(1024*1024*10 < fileSize) {
					this.showAlert(getString(R.string.dialog_mobileevent_excess_file_size_message));
					filePath = null;
				}
			}
			isProcessedResult = true;
			break;
    	}

    	if( !isProcessedResult) {
    		switch (requestCode) {

    		case 4:
    		case 3:
    			// Code 4 closes the activity unless it returned OK; code 3, and code 4 with OK,
    			// only log and return.
    			if( requestCode == 4 && resultCode != RESULT_OK ) {
    				this.finish();
    			} else {
    				Logger.info(TAG, "result false... : " + requestCode);
    				return;
    			}
    			break;
    		default :
    			// Any other request code closes the activity when its result is not OK.
    			if(resultCode != RESULT_OK) {
    				Logger.info(TAG, "result fail...");
    				this.finish();
    			}
    		}
    	}
    }

	@Override
	public final void onResult(Parcelable result) {
	}

	@Override
	public final void onResult(Object result) {
		if(result instanceof String) {

			// For the theme-list reply, the progress dialog is removed before parsing, so it
			// disappears even if parsing fails.
			if( mode == 2 ) {
				String responseData = (String)result;
				removeDialog(76465);
				try {
					Gson jm = new Gson();
					PhotoGalleryCategoryListResponseData categoriesResponseData = jm.fromJson(responseData, PhotoGalleryCategoryListResponseData.class);
					// Copies each theme's id, name and code into fresh objects, keeping themes and
					// themeNames index-aligned.
					this.themes = new Theme[categoriesResponseData.Themes.size()];
					this.themeNames = new String[categoriesResponseData.Themes.size()];
					int index = 0;
	    			for(Theme theme : categoriesResponseData.Themes) {
	    				this.themes[index] = new Theme();
	    				this.themeNames[index] = new String();
	    				this.themes[index].themeId = theme.themeId;
	    				this.themes[index].name = theme.name;
	    				this.themes[index].code = theme.code;

	    				this.themeNames[index] = theme.name;
	    				index++;
	    			}
				} catch (JsonParseException err) {
					Logger.error(TAG, "[json parse err] - get category : " + responseData);
					String errText = getString(R.string.dialog_mobileevent_get_event_category_list_response_err);
					this.showAlert( errText + "\r\nparsing err");
					return;
				} catch (Exception err) {
					Logger.error(TAG, "get category err : " + err.toString());
					this.showAlert( getString(R.string.dialog_mobileevent_get_event_category_list_response_err) );
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
		    			// Mode is reset to 0 first, so the next line reads themes[0]: the button
		    			// shows the first theme, which matches selectedTheme's initial value.
		    			mode = 0;
						if(themes.length > 0) {
							((Button)findViewById(R.id.btn_select_event_theme)).setText(themes[mode].name);
						}
					}
				});
			} else if(mode==3){
				Object responseData = result;
				if(responseData instanceof String) {
					Gson jm = new Gson();
					String json = (String)responseData;
					try {
						PhotoGalleryImagePostResponseData psResponseData = jm.fromJson(json, PhotoGalleryImagePostResponseData.class);
						// A result code of 0 means the entry failed, and any other number shows
						// the completion dialog. A missing or non-numeric code throws and lands in
						// the catch below.
						if( Integer.valueOf(psResponseData.result.code).intValue() == 0 ){
							Logger.info(TAG, "이벤트 응모 실패 : " +  psResponseData.result.msg );

							this.showUploadError();
						} else {
							Logger.info(TAG, psResponseData.result.msg );

							runOnUiThread (new Runnable() {

								@Override
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(MobileEventsActivity.this);
									// The positive button opens returnUrl in a viewer and closes
									// the screen; the negative button only closes it.
									builder.setMessage(String.format(getString(R.string.dialog_mobileevent_event_complete_message), eventName));
							    	builder.setPositiveButton(R.string.dialog_mobileevent_event_complete_positive, new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int whichButton) {
							                Intent intent = new Intent(Intent.ACTION_VIEW);

							                intent.setData(Uri.parse(returnUrl));
							                startActivity(intent);
							                finish();
							            }
							        });
							    	builder.setNegativeButton(R.string.dialog_mobileevent_event_complete_negative, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
								                finish();
								            }
									});
							    	builder.show();
									removeDialog(76465);
								}
							});

						}
					} catch ( Exception err ) {
						Logger.error(TAG, "responseData \r\n" + responseData);

						this.showUploadError();
					}
				}
			}
		}

	}

	/**
	 * Each helper posts through runOnUiThread, so onResult and onFailure can call it whichever
	 * thread delivers the reply.
	 */
	private void showToast(final String msg) {
		MobileEventsActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(MobileEventsActivity.this, msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
	private void showAlert(final String msg) {
		this.runOnUiThread( new Runnable() {

			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(MobileEventsActivity.this);

				builder.setMessage(msg);
				builder.setPositiveButton(R.string.dialog_mobileevent_common_positive, null);
		    	builder.show();

			}

		});
	}

	/**
	 * Removes the progress dialog shown by onClickEnterEvent, then shows the upload error alert.
	 */
	private void showUploadError() {
		this.runOnUiThread( new Runnable() {

			@Override
			public void run() {
				removeDialog(76465);
				showAlert( getString(R.string.dialog_mobileevent_upload_file_response_data_err));
			}

		} );

	}


	@Override
	public final void onFailure(int statusCode, Parcelable result, String message, String detailMessage) {
		Logger.info(TAG, "onError : " +message);

		String errText = null;

		// Upload failures reuse the upload error alert; any other mode is reported as a failed
		// theme-list load.
		if( mode==3){
			this.showUploadError();
		} else {
			// The status code is appended; for example, 500 gives the category error text followed
			// by "error code = 500" on a new line.
			errText = getString(R.string.dialog_mobileevent_get_event_category_list_err );
			errText += "\r\nerror code = " + statusCode;
			final String errorMessage = errText;
			Logger.info(TAG, errorMessage);

			this.runOnUiThread( new Runnable() {

				@Override
				public void run() {

					AlertDialog.Builder builder = new AlertDialog.Builder(MobileEventsActivity.this);
					// The alert cannot be cancelled and its only button finishes the activity, so
					// dismissing it always closes the screen.
					builder.setCancelable(false);
					builder.setMessage(errorMessage);
					builder.setNegativeButton(R.string.dialog_mobileevent_common_positive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			    	builder.show();

				}

			});
		}

	}
}
