package com.quanenix.app.ncamera.view.activitys.imageeditor.layout;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test helper: the window's part for a SurfaceView — its holder has a real surface to draw on,
 * and {@link #show(SurfaceView, int, int)} brings the surface up as the window does.
 */
@Implements(SurfaceView.class)
public class WindowSurfaceView extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    static void show(SurfaceView view, int width, int height) {
        Holder holder = (Holder) view.getHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, width, height);
    }

    static final class Holder extends FakeSurfaceHolder {
        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
