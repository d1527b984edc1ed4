/*
 * Sends each message to logcat and, when external storage is writable, appends it to a new text
 * file as well. AppInitializer installs it for debuggable builds. Every level method passes its
 * Android Log constant to writeLog.
 */
package com.evnotra.xji.ncamera.common.logging;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;

public final class FileLogger implements ErrorLogger {

	private FileWriter writer;

	/**
	 * Indexed by level minus 2. For example, Log.WARN (5) selects index 3, "Warn".
	 */
	private final String[] levelNames = new String[] { "Verbose", "Debug", "Info", "Warn", "Error" };

	public FileLogger() {
		try {
			// The name holds the current time in milliseconds, so each logger opens its own file.
			String curTime = "logFile" + new Date().getTime() + ".txt";

			File sdCard = Environment.getExternalStorageDirectory();

			if (sdCard.canWrite()) {
				final File dir = new File(sdCard, "CameraApp/log");

				// A plain file at the directory's path is removed so that mkdirs can create the
				// folder.
				if (dir.isFile()) {
					dir.delete();
				}

				if (!dir.exists()) {
					Log.d("Logger", "make file = " + dir.getAbsolutePath());
					dir.mkdirs();
				}

				final File txtFile = new File(dir, curTime);

				writer = new FileWriter(txtFile, txtFile.exists());

			} else {
				// writer stays null here, so writeLog only prints to logcat.
				Log.d("Logger", "CanNOT  write");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void info(String tag, String msg) {
		writeLog(Log.INFO, tag, msg);
	}

	@Override
	public void warn(String tag, String msg) {
		writeLog(Log.WARN, tag, msg);
	}

	@Override
	public void debug(String tag, String msg) {
		writeLog(Log.DEBUG, tag, msg);
	}

	@Override
	public void error(String tag, String msg) {
		writeLog(Log.ERROR, tag, msg);
	}

	@Override
	public void verbose(String tag, String msg) {
		writeLog(Log.VERBOSE, tag, msg);
	}

	private void writeLog(int level, final String tag, final String msg) {
		if (null != writer) {
			try {
				// levels start at Log.VERBOSE (2)
				writer.write("[" + MessageFormat.format("{0,date} {0,time}", new Date()) + "] " + levelNames[level - 2]
						+ " [" + tag + "] " + msg + "\r\n");
				// Flushed on every line, so entries already written are on disk even if the
				// process dies.
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs whether or not the file write succeeded.
		Log.println(level, tag, msg);
	}

}
