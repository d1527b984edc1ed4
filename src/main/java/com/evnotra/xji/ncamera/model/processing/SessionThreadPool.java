/*
 * Runs session work on exactly four threads that never time out, backed by a queue of 250 waiting
 * tasks. After each run, afterExecute() pulls any exception or cancellation out of a finished
 * FutureTask and passes it on.
 */
package com.evnotra.xji.ncamera.model.processing;

import com.evnotra.xji.ncamera.common.logging.Logger;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ThreadPool
 */
public final class SessionThreadPool extends ThreadPoolExecutor {

	/**
	 * Static, so every SessionThreadPool instance shares this queue and its capacity.
	 */
	private static LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(250);
	private static ThreadFactory threadFactory = new SessionThreadFactory();

	/**
	 * ThreadPool의 구성
	 */
	public SessionThreadPool() {
		super(4, 4, 0, TimeUnit.MILLISECONDS, queue, threadFactory);
	}

	@Override
    protected final void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
	}

	@Override
    protected final void afterExecute(Runnable r, Throwable t) {

		Logger.debug("SessionThreadPool", "".concat(t == null ? "null" : t.getClass().getSimpleName()));

		if (r instanceof FutureTask<?>) {
			FutureTask<?> f = (FutureTask<?>) r;

			try {
				if (t == null) {
					f.get();
				}
			} catch (Throwable throwable) {
				t = throwable;
			}
		}

		super.afterExecute(r, t);
	}
}
