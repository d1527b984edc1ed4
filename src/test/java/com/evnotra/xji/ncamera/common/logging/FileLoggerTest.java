/*
 * Checks that FileLogger writes each call as one timestamped CRLF line into a single file under
 * CameraApp/log, and that nothing more lands there once Logger is switched to NullLogger.
 */
package com.evnotra.xji.ncamera.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {

	@Test
	public void eachLevelIsWrittenToTheLogFile() throws Exception {
		Logger.setLogger(new FileLogger());
		Logger.info("T", "hello");
		Logger.error("T", "broken");
		Logger.setLogger(new NullLogger());
		Logger.info("T", "not written");

		File[] logs = new File(Environment.getExternalStorageDirectory(), "CameraApp/log").listFiles();
		assertEquals(1, logs.length);
		String text = new String(Files.readAllBytes(logs[0].toPath()));
		// The whole text has to match, so the line logged after the switch would break it.
		assertTrue(text, text.matches("(?s)\\[.+\\] Info \\[T\\] hello\r\n\\[.+\\] Error \\[T\\] broken\r\n"));
	}
}
