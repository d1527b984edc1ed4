package com.evnotra.xji.ncamera.view.activitys.backuplist.adapter;

/**
 * 
 * View 삭제시 응답
 * 
 */
public interface DeleteListener {
	/**
	 * @param path
	 *            삭제할 파일 주소
	 */
	void delete(String path);
}
