package com.obbevia.service;

import android.os.Binder;
import android.os.IBinder;

/**
 * The service's side of NCServiceBinder. The service runs in the app's process, so the binder a
 * screen gets is this object itself.
 */
public abstract class NCServiceBinderStub extends Binder implements NCServiceBinder {
    static final String DESCRIPTOR = "com.obbevia.service.NCServiceBinder";

    public NCServiceBinderStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null for a null binder or one from another process.
     */
    public static NCServiceBinder asInterface(final IBinder obj) {
        return obj == null ? null : (NCServiceBinder) obj.queryLocalInterface(DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
