package com.nhn.android.navernotice;

/**
 * Stand-in listener of the notice SDK: told when the notices have been checked.
 */
public interface j {
    void b();
}
