package com.nhn.android.navernotice;

/**
 * Stand-in for the notice SDK's screen type: a screen notices can be shown over.
 */
public interface k {
}
