package com.evnotra.xji.ncamera.view.activitys.backuplist.adapter;

/**
 * 
 * 파일 재전송
 * 
 */
public interface RetryListener {

	/**
	 * @param path
	 *            재전송할 파일 주소.
	 */
	void retry(String path);

}
