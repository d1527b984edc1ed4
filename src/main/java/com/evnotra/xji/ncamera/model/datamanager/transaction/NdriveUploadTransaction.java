/*
 * Uploads one local file to a drive server through a chain of requests. It sends a CheckUpload
 * query and repeats it with a renamed target while the server answers code 9. Code 1 adds a
 * MakeDirectory call, code 58 a DoDelete, and the chain ends in a multipart DoUpload. loadRemote
 * returns the ResultData from the check, with its code and message replaced by the upload answer;
 * codes that stop the chain become status codes and a null result. Progress goes through an
 * UploadProgressListener to the transaction listener and to any UiListener from setUiListener,
 * even one set mid-upload.
 */
package com.evnotra.xji.ncamera.model.datamanager.transaction;

import com.evnotra.xji.ncamera.common.config.ServerAddress;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.constants.HttpMethod;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.UiListener;
import com.evnotra.xji.ncamera.model.datamanager.util.CharsetConverter;
import com.evnotra.xji.ncamera.model.datamanager.xml.XmlDeserializer;
import com.evnotra.xji.ncamera.model.datamanager.xmlbean.ResultData;
import com.evnotra.xji.ncamera.model.network.exception.UploadStopException;
import com.evnotra.xji.ncamera.model.network.bearer.HttpRequest;
import com.evnotra.xji.ncamera.model.request.RequestState;
import com.evnotra.xji.ncamera.model.request.payload.MapPayload;
import com.evnotra.xji.ncamera.model.session.flags.MultipartUploader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NdriveUploadTransaction extends AbstractTransaction {

	/**
	 * request holds the latest CheckUpload call; actionRequest holds the MakeDirectory or DoDelete
	 * call.
	 */
	private HttpRequest request, actionRequest;

	/**
	 * Replaced on each sendMultipartUpload call, so setUiListener reaches only the listener of the
	 * current or last upload.
	 */
	public UploadProgressListener progressListener;
	/**
	 * Kept so that a listener set before the upload starts is attached to the progress listener
	 * when that listener is created.
	 */
	private UiListener uiListener;

	@Override
	protected final Object loadLocal() throws Exception {
		setStatusCode(1011);
		return null;
	}

	@Override
	protected final Object loadRemote() throws Exception {
		return getDataStore();
	}

	@Override
	protected final void handleResult(Object cachedData) {
		ResultData rd = (ResultData) cachedData;

		Logger.d("NdriveUploadTransaction", "getErrorCode() : " + getStatusCode());

		if (rd != null) {
			int resultCode = rd.getResultcode();

			Logger.d("NdriveUploadTransaction", "resultCode : " + resultCode);

			// Success needs both server code 0 and status 1000, so a ResultData holding 58 after a
			// failed delete is reported as a failure.
			if (resultCode == 0 && getStatusCode() == 1000)
				getListener().onResult(rd);
			else
				getListener().onFailure(getStatusCode(), null, null, "");
		} else {
			getListener().onFailure(getStatusCode(), null, null, "");
		}
	}

	private ResultData getDataStore() throws Exception {
		// The https URL built from this host goes through ServerAddress.at, and CheckUpload,
		// MakeDirectory, DoDelete and DoUpload are all appended to its result.
		final String host = getAppVersion();
		// the drive's own address, or the one the server-address setting gives
		final String server = ServerAddress.at("https://" + host);
		final String useridx = getCountry();
		String userId = getLocale();
		String userAgent = "";
		// This runs before the try, so a failed package lookup propagates without the
		// log-and-rethrow below.
		final String svcType = "Android NCamera App " + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		// The local path comes from the params entry keyed 1077, and the remote name starts as its
		// file name.
		final String fullPath = (String) getParams().get(1077);
		final String fileName = FileUtils.getFileName(fullPath);

		final int AUTH_VALUE = 0;

		ResultData rd;

		try {
			userAgent = getUserAgent();

			Logger.i("NdriveUploadTransaction", "cookieString !" + (userAgent != null));

			// If DataManager is not ready or getUserAgent gives null, nothing is sent and status
			// 1004 is set.
			if (DataManager.isReady() && userAgent != null) {

				String checkUploadUrl = server + "/CheckUpload.ndrive";

				Map<String, String> headers = new HashMap<String, String>();
				Logger.i("NdriveUploadTransaction", "cookieString ->" + (userAgent != null));
				// This one headers map, carrying the cookie, is reused for every request in the
				// chain.
				headers.put("Cookie", userAgent);

				// 중복 체크
				String newFileName = fileName;
				boolean dupFlag = false;

				request = new HttpRequest(parseUri(checkUploadUrl));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("auth", String.valueOf(AUTH_VALUE)));
				nameValuePairs.add(new BasicNameValuePair("svctype", svcType));
				nameValuePairs.add(new BasicNameValuePair("userid", userId));
				nameValuePairs.add(new BasicNameValuePair("useridx", useridx));
				nameValuePairs.add(new BasicNameValuePair("overwrite", "Y"));
				// The target is the upload folder plus the current candidate name, converted with
				// UTF-8, and it is rebuilt on every check.
				nameValuePairs.add(new BasicNameValuePair("dstresource", CharsetConverter.convert(AppConstants.getUploadFolder() + newFileName, "UTF-8")));
				nameValuePairs.add(new BasicNameValuePair("uploadsize", String.valueOf(FileUtils.getFileSize(fullPath))));

				request.setHeaders(headers);
				request.setParams(nameValuePairs);
				request.setMethod(HttpMethod.HTTP_GET);

				InputStream uploadCheckResponse = request.execute().getContent();

				rd = XmlDeserializer.getInstance().deserialize(uploadCheckResponse, ResultData.class);
				// rd records the local full path, not the remote candidate name.
				rd.setFileName(fullPath);
				Logger.i("NdriveUploadTransaction", "rd.getMessage() : " + rd.getMessage());
				Logger.i("NdriveUploadTransaction", "rd.getResultcode() : " + rd.getResultcode());
				Logger.i("NdriveUploadTransaction", "rd.getFileName() : " + rd.getFileName());

				if (rd.getResultcode() == 9)
					dupFlag = true;

				int i = 1;

				// Each round renames the target and checks again until the answer is not 9. For
				// example, "photo.jpg" becomes "photo_(1).jpg"; later rounds replace the text
				// between the last "(" and ")", giving "photo_(2).jpg", then "photo_(3).jpg".
				while (dupFlag) { // 중복

					int lengthFilename = newFileName.length();
					int startRearName = newFileName.lastIndexOf(".");
					// The name is split at the last dot, so "a.b.jpg" keeps ".jpg" as its rear
					// part.
					String tmpFilenameFront = newFileName.substring(0, startRearName);

					String tmpFilenameRear = newFileName.substring(startRearName, lengthFilename);
					if (i == 1) {
						newFileName = tmpFilenameFront + "_(" + i + ")" + tmpFilenameRear; // 파일명
					} else {
						String headFilename = newFileName.substring(0, newFileName.lastIndexOf("(") + 1);
						String tailFilename = newFileName.substring(newFileName.lastIndexOf(")"), lengthFilename);
						newFileName = headFilename + i + tailFilename; // 파일명
					}

					request = new HttpRequest(parseUri(checkUploadUrl));

					nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("auth", String.valueOf(AUTH_VALUE)));
					nameValuePairs.add(new BasicNameValuePair("svctype", svcType));
					nameValuePairs.add(new BasicNameValuePair("userid", userId));
					nameValuePairs.add(new BasicNameValuePair("useridx", useridx));
					nameValuePairs.add(new BasicNameValuePair("overwrite", "Y"));
					nameValuePairs.add(new BasicNameValuePair("dstresource", CharsetConverter.convert(AppConstants.getUploadFolder() + newFileName, "UTF-8")));
					nameValuePairs.add(new BasicNameValuePair("uploadsize", String.valueOf(FileUtils.getFileSize(fullPath))));

					request.setHeaders(headers);
					request.setParams(nameValuePairs);
					request.setMethod(HttpMethod.HTTP_GET);

					uploadCheckResponse = request.execute().getContent();

					rd = XmlDeserializer.getInstance().deserialize(uploadCheckResponse, ResultData.class);
					rd.setFileName(fullPath);
					Logger.i("NdriveUploadTransaction", "rd.getMessage() : " + rd.getMessage());
					Logger.i("NdriveUploadTransaction", "rd.getResultcode() : " + rd.getResultcode());
					Logger.i("NdriveUploadTransaction", "rd.getFileName() : " + rd.getFileName());

					if (rd.getResultcode() == 9) // 중복
						dupFlag = true;
					else
						dupFlag = false;

					i++;
				}

				// The loop stops only on a code other than 9, so this is the last check's answer,
				// which MakeDirectory may replace below.
				int resultCode = rd.getResultcode();

				// MakeDirectory's own code decides the next step: 0 goes to the plain upload, 58
				// to delete then upload, and any other value to the status mapping.
				if (resultCode == 1) { // 디렉토리가 없으면 생성

					String mkDir = server + "/MakeDirectory.ndrive";

					headers.put("Cookie", userAgent);

					actionRequest = new HttpRequest(parseUri(mkDir));

					nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs.add(new BasicNameValuePair("auth", String.valueOf(AUTH_VALUE)));
					nameValuePairs.add(new BasicNameValuePair("svctype", svcType));

					nameValuePairs.add(new BasicNameValuePair("userid", userId));
					nameValuePairs.add(new BasicNameValuePair("useridx", useridx));

					nameValuePairs.add(new BasicNameValuePair("dstresource", AppConstants.getUploadFolder()));

					actionRequest.setHeaders(headers);
					actionRequest.setParams(nameValuePairs);
					actionRequest.setMethod(HttpMethod.HTTP_GET);

					InputStream mkdirResponse = actionRequest.execute().getContent();

					ResultData rd2 = XmlDeserializer.getInstance().deserialize(mkdirResponse, ResultData.class);
					Logger.i("NdriveUploadTransaction", "rd2.getMessage() : " + rd2.getMessage());
					Logger.i("NdriveUploadTransaction", "rd2.getResultcode() : " + rd2.getResultcode());
					resultCode = rd2.getResultcode();
				}

				// Codes other than 0, 9 and 58 end the chain with a mapped status and a null
				// result, so handleResult calls onFailure. For example, 16 sets 1027, 63 sets
				// 1030, and an unlisted code such as 5 sets 1012.
				if (!(resultCode == 0 || resultCode == 9) && resultCode != 58) {
					// map the server result code to a status code
					switch (resultCode) {
						case 1:
							setStatusCode(1025);
							break;
						case 3:
							setStatusCode(1043);
							break;
						case 9:
							setStatusCode(1026);
							break;
						case 16:
							setStatusCode(1027);
							break;
						case 19:
							setStatusCode(1028);
							break;
						case 22:
							setStatusCode(1029);
							break;
						case 58:
							setStatusCode(1041);
							break;
						case 63:
							setStatusCode(1030);
							break;
						default:
							setStatusCode(1012);
							break;
					}

					return null;
				}

				else if (resultCode == 58) { // delete the existing file, then upload

					// The remote target is deleted completely and by force, and the upload runs
					// only if the delete answers 0. Any other delete result skips the upload and
					// returns rd still holding 58.
					String doDelete = server + "/DoDelete.ndrive";

					headers.put("Cookie", userAgent);

					actionRequest = new HttpRequest(parseUri(doDelete));

					nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs.add(new BasicNameValuePair("auth", String.valueOf(AUTH_VALUE)));
					nameValuePairs.add(new BasicNameValuePair("svctype", svcType));
					nameValuePairs.add(new BasicNameValuePair("userid", userId));
					nameValuePairs.add(new BasicNameValuePair("useridx", useridx));
					nameValuePairs.add(new BasicNameValuePair("orgresource", CharsetConverter.convert(AppConstants.getUploadFolder() + newFileName, "UTF-8")));
					nameValuePairs.add(new BasicNameValuePair("deletetype", "complete"));
					nameValuePairs.add(new BasicNameValuePair("forcedelete", "T"));

					actionRequest.setHeaders(headers);
					actionRequest.setParams(nameValuePairs);
					actionRequest.setMethod(HttpMethod.HTTP_GET);

					InputStream doDelRes = actionRequest.execute().getContent();

					ResultData rd2 = XmlDeserializer.getInstance().deserialize(doDelRes, ResultData.class);
					Logger.i("NdriveUploadTransaction", "58 rd2.getMessage() : " + rd2.getMessage());
					Logger.i("NdriveUploadTransaction", "58 rd2.getResultcode() : " + rd2.getResultcode());
					int tmpResultCode2 = rd2.getResultcode();

					if (tmpResultCode2 == 0) {
						RequestState rs = new RequestState();

						final String doUpload = server + "/DoUpload.ndrive";

						Map<String, String> paramss = new HashMap<String, String>();
						paramss.put("auth", "0");
						paramss.put("svctype", svcType);
						paramss.put("userid", CharsetConverter.convert(userId, "UTF-8"));
						paramss.put("useridx", useridx);
						paramss.put("dstresource", CharsetConverter.convert(AppConstants.getUploadFolder() + newFileName, "UTF-8"));
						paramss.put("file", fullPath);
						paramss.put("filesize", String.valueOf(FileUtils.getFileSize(fullPath)));
						paramss.put("overwrite", "T");
						// rd is the check result, and sendMultipartUpload overwrites its code and
						// message with the upload answer.
						rd.setFileName(fullPath);

						sendMultipartUpload(rs, doUpload, paramss, rd);

					}
				}
				else {
					// Code 0 reaches this branch and uploads at once, and so does code 9 if
					// MakeDirectory returned it.
					RequestState rs = new RequestState();

					final String doUpload = server + "/DoUpload.ndrive";

					Map<String, String> paramss = new HashMap<String, String>();
					paramss.put("auth", "0");
					paramss.put("svctype", svcType);
					paramss.put("userid", CharsetConverter.convert(userId, "UTF-8"));
					paramss.put("useridx", useridx);
					paramss.put("dstresource", CharsetConverter.convert(AppConstants.getUploadFolder() + newFileName, "UTF-8"));
					paramss.put("file", fullPath);
					paramss.put("filesize", String.valueOf(FileUtils.getFileSize(fullPath)));
					paramss.put("overwrite", "T");
					rd.setFileName(fullPath);

					sendMultipartUpload(rs, doUpload, paramss, rd);
				}
			} else {
				Logger.i("NdriveUploadTransaction", "LOGIN_NEEDED !!!");
				setStatusCode(1004);
				return null;
			}

		} catch (Exception e) {
			Logger.i("NdriveUploadTransaction", "executeHttp - exception : " + e.toString());
			e.printStackTrace();
			// Failures in the check, directory and delete steps are logged and rethrown to the
			// caller. Upload failures are caught inside sendMultipartUpload and never reach this
			// block.
			throw e;
		}

		// If the upload step fails, rd keeps the check's code, so the outcome depends on the
		// status that step leaves.
		return rd;

	}

	/**
	 * Synchronized on the transaction, so concurrent calls on one instance run one at a time, and
	 * progressListener is not replaced during a running upload.
	 */
	synchronized private void sendMultipartUpload(RequestState rs, String uri, Map<String, String> paramsMap, ResultData rd) {

		MapPayload payload = new MapPayload();
		payload.setTarget("boundaryToken");
		payload.setParams(paramsMap);
		rs.setPayload(payload);

		rs.resetStatus();
		rs.markTimedOut();

		rs.setTag(uri);

		ResultData rs2;

		try {
			MultipartUploader muf = new MultipartUploader(rs);

			Logger.d("NdriveUploadTransaction", "ff getBackupActivityUilistener() : " + uiListener);

			Logger.d("NdriveUploadTransaction", "NDrive upload uilistener - " + getListener());

			// The transaction listener becomes the backup listener and the local path becomes the
			// reported file name. A UiListener stored earlier is attached here; later ones are
			// attached by setUiListener.
			progressListener = new UploadProgressListener(getListener(), paramsMap.get("file"));

			if (uiListener != null)
				progressListener.setUiListener(uiListener);

			String strData = muf.upload(progressListener);

			Logger.d("NdriveUploadTransaction", "strData " + strData);

			// String.getBytes uses the platform default charset, so the answer is re-encoded with
			// that charset before it is parsed.
			ByteArrayInputStream bais = new ByteArrayInputStream(strData.getBytes());
			rs2 = XmlDeserializer.getInstance().deserialize(bais, ResultData.class);

			// Only the code and message are copied, so rd's file name stays the local path.
			rd.setResultcode(rs2.getResultcode());
			rd.setMessage(rs2.getMessage());

		} catch (SocketTimeoutException e) {
			// Each network failure sets its own status and is swallowed, and rd keeps the code it
			// had before.
			Logger.i("NdriveUploadTransaction", "NETWORK_SOCKET_TIME_OUT_ERROR");
			setStatusCode(1031);
			e.printStackTrace();
		} catch (ConnectException e) {
			// ConnectException is a subclass of SocketException, so it must be caught first or it
			// would get 1033 instead of 1032.
			Logger.i("NdriveUploadTransaction", "CONNECT_EXCEPTION");
			setStatusCode(1032);
		} catch (SocketException e) {
			Logger.i("NdriveUploadTransaction", "SOCKET_EXCEPTION");
			setStatusCode(1033);
			e.printStackTrace();
		} catch (UploadStopException e) {
			Logger.i("NdriveUploadTransaction", "UPLOAD_STOP_EXCEPTION");
			setStatusCode(1042);
			e.printStackTrace();
		} catch (Exception e) {
			// Any other failure sets 1034, including a parse error or a null upload answer failing
			// at getBytes.
			Logger.i("NdriveUploadTransaction", "UPLOAD_EXCEPTION");
			setStatusCode(1034);
			e.printStackTrace();
		}

	}

	@Override
	public final void setUiListener(UiListener uiListener) {
		Logger.v("NdriveUploadTransaction", "ndrive backupActivityUilistener : " + uiListener);
		Logger.v("NdriveUploadTransaction", "ndrive progressListener : " + progressListener);
		// Stored for uploads that start later, and forwarded to the live progress listener if
		// there is one, so a listener attached mid-upload starts getting events.
		this.uiListener = uiListener;
		if (progressListener != null)
			progressListener.setUiListener(uiListener);
	}

}
