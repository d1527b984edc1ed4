package com.quanenix.app.ncamera.applogin;

/**
 * The sign-in screen opened while no account is stored.
 */
public class NLoginSimpleBaseActivity extends NSimpleLoginBaseActivity
{
}
