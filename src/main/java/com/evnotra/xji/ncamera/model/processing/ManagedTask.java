package com.evnotra.xji.ncamera.model.processing;

import java.util.concurrent.Callable;

/**
 * <p>전달받은 작업을 수행하는 ServiceManager의 thread pool 의 thread의 task.
 *
 * <p>실행부 execute method 와 취소 처리부 onCancel method 가 있음.
 * @ingroup impl_util
 */
public interface ManagedTask<T> extends Callable<T> {

	/**
	 * <p>async 작업의 main 루틴. thread pool의 thread에서 call() 이전에 호출된다.
	 */
	void execute();

	/**
	 * <p>async 작업 후 결과 또는 오류를 전달받는 함수.
	 */
	void postExecute(T result, Throwable cause);

	/**
	 * <p>async 작업이 취소되었을 때 호출되는 함수.
	 */
	void onCancel();
}
