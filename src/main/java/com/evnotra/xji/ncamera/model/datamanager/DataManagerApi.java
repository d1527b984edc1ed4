/*
 * Contract for the single data-request entry point: callers submit typed transactions with
 * parameter maps and listeners, cancel queued or active work, swap the processor and toggle an
 * enabled flag.
 */
package com.evnotra.xji.ncamera.model.datamanager;

import android.content.Context;

import com.evnotra.xji.ncamera.model.processing.ServiceManager;

import java.util.Map;

public interface DataManagerApi {

    public void setProcessor(ServiceManager processor);


    boolean processTransaction2(int type, Map<Integer, Object> params, UiListener uiListener, UiListener uiInterface2);


    void setBackupListener(UiListener uiListener2);

    public void clearQueue();

    public Context getContext();

    public boolean isEnabled();

    public void setEnabled(boolean enabled);

    public void cancelTransactions();

    void resume();

    void sendClick(Object object);
}
