/*
 * Creates the pool's worker threads and names them SessionThread=1, SessionThread=2 and so on,
 * from a counter that is safe across threads.
 */
package com.evnotra.xji.ncamera.model.processing;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ThreadFactory 구현 클래스
 * 
 */
final class SessionThreadFactory implements ThreadFactory {

	private AtomicInteger threadNumber = new AtomicInteger(1);

	SessionThreadFactory() {
		
	}
	
	@Override
    public final Thread newThread(Runnable r) {
		return new Thread(r, "SessionThread".concat("=".concat(Integer.valueOf(this.threadNumber.getAndIncrement()).toString())));
	}
}
