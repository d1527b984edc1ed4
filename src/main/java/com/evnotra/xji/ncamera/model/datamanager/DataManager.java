/*
 * Acts as the single shared entry point that turns an integer request type into a Transaction and
 * hands it to a ServiceManager to run. The constructor maps types 3, 4, 6, 7 and 8 to transaction
 * classes, and createTransaction builds the mapped class reflectively. processTransaction2 then
 * fills in parameters and listeners, records the transaction in activeTransactions and submits it.
 * cancelTransactions and setBackupListener also use activeTransactions, and every access to it in
 * this class locks on the list itself. The application Context is kept statically and feeds
 * getContext and the lazily built SettingsManager.
 */
package com.evnotra.xji.ncamera.model.datamanager;

import android.content.Context;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.evnotra.xji.ncamera.model.datamanager.transaction.BitmapTransaction;
import com.evnotra.xji.ncamera.model.datamanager.transaction.HttpPostTransaction;
import com.evnotra.xji.ncamera.model.datamanager.transaction.MultipartUploadTransaction;
import com.evnotra.xji.ncamera.model.datamanager.transaction.NdriveUploadTransaction;
import com.evnotra.xji.ncamera.model.datamanager.transaction.ReportTransaction;
import com.evnotra.xji.ncamera.model.datamanager.transaction.Transaction;
import com.evnotra.xji.ncamera.model.processing.ServiceManager;
import com.evnotra.xji.ncamera.model.processing.ServiceManagerImpl;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 데이터 요청에 대한 단일 진입점을 담당한다.
 * 
 */
public final class DataManager implements DataManagerApi {
    /**
     * Registry from request type to transaction class, filled once in the constructor; a type
     * missing here makes createTransaction return null.
     */
    private final HashMap<Integer, Class<? extends Transaction>> transactionTypes = new HashMap<Integer, Class<? extends Transaction>>();
    private ServiceManager processor;
    private List<Transaction<?>> activeTransactions ;
    private List<String> pendingIds ;
    protected SettingsManager settings;
    private static Context appContext;
    private static DataManagerApi instance;
    private int counter = 0;
    public boolean enabled = true;

    /* ==================== [ STATIC (PUBLIC FIELDS | STATIC BLOCK | METHODS) ] ==================== */


    /**
     * DataManagerApi 인스턴스
     * 
     * @param context Application 인스턴스
     * @return {@link DataManagerApi} DataManagerApi 실제 구현
     */
    public static synchronized DataManagerApi getInstance(final Context context) {
        // Synchronized lazy creation keeps a single instance under concurrent first calls; the
        // context is stored only by the call that creates it, and later arguments are ignored.
        if (instance == null) { 
            appContext = context; 
            instance = new DataManager(); 
        }
        return instance;
    }

    /**
     * DataManagerApi 인스턴스
     * 
     * @return {@link DataManagerApi} DataManagerApi 실제 구현
     */
    public static synchronized DataManagerApi getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * 설정 상태의 준비 여부를 반환한다.
     * 
     * @return 준비 완료 여부
     */
    public static boolean isReady() {
        // The cast holds because DataManager is the only class either factory instantiates;
        // passing null sets appContext to null only when no instance exists yet.
        final DataManager dm = (DataManager) DataManager.getInstance(null);
        return dm.getSettings().getState().isReady();
    }

    /* ==================== [ CONSTRUCT BLOCK ] ==================== */

    private DataManager() {
        activeTransactions = new ArrayList<Transaction<?>>(10);
        pendingIds = new ArrayList<String>(20);
        Logger.info("DataManager", "DataManager constructor");
        // 트랜잭션 타입을 DM 에 저장
        this.transactionTypes.put(4, NdriveUploadTransaction.class);
        this.transactionTypes.put(3, BitmapTransaction.class);
        this.transactionTypes.put(6, ReportTransaction.class);
        this.transactionTypes.put(7, MultipartUploadTransaction.class);
        this.transactionTypes.put(8, HttpPostTransaction.class);
        // 실제 이벤트 처리자
        this.processor = ServiceManagerImpl.getInstance();
    }

    /* ==================== [ INSTANCE (FIELDS | METHODS) ] ==================== */

