/*
 * Fetches the root folder listing of the signed-in user's drive and copies the entries into a list
 * the caller supplies. fetchFolderList builds a GET URL from the configured API base, app version,
 * user id and user index, and sends it with the account manager's cookie. It then deserializes the
 * XML into a FolderListResult and copies the propstat items of its first response. The result is
 * an int code: 0 on success, -1 when the server gives no data, 2 on I/O or argument/state errors,
 * and 200000 when the URL cannot be turned into a URI.
 */
package com.evnotra.xji.ncamera.ndrive;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nhn.android.naver.login.LoginAccountManager;
import com.quanenix.app.ncamera.applogin.RegisterUserInfoLoader;
import com.evnotra.xji.ncamera.common.config.AppInitializer;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.settings.AccountData;
import com.evnotra.xji.ncamera.model.network.bearer.HttpRequest;
import com.evnotra.xji.ncamera.xml.XmlDeserializer;
import com.evnotra.xji.ncamera.webdav.response.FolderItem;
import com.evnotra.xji.ncamera.webdav.response.MultiStatus;
import com.evnotra.xji.ncamera.ndrive.api.xml.bean.FolderListResult;
import com.evnotra.xji.ncamera.constants.HttpMethod;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * N 드라이브 API 중 폴더 목록 파트
 */
public final class NdriveFolderLister
{
	private Context context = null;
	private AccountData settings = null;
	private HttpRequest request = null;

	public NdriveFolderLister(Context aContext)
	{
		// Stores the application context, which fetchFolderList casts to Controller to reach the
		// login account manager.
		context = aContext.getApplicationContext();
		DataManager dataManager = (DataManager) DataManager.getInstance();
		settings = dataManager.getSettings().getAccountData();
	}

	public final int fetchFolderList(List<FolderItem> aList_result)
	{
		Controller controller = (Controller) context;
		LoginAccountManager accountManager = controller.loginAccountManager;

		// 기존 정보를 다날린다.
		aList_result.clear();

		// The caller's list was cleared first, so the failure codes -1 and 200000 leave it empty.
		StringBuilder builder = new StringBuilder();
		builder.append(AppInitializer.getNdriveApiUrl());
		builder.append(QUERY_PREFIX);

		// Spaces are pre-encoded as %20; an unknown package name falls back to version 1.0.0,
		// giving Android%20NCamera%20App%201.0.0.
		String versionname = "Android%20NCamera%20App%20";
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionname += packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			versionname += "1.0.0";
		}

		builder.append(versionname);
		builder.append("&userid=").append(accountManager.getUserId());
		builder.append("&useridx=").append(settings.getUserIdx());
		builder.append("&orgresource=/"); // 일단 root directory 정보만 가지고 온다.
		builder.append("&type=").append(FOLDER_ONLY_OPTION);

		final String url = builder.toString();
		Logger.debug("svctype", "builder url: " + url);

		URI getGuideUri = RegisterUserInfoLoader.toUri(url);

		if (getGuideUri == null)
		{
			return 200000;
		}
		else
		{
			request = new HttpRequest(getGuideUri);

			Map<String, String> httpheader = new HashMap<String, String>();
			httpheader.put("Cookie", accountManager.getCookie());
			request.setHeaders(httpheader);
			request.setMethod(HttpMethod.HTTP_GET);

			InputStream is = null;
			try
			{

				is = request.execute().getContent();

				XmlDeserializer xmlDeserializer = new XmlDeserializer();
				xmlDeserializer.deserialize2(is, FolderListResult.class);
				FolderListResult serverData = (FolderListResult) xmlDeserializer.getResult();

				if (serverData == null)
				{
					return -1;
				}
				else
				{
					List<MultiStatus> list_response = serverData.getResponse();

					// A parsed result with an empty response list counts as no data, the same as a
					// null result.
					final int len = list_response.size();

					if (len > 0)
					{
						// Only the first response entry is read; further entries are ignored.
						MultiStatus folderList = list_response.get(0);

						final List<FolderItem> list_folders = folderList.getPropstat();

						// 재 복사
						for (int i = 0; i < list_folders.size(); i++)
						{
							aList_result.add(list_folders.get(i));
						}
					}
					else
					{
						return -1;
					}
				}
			}
			catch (IllegalArgumentException e)
			{
				Logger.error("NdriveFolder", e.getMessage());
				return 2;
			}
			catch (IllegalStateException e)
			{
				Logger.error("NdriveFolder", e.getMessage());
				return 2;
			}
			catch (IOException e)
			{
				Logger.error("NdriveFolder", e.getMessage());
				return 2;
			}
			finally
			{
				// The stream is closed on every exit from the try, including the early -1 returns;
				// a failure to close is only logged.
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						Logger.error("NdriveFolder", e.getMessage());
					}
				}
			}
		}

		return 0;
	}

	private static final String QUERY_PREFIX = "/GetList.ndrive?auth=0&svctype=";

	private static final int FOLDER_ONLY_OPTION = 1;
}
