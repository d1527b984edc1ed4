/*
 * Wraps a ManagedTask so that a pool thread first runs its execute() and then, through
 * FutureTask.run(), its call(). Completion and cancellation end in done(), which hands any result
 * to postExecute() and removes the wrapper from the owning ServiceManagerImpl's task list under
 * that manager's lock. An exception from execute() is stored in error and cancels the future, so
 * call() is skipped.
 */
package com.evnotra.xji.ncamera.model.processing;

import com.evnotra.xji.ncamera.common.logging.Logger;
import java.util.concurrent.FutureTask;

/**
 * add, execute queue queue's task(Runnable)
 * 
 * - execute task -. overridden run()
 * - handling cancel -. overridden cancel()
 * 
 * @ingroup impl_util
 */
public final class ManagedFutureTask<T> extends FutureTask<T> {

	private final ManagedTask<T> task;
	private Throwable error;

	final ServiceManagerImpl manager;

	public ManagedFutureTask(ServiceManagerImpl manager, ManagedTask<T> task) {
		super(task);
		this.manager = manager;
		this.task = task;
	}


	@Override
    public final void run() {
		try {
			task.execute();
		} catch (Throwable e) {
			try {
				Logger.debug("ServiceManagerImpl", "ManagedServiceTask->postExecute()->Throwable :: " + e.getMessage());
				error = e;
				cancel(true);
			} catch (Throwable e2) {
				Logger.debug("ServiceManagerImpl", "ManagedServiceTask->postExecute()->Throwable :: " + e2.getMessage());
				error = e2;
				cancel(true);
				return;
			}
		}

		super.run();
	}

	@Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
		boolean canceled = super.cancel(mayInterruptIfRunning);
		if (canceled) {
			done();
			task.onCancel();
		}
		return canceled;
	}

	@Override
    protected final void done() {
		try{
			if (!isCancelled()) {
				// get() does not block here because done() runs only after the future has
				// finished, and an exception thrown by call() arrives as ExecutionException in the
				// catch below.
				T result = get();
				task.postExecute(result, error);
			}
		} catch (Throwable e) {
			task.postExecute(null, e);
			cancel(true);
		}

		this.manager.manager.lock();
		try {
			this.manager.tasks.remove(this);
		} finally {
			this.manager.manager.unlock();
		}

		super.done();
	}

	@Override
    protected final void setException(Throwable t) {
		super.setException(t);
	}
}
