/* Stand-in for the statistics SDK (com.nhncorp.android.sacommons.lcs): told when the app comes
 * to the front and leaves it; it sends nothing. */
package com.nhncorp.android.sacommons.lcs;

public final class LcsManager {
    private static final LcsManager instance = new LcsManager();

    public static LcsManager getInstance() {
        return instance;
    }

    public void onAppResumed() {
    }

    public void onAppLeft() {
    }
}
