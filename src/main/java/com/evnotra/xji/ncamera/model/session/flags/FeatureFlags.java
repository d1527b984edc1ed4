package com.evnotra.xji.ncamera.model.session.flags;

/**
 * Application의 기능에 대한 요소들을 관리/확인        
 */
public final class FeatureFlags {

	/**
	 * Plain static field, false until assigned; not volatile.
	 */
	public static boolean enabled = false;
}
