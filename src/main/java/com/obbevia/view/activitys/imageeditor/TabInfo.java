package com.obbevia.view.activitys.imageeditor;

import android.os.Bundle;

/**
 * Tab Information Elements Package
 */
final class TabInfo {
    /**
     * Host: TabPagerAdapter
     */
    final TabPagerAdapter host;

    /**
     * Tag
     */
	String tag;

    /**
     * Content Class
     */
	final Class<?> contentClass;

    /**
     * Fragment Arguments
     */
	Bundle args;

    /**
     * Constructor of 'TabInfo' class
     *
     * @param _host  host
     * @param _tag   tag name
     * @param _class CLass of Fragment
     * @param _args  Arguments for creation of Fragment
    **/
	TabInfo(final TabPagerAdapter _host, final String _tag, Class _class, Bundle _args) {
        // Only host and contentClass are final; tag and args can still be changed after
        // construction. No argument is checked for null.
        this.host = _host;
		tag = _tag;
		contentClass = _class;
		args = _args;
	}
}
