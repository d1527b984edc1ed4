package com.evnotra.xji.ncamera.common.logging;

/**
 * Application logging interface.
 */
public interface ErrorLogger {

	/**
	 * Write info log.
	 *
	 * @param tag
	 *            Tag name.
	 * @param msg
	 *            Message.
	 */
	void info(String tag, String msg);

	/**
	 * Write warning log.
	 *
	 * @param tag
	 *            Tag name.
	 * @param msg
	 *            Message.
	 */
	void warn(String tag, String msg);

	/**
	 * Write debug log.
	 *
	 * @param tag
	 *            Tag name.
	 * @param msg
	 *            Message.
	 */
	void debug(String tag, String msg);

	/**
	 * Write error log.
	 *
	 * @param tag
	 *            Tag name.
	 * @param msg
	 *            Message.
	 */
	void error(String tag, String msg);

	/**
	 * Write verbose log.
	 *
	 * @param tag
	 *            Tag name.
	 * @param msg
	 *            Message.
	 */
	void verbose(String tag, String msg);
}
