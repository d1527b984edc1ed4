/*
 * Load request for one filtered image whose equality depends only on filterType, so
 * FilterImageView and FilterLoader treat requests for the same filter as duplicates regardless of
 * path or mode.
 */
package com.evnotra.xji.ncamera.view.activitys.filter.widget;

import com.evnotra.xji.ncamera.view.common.widget.LoadRequest;

public final class FilterRequest extends LoadRequest {
	final FilterImageView owner;
	public int filterType = 0;

	public FilterRequest( FilterImageView owner ) {
		super( owner );
		this.owner = owner;
	}
	
	@Override
	public final boolean equals( Object o ) {
		return o instanceof FilterRequest && ( (FilterRequest) o ).filterType == filterType;
	}
	
	@Override
	public final String toString() {
		return new StringBuilder( "filter type = " ).append( filterType ).append( ", " ).append( super.toString() ).toString();
	}
}
