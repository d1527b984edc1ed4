package com.evnotra.xji.ncamera.model.datamanager.transaction;

import com.evnotra.xji.ncamera.model.datamanager.UiListener;
import com.evnotra.xji.ncamera.model.processing.ManagedTask;

import java.util.Map;

/**
 * A ManagedTask that also takes an integer-keyed parameter map and a UiListener.
 */
public interface Transaction<T> extends ManagedTask<T> {

	/**
	 * Sets task param map.
	 */
	void setParams(Map<Integer, Object> map);

	/**
	 * Associates ui listener with transaction.
	 */
	void setListener(UiListener listener);

	/**
	 * Separate from setListener. AbstractTransaction implements it as a no-op, so only setListener
	 * affects callbacks there.
	 */
	void setUiListener(UiListener listener);

}
