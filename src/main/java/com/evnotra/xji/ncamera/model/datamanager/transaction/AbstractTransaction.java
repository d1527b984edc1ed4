/*
 * Base for background tasks that produce a T. call uses loadRemote when NetworkHelper reports a
 * current bearer and loadLocal otherwise. postExecute then sends the error or the result to the
 * UiListener stored by setListener. statusCode is shared state: subclasses and callers may set it,
 * call reads it to judge a null result, and postExecute overwrites it from an exception's class.
 * Account getters read a SettingsManager that is fetched lazily from the DataManager context.
 */
package com.evnotra.xji.ncamera.model.datamanager.transaction;

import android.content.Context;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.constants.AppConstants;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.UiListener;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.common.util.NetworkHelper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.util.Map;

public abstract class AbstractTransaction<T> implements Transaction<T> {

	/**
	 * 1000 is the starting code; call counts a null result as a failure only while the code is
	 * still 1000.
	 */
	private int statusCode = 1000;
	@SuppressWarnings("unused")
	private String label = null;// Not used as of now.
	

	private Map<Integer, Object> params;

	private UiListener listener;
	/**
	 * Data store
	 */
	protected SettingsManager dataStore;

	// **************************************
	// TaskManager related methods
	// **************************************
	@Override
	public T call() throws Exception {
		Logger.log("AbstractTransaction",
				"call()");

		T t = null;

		boolean flag = NetworkHelper.getInstance(getContext())
				.getCurrentBearer() != null;

		if (flag) {
			t = loadRemote();
		} else {
			t = loadLocal();
		}

		// A null result passes if statusCode was changed, for example by loadRemote calling
		// setStatusCode. With the default 1000 and a null result, a ConnectException is thrown
		// instead.
		if (t != null || statusCode != 1000) {

		} else {
			throw new ConnectException("Abstract Response null from = " + this);
		}

		return t;
	}

	@Override
	public final void execute() {
		Logger.log("AbstractTransaction",
				"preExecute()");
	}

	@Override
	public final void postExecute(T result, Throwable throwable) {
		Logger.log("AbstractTransaction",
				"postExecute()");

		if (listener != null) {

			Logger.log("AbstractTransaction",
					"postExecute() : ui listener not null");

			if (throwable != null) {
				Logger.log("AbstractTransaction",
						"postExecute() : throwable not null");

				// The lookup matches the exact class, so a subclass of a mapped exception falls
				// through to 1005.
				if (AppConstants.EXCEPTION_STATUS_CODES
						.containsKey(throwable.getClass())) {
					statusCode = AppConstants.EXCEPTION_STATUS_CODES.get(throwable.getClass());
				} else {
					statusCode = 1005;
				}

				Logger.log("AbstractTransaction", "postExecute ==>> " + this
						+ " throwable ==>> " + throwable.getMessage());

				throwable.printStackTrace();

				// Only the status code reaches the listener; the other three arguments are null.
				listener.onFailure(statusCode, null, null, null);

			} else {

                // On success the subclass decides how the result reaches the listener.
                handleResult(result);
            }
		}
	}

	@Override
	public void onCancel() {
		Logger.log("AbstractTransaction",
				"cancel()");

		// With the listener cleared, a later postExecute delivers nothing.
		listener = null;
	}

	// **************************************
	// Transaction related methods
	// **************************************
	@Override
	public final void setParams(Map<Integer, Object> params) {
		this.params = params;
	}

	protected final Map<Integer, Object> getParams() {
		return params;
	}

	@Override
	public final void setListener(UiListener listener) {
		this.listener = listener;
	}

	protected final UiListener getListener() {
		return listener;
	}

	/**
	 * A listener passed here is not stored; only setListener stores one.
	 */
	@Override
	public void setUiListener(UiListener listener) {

	}
	// **************************************
	// finalAbstractTransaction related methods
	// **************************************
	protected abstract T loadLocal() throws Exception;

	protected abstract T loadRemote() throws Exception;

	protected abstract void handleResult(T result);

	// **************************************
	// Self related methods
	// **************************************

	/**
	 * Sets status code.
	 */
	public final void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Gets status code.
	 */
	public final int getStatusCode() {
		return statusCode;
	}

	/**
	 * Returns null for any string URI rejects, such as one containing a space, and for null input.
	 * Callers must check for null.
	 */
	protected static URI parseUri(String uri) {
		URI responseURI = null;
		try {
			responseURI = new URI(uri);
		} catch (Exception ex) {

		}
		return responseURI;
	}

	/**
	 * Gets context
	 */
	protected static Context getContext() {
		return DataManager.getInstance().getContext();
	}

	/**
	 * Gets the signed-in account's cookie
	 * 
	 * @return Cookie
	 */
	public final String getUserAgent() {
		return getDataStore().getAccountData().getCookie();
	}

	/**
	 * Gets the signed-in user id
	 * 
	 * @return User id
	 */
	public final String getLocale() {
		return getDataStore().getAccountData().getUserId();
	}

	/**
	 * Gets the drive's user index
	 * 
	 * @return User index
	 */
	public final String getCountry() {
		return getDataStore().getAccountData().getUserIdx();
	}

	/**
	 * Gets the drive host (the account's CMS domain)
	 */
	public final String getAppVersion() {
		return getDataStore().getAccountData().getCmsDomain();
	}

	/**
	 * Gets data store
	 * 
	 * @return Datastore
	 */
	private SettingsManager getDataStore() {
		// Fetched on first use and cached. Subclasses can also assign the protected field
		// themselves.
		if (dataStore == null) {
			dataStore = SettingsManager.getInstance(getContext());
		}
		return dataStore;
	}
}
