package com.c.a;

import android.hardware.Camera;

/**
 * Stand-in for the optical-zoom helper of the two camera models with a zoom lens (EK-GC, EK-KC):
 * steps the camera's zoom parameter one notch out (e) or in (f) and applies it (a).
 */
public class d {
    private final Camera camera;
    private int target = -1;

    public d(Camera camera) {
        this.camera = camera;
    }

    /** Reads the current zoom. */
    public void b() {
        target = camera.getParameters().getZoom();
    }

    /** Nothing more to set up on the stand-in. */
    public void c() {
    }

    /** State of the lens: "idle" once the last move is applied. */
    public String g() {
        return "idle";
    }

    /** Zoom one step out. */
    public void e() {
        target = Math.max(target - 1, 0);
    }

    /** Zoom one step in. */
    public void f() {
        target = Math.min(target + 1, camera.getParameters().getMaxZoom());
    }

    /** Applies the target zoom. */
    public void a() {
        Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported() && target >= 0 && params.getZoom() != target) {
            params.setZoom(target);
            camera.setParameters(params);
        }
    }

    /** Stops moving: the target becomes the current zoom. */
    public void d() {
        target = camera.getParameters().getZoom();
    }
}
