/* Stand-in for the server-phase config library (com.nhn.android.env.config). */
package com.nhn.android.env.config;

public enum ServerPhase {
    REAL, DEV
}
