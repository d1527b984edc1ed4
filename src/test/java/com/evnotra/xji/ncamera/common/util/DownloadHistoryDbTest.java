/*
 * Drives DownloadHistoryDb through the application's ContentResolver and follows rows as their
 * status changes: 1 is waiting, 2 is done and 0 is failed, as the retry step and the test's name
 * show. Lists come back in queue order.
 */
package com.evnotra.xji.ncamera.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import org.robolectric.RuntimeEnvironment;

import com.evnotra.xji.ncamera.view.common.BackupFileItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadHistoryDbTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Renders each item as path:status, joined by spaces, so one string checks both order and
	 * status; an empty list gives "".
	 */
	private static String paths(ArrayList<BackupFileItem> items) {
		StringBuilder sb = new StringBuilder();
		for (BackupFileItem item : items) {
			sb.append(item.getPath()).append(':').append(item.getStatus()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void rowsMoveBetweenTheWaitingDoneAndFailedLists() {
		DownloadHistoryDb.insertHistory(resolver, "/p/1.jpg", 100, "image/jpeg");
		DownloadHistoryDb.insertHistory(resolver, "/p/2.jpg", 200, "image/jpeg");
		DownloadHistoryDb.insertHistory(resolver, "/p/3.jpg", 300, "image/jpeg");
		// All three rows start out waiting, and the first one inserted is the first pending.
		assertEquals("/p/1.jpg", DownloadHistoryDb.getFirstPendingPath(resolver));
		assertEquals(3, DownloadHistoryDb.getWaitCount(resolver, 1));

		DownloadHistoryDb.updateStatusByPath(resolver, "/p/1.jpg", 400, 2);
		DownloadHistoryDb.updateStatusByPath(resolver, "/p/2.jpg", 500, 0);
		assertEquals("/p/3.jpg:1", paths(DownloadHistoryDb.getPathList(resolver, 1, null)));
		assertEquals("/p/1.jpg:2", paths(DownloadHistoryDb.getPathList(resolver, 2, null)));
		assertEquals("/p/2.jpg:0", paths(DownloadHistoryDb.getPathList(resolver, 0, null)));
		// The "NOT" argument inverts the filter: every row whose status is not 0, in queue order.
		assertEquals("/p/3.jpg:1 /p/1.jpg:2", paths(DownloadHistoryDb.getPathList(resolver, 0, "NOT")));
		assertTrue(DownloadHistoryDb.existsByPath(resolver, "/p/3.jpg"));
		// existsByPath does not count the failed row; only existsWithStatus with status 0 finds
		// it.
		assertFalse(DownloadHistoryDb.existsByPath(resolver, "/p/2.jpg"));
		assertTrue(DownloadHistoryDb.existsWithStatus(resolver, "/p/2.jpg", 0));

		// retry all failed: the failed row goes back to the end of the queue
		DownloadHistoryDb.updateStatusByStatus(resolver, 600, 0, 1);
		assertEquals("/p/3.jpg:1 /p/2.jpg:1", paths(DownloadHistoryDb.getPathList(resolver, 1, null)));

		DownloadHistoryDb.deleteByStatus(resolver, 2);
		assertEquals(0, DownloadHistoryDb.getWaitCount(resolver, 2));
		// deleteByPath with "ALL" removes every remaining row and returns the count, here 2 (/p/3
		// and /p/2).
		assertEquals(2, DownloadHistoryDb.deleteByPath(resolver, "ALL"));
		assertNull(DownloadHistoryDb.getFirstPendingPath(resolver));
	}
}
