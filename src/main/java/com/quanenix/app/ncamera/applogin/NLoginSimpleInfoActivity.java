package com.quanenix.app.ncamera.applogin;

/**
 * The account screen of the simple sign-in.
 */
public class NLoginSimpleInfoActivity extends NLoginInfoActivity
{
}
