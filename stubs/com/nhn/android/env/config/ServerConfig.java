/* Stand-in for the server-phase config library (com.nhn.android.env.config): it keeps the phase
 * the app chose for a service. */
package com.nhn.android.env.config;

import android.content.Context;

public final class ServerConfig {
    private static ServerPhase phase = ServerPhase.DEV;

    private ServerConfig() {
    }

    public static void init(Context context, String serviceId, ServerPhase serverPhase) {
        phase = serverPhase;
    }
}
