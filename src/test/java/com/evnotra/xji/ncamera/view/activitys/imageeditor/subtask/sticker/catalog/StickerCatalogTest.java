/*
 * Checks StickerCatalog against a local StickerServer that is started for each test. The server's
 * address goes into the app's shared preferences before any catalog is built. Every catalog in a
 * test works over the same sticker directory, so a second catalog shows what the first one stored
 * on disk. A listener records each progress count and failure code into lists that the assertions
 * read afterwards.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.evnotra.xji.ncamera.common.config.ServerAddress;
import com.evnotra.xji.ncamera.model.datamanager.settings.SettingsManager;
import com.nhn.android.sticker.download.StickerDownloadListener;
import com.nhn.android.sticker.server.StickerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The catalog's rules against the sticker server stand-in: when the list is fetched, what serves
 * without the server, and how a download that fails or is stopped ends.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerCatalogTest {
    /**
     * Prefix of every request path the server records; assertions compare whole request paths
     * built from it.
     */
    static final String BASE = "/app/camerapp/stickers-dev/ko/";
    StickerServer server;
    String dir;
    /**
     * Gets the current value of each onDownloadProgress call from every catalog in the test,
     * because every listener adds to this one list.
     */
    final List<Integer> progress = new ArrayList<Integer>();
    /**
     * Error codes from onDownloadFailed, collected the same way across all catalogs of a test.
     */
    final List<Integer> failures = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One folder for the whole test, so a later catalog finds the files an earlier one wrote.
        dir = new File(app.getExternalFilesDir(null), "stickers").getPath();
        server = new StickerServer(StickerServer.defaultRoot());
        server.start();
        // commit writes synchronously, so the running server's address is stored under
        // ServerAddress.KEY before the first catalog is created.
        app.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(ServerAddress.KEY, server.getAddress()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds and inits a catalog with the recording listener. With stopAtFirstFile, stop() is
     * called from inside the first progress callback, so only one file reports progress before the
     * stop.
     */
    StickerCatalog catalog(final boolean stopAtFirstFile) {
        final StickerCatalog catalog = new StickerCatalog(dir);
        catalog.init();
        catalog.setDownloadListener(new StickerDownloadListener() {
            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadProgress(int current, int total) {
                progress.add(current);
                if (stopAtFirstFile) {
                    catalog.stop();
                }
            }

            @Override
            public void onDownloadFailed(int error) {
                failures.add(error);
            }
        });
        return catalog;
    }

    @Test
    public void theListIsFetchedOnlyWhenTheServerHasAnotherVersion() {
        StickerCatalog catalog = catalog(false);
        // The first load, made with the server running, yields two categories with "food" at index
        // 1.
        assertTrue(catalog.loadList(true));
        assertEquals(2, catalog.getCount());
        assertEquals(1, catalog.indexOf("food"));
        assertTrue(server.getRequests().contains(BASE + "cameraapp_stickers-android-20130627.xml"));

        // The request count before the second catalog, so the sublist below holds only what that
        // catalog asked for.
        int before = server.getRequests().size();
        StickerCatalog again = catalog(false);
        assertTrue(again.loadList(true));
        assertEquals(2, again.getCount());
        // The second catalog asks only for the version text file, yet it still reports two
        // categories, so its list comes from what the first catalog stored.
        assertEquals(Arrays.asList(BASE + "cameraapp_stickers_version-20130627.txt"),
                server.getRequests().subList(before, server.getRequests().size()));
    }

    @Test
    public void withoutTheServerTheBundledListServesAndASetFailsWithNoFileLeft() {
        // Stopped before any catalog exists, so every request in this test fails.
        server.stop();
        StickerCatalog catalog = catalog(false);
        // A load that must reach the server fails. A load that may use the bundled list succeeds,
        // with the single category "animal" whose check, thumbnail and item are available without
        // any download.
        assertFalse(catalog.loadList(true));
        assertTrue(catalog.loadList(false));
        assertEquals(1, catalog.getCount());
        assertEquals("animal", catalog.getStickerName(0));
        assertTrue(catalog.checkSticker(0));
        assertNotNull(catalog.getThumbnail(0, true));
        assertTrue(catalog.hasItem(0));

        // Preparing works offline, but the download fails and reports ERROR_NETWORK exactly once.
        // The category folder is then empty or absent, and list() returns null when it is absent.
        assertTrue(catalog.prepareDownload(0));
        assertFalse(catalog.downloadCategory(0));
        assertEquals(Arrays.asList(StickerCatalog.ERROR_NETWORK), failures);
        String[] left = new File(dir, "animal").list();
        assertTrue(left == null || left.length == 0);
    }

    @Test
    public void aStoppedDownloadEndsBeforeItsNextFileAndTheNextOneFetchesTheRest() {
        // The stop comes from the first progress call. Progress therefore reads [1], meaning no
        // second file began.
        StickerCatalog catalog = catalog(true);
        assertTrue(catalog.loadList(true));
        assertTrue(catalog.prepareDownload(0));
        assertFalse(catalog.downloadCategory(0));
        assertEquals(Arrays.asList(1), progress);
        // After the stopped download only animal_01 is stored, so the category holds one sticker
        // and animal_02 has no bitmap.
        catalog.loadCategory(0);
        assertEquals(1, catalog.getStickerList(0).size());
        assertNotNull(catalog.loadBitmap("animal_01"));
        assertNull(catalog.loadBitmap("animal_02"));

        // A fresh catalog reuses the stored list and completes the download, giving two stickers.
        // animal_01 was requested only once in total, so the file already on disk was not fetched
        // again.
        StickerCatalog again = catalog(false);
        assertTrue(again.loadList(false));
        assertTrue(again.prepareDownload(0));
        assertTrue(again.downloadCategory(0));
        again.loadCategory(0);
        assertEquals(2, again.getStickerList(0).size());
        assertEquals(1, server.getRequests().stream().filter((BASE + "animal/animal_01.png")::equals).count());
    }
}
