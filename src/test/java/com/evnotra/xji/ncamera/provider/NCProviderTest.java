/*
 * Uses the history provider through the application's ContentResolver for insert, query with a
 * selection and an order, update by path, delete by row Uri and getType, then checks that calls on
 * Uris it does not serve are refused.
 */
package com.evnotra.xji.ncamera.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NCProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Inserts a row with only path and status set and returns the new row's Uri.
	 */
	private Uri insert(String path, int status) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("status", status);
		return resolver.insert(HistoryContract.historyUri, values);
	}

	@Test
	public void insertQueryUpdateDeleteOnTheHistoryUri() {
		Uri row = insert("/sdcard/a.jpg", 1);
		insert("/sdcard/b.jpg", 1);
		assertNotNull(row);

		// The selection argument binds status 1, and sorting by path puts a.jpg first.
		Cursor c = resolver.query(HistoryContract.historyUri, new String[] { "path", "trans_type" }, "status=?",
				new String[] { "1" }, "path ASC");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("/sdcard/a.jpg", c.getString(0));
		assertEquals(0, c.getInt(1)); // filled in by the provider
		c.close();

		ContentValues done = new ContentValues();
		done.put("status", 2);
		// Updating the collection Uri with a path selection changes only b.jpg.
		assertEquals(1, resolver.update(HistoryContract.historyUri, done, "path=?", new String[] { "/sdcard/b.jpg" }));

		// The row Uri returned by insert deletes only that row, which leaves b.jpg with status 2.
		assertEquals(1, resolver.delete(row, null, null));
		c = resolver.query(HistoryContract.historyUri, new String[] { "path", "status" }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("/sdcard/b.jpg", c.getString(0));
		assertEquals(2, c.getInt(1));
		c.close();
		// getType answers from the Uri's form: id 5 was never inserted here, yet it gets the
		// single-item type.
		assertEquals("vnd.android.cursor.item/vnd.nhn.ncamera.history",
				resolver.getType(ContentUris.withAppendedId(HistoryContract.historyUri, 5)));
	}

	@Test
	public void anUnknownUriIsRefused() {
		Uri unknown = Uri.parse("content://com.nhn.ncamera.provider/other");
		int refused = 0;
		try {
			resolver.query(unknown, null, null, null, null);
		} catch (IllegalArgumentException e) {
			refused++;
		}
		try {
			resolver.insert(unknown, new ContentValues());
		} catch (IllegalArgumentException e) {
			refused++;
		}
		try {
			// Update is refused even on a history item Uri, though delete accepts one.
			resolver.update(ContentUris.withAppendedId(HistoryContract.historyUri, 1), new ContentValues(), null, null);
		} catch (IllegalArgumentException e) {
			refused++;
		}
		try {
			resolver.delete(unknown, null, null);
		} catch (IllegalArgumentException e) {
			refused++;
		}
		// All four calls threw IllegalArgumentException, while getType answers null instead of
		// throwing.
		assertEquals(4, refused);
		assertTrue(resolver.getType(unknown) == null);
	}
}
