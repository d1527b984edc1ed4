package com.evnotra.xji.ncamera.model.datamanager.settings;

/** The share chooser's settings; it stores none yet. */
public class ShareSettings {
}
