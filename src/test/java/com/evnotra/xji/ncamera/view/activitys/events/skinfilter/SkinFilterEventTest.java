/*
 * Checks that the skin-filter event manager treats the event as closed. Its static queries on the
 * application context all return false, and the preview and album screens built by Robolectric
 * keep their event views gone. A second test pins which effect ids count and shows that the
 * availability and share calls refuse an unknown effect, an empty user, an unknown name or a
 * signed-out state.
 */
package com.evnotra.xji.ncamera.view.activitys.events.skinfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.album.AlbumActivity;
import com.evnotra.xji.ncamera.view.activitys.preview.PreviewActivity;
import com.evnotra.xji.ncamera.view.activitys.preview.media.TestMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The skin-filter event ran in August and September 2013: by its own dates it is over, so the
 * screens show no badge and no banner, and nothing is shared.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinFilterEventTest {
    /**
     * Taken from Robolectric's environment, so each test reads the application of its own run, and
     * every static check of the manager is given this context.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theEventIsOverSoTheScreensShowNoBadgeAndNoBanner() {
        assertFalse(SkinFilterEventManager.isEventActive(app));
        assertFalse(SkinFilterEventManager.shouldShowWeeklyPopup(app));
        assertFalse(SkinFilterEventManager.shouldShowPeriodPopup(app));
        assertFalse(SkinFilterEventManager.isPeriodNotShown(app));

        // The preview reads its picture through the media provider, so the test provider is
        // installed before the activity is built; the path passed in need not exist.
        TestMediaProvider.install();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra("fullpath", "/sdcard/none.jpg").putExtra("mime_type", "image/jpeg")).setup().get();
        // GONE rather than INVISIBLE is expected, so the hidden badge and banner take no layout
        // space.
        assertEquals(View.GONE, preview.findViewById(R.id.btn_gallery_badge).getVisibility());
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        assertEquals(View.GONE, album.findViewById(R.id.album_banner_layout).getVisibility());
    }

    @Test
    public void onlyTheThreeSkinFiltersOfASignedInUserTakePart() {
        // Only these three ids are accepted; 12 and -1 below check that another id and a negative
        // one are rejected.
        for (int effect : new int[] {66, 67, 68}) {
            assertTrue(SkinFilterEventManager.isValidEffectId(effect));
        }
        assertFalse(SkinFilterEventManager.isValidEffectId(12));
        assertFalse(SkinFilterEventManager.isValidEffectId(-1));
        assertFalse(SkinFilterEventManager.isAvailableWithParams("user1", 12));
        // An empty user id fails even with an accepted effect id.
        assertFalse(SkinFilterEventManager.isAvailableWithParams("", 66));
        // The overload taking a string checks a name instead of an id, and this name is refused.
        assertFalse(SkinFilterEventManager.isAvailableWithParams("user1", "beauty"));
        // signed out, DataManager is not ready
        assertFalse(SkinFilterEventManager.isAvailableWithParams("user1", 66));
        // Only the boolean result is checked, so the type arguments are arbitrary, and the
        // rejected effect id must make the request return false.
        assertFalse(new SkinFilterEventManager<Object, Object>().requestShare("user1", "1.0", 12, null));
    }
}
