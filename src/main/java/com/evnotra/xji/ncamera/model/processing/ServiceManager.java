package com.evnotra.xji.ncamera.model.processing;

/**
 * Service 관리
 */
public interface ServiceManager {

	/**
	 * <p>submit Task.
	 * 
	 * @param task {@link ManagedTask}의 하위클래스 형태의 구현 객체.
	 * @return Task를 성공적으로 추가했으면 true, thread pool이 등록을 거부한 경우 false를 반환한다.
	 * @ingroup impl_util
	 */
	public <T> boolean submit(final ManagedTask<T> task);

	/**
	 * <p>모든 작업을 모두 취소하는 함수.
	 */
	void cancelAllTasks();

	/**
	 * <p>종료시 관리하고 있는 thread pool을 종료 처리.
	 */
	void shutdown();
}
