package com.nhn.android.navernotice;

/**
 * Stand-in listener of the notice SDK: told the delay before a notice popup.
 */
public interface i {
    void a(int delay);
}
