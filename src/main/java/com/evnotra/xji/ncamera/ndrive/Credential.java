/*
 * Holds an app token with its auto-login flag and a one-way consumed marker; the token and flag
 * are fixed at construction.
 */
package com.evnotra.xji.ncamera.ndrive;

/**
 * 인증토큰 클래스
 * 
 * 토큰을 사용했는지 여부를 구분한다.
 */
public final class Credential
{
	private String token = null;
	private boolean autoLogin = false;
	private boolean consumed = false;

	public Credential(String apptoken, boolean isautologin)
	{
		token = apptoken;
		autoLogin = isautologin;
	}

	public final String getToken()
	{
		return token;
	}

	public final boolean isAutoLogin()
	{
		return autoLogin;
	}

	public final boolean isConsumed()
	{
		return consumed;
	}

	public final void markConsumed()
	{
		// Never reset, so a consumed credential stays consumed.
		consumed = true;
	}
}
