/*
 * Keeps one process-wide manager that feeds ManagedTask work to a SessionThreadPool. submit()
 * wraps each task in a ManagedFutureTask, records it in tasks under the manager lock, and hands it
 * to the pool, and the wrapper removes itself again from done(). cancelAllTasks() cancels what is
 * still queued and empties the list. shutdown() stops the pool and drops the singleton, so the
 * next getInstance() builds a fresh one.
 */
package com.evnotra.xji.ncamera.model.processing;

import com.evnotra.xji.ncamera.common.logging.Logger;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ServiceManager 구현 클래스
 *
 * <p>Session manager
 */
public final class ServiceManagerImpl implements ServiceManager {

	private static ServiceManager instance;
	/**
	 * Guards tasks; ManagedFutureTask reaches it as manager.manager when it removes itself.
	 */
	final Lock manager = new ReentrantLock();
	
	final List<ManagedFutureTask<?>> tasks = new ArrayList<>();

	private SessionThreadPool threadPool;
	
	private ServiceManagerImpl() {
		threadPool = new SessionThreadPool();
	}


	public static synchronized ServiceManager getInstance() {
        if (instance == null)
            instance = new ServiceManagerImpl();
		return instance;
	}

	/**
	 * <p>submit Task.
	 * 
	 * @param task {@link ManagedTask}의 하위클래스 형태의 구현 객체.
	 * @return Task를 성공적으로 추가했으면 true, thread pool이 등록을 거부한 경우 false를 반환한다.
	 * @ingroup impl_util
	 */
	@Override
    public final <T> boolean submit(final ManagedTask<T> task) {

		final ManagedFutureTask<T> mtask = new ManagedFutureTask<>(this, task);

		this.manager.lock();
		try {
			this.tasks.add(mtask);
			Logger.debug("ServiceManagerImpl", "number of active tasks " + this.toString() + " : " + tasks.size());
			Logger.debug("ServiceManagerImpl", "number of sessionThreadPool's task : " + this.threadPool.getQueue().size());
		} finally {
			this.manager.unlock();
		}
		Logger.info("ServiceManagerImpl", "ServiceManagerImpl submit getActiveCount : " + this.threadPool.getActiveCount());
		Logger.info("ServiceManagerImpl", "ServiceManagerImpl submit getPoolSize : " + this.threadPool.getPoolSize());
		boolean res = true;
		try {
			// queue the task itself so cancelAllTasks() finds ManagedFutureTask instances in the queue
			threadPool.execute(mtask);
		} catch (RejectedExecutionException e) {
			// With 4 threads busy and all 250 queue slots full, the pool's default policy throws
			// here, so the 255th pending task is taken back out of tasks and submit() returns
			// false.
			res = false;
			this.manager.lock();
			try {
				this.tasks.remove(mtask);
			} finally {
				this.manager.unlock();
			}
		}
		return res;
	}

	/**
	 * <p>모든 작업을 모두 취소하는 함수.
	 */
	@Override
    public final void cancelAllTasks() {

		Logger.info("ServiceManagerImpl", "cancelAllTasks()");
		try {
			Logger.debug("ServiceManagerImpl", "number of active tasks " + this.toString() + " : " + tasks.size());
			Logger.debug("ServiceManagerImpl", "number of sessionThreadPool's task : " + this.threadPool.getQueue().size());
			// The cast relies on the queue holding only ManagedFutureTask entries, because
			// submit() is the one place that enqueues. Only tasks still waiting are cancelled;
			// ones already running carry on.
			for (ManagedFutureTask<?> t : (BlockingQueue<ManagedFutureTask<?>>) (BlockingQueue<?>) threadPool.getQueue()) {
				t.cancel(false);
				threadPool.remove(t);
				this.manager.lock();
				try {
					tasks.remove(t);
				} finally {
					this.manager.unlock();
				}
			}

		} catch (ConcurrentModificationException e) {
			Logger.error("ServiceManagerImpl", "cancelAllTasks = " + e);
		} finally {
			// Runs even after an exception, so the list always ends empty; purge() then drops any
			// cancelled futures still left in the queue.
			this.manager.lock();
			try {
				tasks.clear();
			} finally {
				this.manager.unlock();
			}
			threadPool.purge();
		}	
	}

	/**
	 * <p>종료시 관리하고 있는 thread pool을 종료 처리.
	 */
	@Override
    public final void shutdown() {
		this.threadPool.shutdownNow();
		synchronized (ServiceManagerImpl.class) {
			instance = null;
		}
	}
}
