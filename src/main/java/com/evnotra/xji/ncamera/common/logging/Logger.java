package com.evnotra.xji.ncamera.common.logging;

/**
 * Log messages using different levels of severity.
 */
public final class Logger {

	/**
	 * Logger 를 설정한다. 기본값은 꺼 있는 상태 .
	 *
	 * @param log
	 *            로거
	 */
	public static void setLogger(ErrorLogger log) {
		logger = log;
	}

	private static ErrorLogger logger = new NullLogger();


	/**
	 * Send an Info log message.
	 *
	 * @param tag
	 *            Used to identify the source of a log message.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void info(String tag, String msg) {
		logger.info(tag, msg);
	}

	/**
	 * Send a WARN log message.
	 *
	 * @param tag
	 *            Used to identify the source of a log message.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void warn(String tag, String msg) {
		logger.warn(tag, msg);
	}

	/**
	 * Send a Debug log message.
	 *
	 * @param tag
	 *            Used to identify the source of a log message.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void debug(String tag, String msg) {
		logger.debug(tag, msg);
	}

	/**
	 * Send an error log message.
	 *
	 * @param tag
	 *            Used to identify the source of a log message.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void error(String tag, String msg) {
		logger.error(tag, msg);
	}

	/**
	 * Send a VERBOSE log message.
	 *
	 * @param tag
	 *            Used to identify the source of a log message.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void verbose(String tag, String msg) {
		logger.verbose(tag, msg);
	}
	/** Debug log under the short names that callers use. */
	public static void log(String tag, String msg) {
		logger.debug(tag, msg);
	}

	public static void d(String tag, String msg) {
		logger.debug(tag, msg);
	}

	public static void i(String tag, String msg) {
		logger.info(tag, msg);
	}

	public static void v(String tag, String msg) {
		logger.verbose(tag, msg);
	}
}