    @Override
    public boolean processTransaction2(int type, Map<Integer, Object> params, UiListener uiIf, UiListener uiIf2) {
        boolean bTransData = false;
        // request 요청에 대한 데이터를 받는다.
        final Transaction<?> transaction = this.createTransaction(type);
        // An unregistered type returns false without touching the processor: type 5 is not in the
        // map, so createTransaction gives null. Otherwise the result is whatever submit reports.
        if (null != transaction) {
            // 요청 데이터를 설정
            transaction.setParams(params);
            transaction.setListener(uiIf);
            Logger.info("DataManager", "processTransaction() uiInterface2 : " + uiIf2);
            // setUiListener is called only when a second listener is supplied.
            if (uiIf2 != null) {
                transaction.setUiListener(uiIf2);
            }
            // 트랜잭션 전송
            Logger.debug("DataManager", "processTransaction : transaction" + " ================= " + transaction.toString());
            if (activeTransactions != null) {
                // Added before submit, so the transaction is visible to cancelTransactions and
                // setBackupListener from the moment it is handed over.
                synchronized (activeTransactions) {
                    activeTransactions.add(transaction);
                }
            }
            bTransData = this.processor.submit(transaction);
        }

        return bTransData;
    }

    public void clearQueue() {
        // Cancellation here is left entirely to the processor; activeTransactions is not changed.
        this.processor.cancelAllTasks();
        return;
    }

    public void cancelTransactions() {
        int count = 0;
        // Processor-side cancellation runs first; afterwards only NdriveUploadTransaction entries
        // are dropped from the list, and other types stay recorded.
        clearQueue();
        if (activeTransactions != null) {
            synchronized (activeTransactions) {
                @SuppressWarnings("unchecked")
                final ArrayList<Transaction<?>> m = (ArrayList<Transaction<?>>) ((ArrayList<Transaction<?>>) activeTransactions).clone();
                for (final Transaction<?> transaction : m) {
                    // Simple class names are compared, so only objects whose runtime class is
                    // named exactly NdriveUploadTransaction match, not subclasses with other
                    // names.
                    if (NdriveUploadTransaction.class.getSimpleName().equals(transaction.getClass().getSimpleName())) {
                        count++;
                        Logger.warn("DataManager", "canceled transaction count : " + count + "");
                        activeTransactions.remove(transaction);
                    }
                }
            }
        }
        return;
    }

    /**
     * 서비스 코드에 대한 Transaction 객체를 생성한다.
     *
     * @param type 트랜잭션 타입
     * @return {@link Transaction}
     */
    public Transaction<?> createTransaction(final int type) {
        Transaction<?> transaction;

        // Null comes back for an unknown type, a null mapping, an abstract class or interface, or
        // any exception during construction, which is printed rather than thrown.
        if (this.transactionTypes.containsKey(type)) {
            final Class<?> transactionType = this.transactionTypes.get(type);

            if (transactionType != null) {
                final int m = transactionType.getModifiers();
                // Abstract classes and interfaces cannot be instantiated, so they are filtered out
                // first; newInstance also needs an accessible no-argument constructor.
                if ((m & Modifier.ABSTRACT) == 0 && (m & Modifier.INTERFACE) == 0) {
                    try {
                        transaction = (Transaction<?>) transactionType.newInstance();
                    } catch (final Exception exception) {
                        exception.printStackTrace();

                        transaction = null;
                    }
                } else {
                    transaction = null;
                }
            } else {
                transaction = null;
            }
        } else {
            transaction = null;
        }

        return transaction;
    }

    // see DataManagerApi

    public void setProcessor(ServiceManager processor) {
        // Replaces the executor used by later submissions and clearQueue; resume overwrites it
        // again with ServiceManagerImpl.getInstance().
        this.processor = processor;
    }

    @Override
    public Context getContext() {
        return appContext;
    }


    @Override
    public void setBackupListener(UiListener uiInterface2) {
        Logger.debug("DataManager", "setBackupActivityUilistener : " + uiInterface2);
        if (activeTransactions != null) {
            synchronized (activeTransactions) {
                // Points every active NdriveUploadTransaction at the new UI listener, so updates
                // from uploads already submitted reach it.
                for (final Transaction<?> transaction : activeTransactions) {
                    Logger.debug("DataManager", "transaction.getClass().getSimpleName() : " + transaction.getClass().getSimpleName());
                    if (NdriveUploadTransaction.class.getSimpleName().equals(transaction.getClass().getSimpleName())) {
                        transaction.setUiListener(uiInterface2);
                    }
                }
            }
        }

        return;

    }

    public void sendClick(Object nclick) {
        Logger.info("DataManager", "nclick: " + nclick.toString());
        try {
            Map<Integer, Object> params = new HashMap<Integer, Object>(1);
            // Sends the object as the only parameter, under key 1071, as type 6 (a
            // ReportTransaction) with no listeners; the boolean result is discarded.
            params.put(1071, nclick);
            processTransaction2(6, params, null, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void resume() {
        // A processor that was shut down has left ServiceManagerImpl, which then builds a new one.
        this.processor = ServiceManagerImpl.getInstance();
    }

    public SettingsManager getSettings() {
        // Resolved on first use from the static appContext, so it depends on the context stored by
        // the getInstance call that created the instance.
        if (settings == null) {
            settings = SettingsManager.getInstance(appContext);
        }
        return settings;
    }
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
