/*
 * Shows the photo at a path with one filter applied, loading it through the inherited asynchronous
 * machinery with FilterLoader as the worker. requestFilterImage drops a repeat of the current
 * request, serves mode 5 from the bitmap cache at once when idle, and otherwise hands the request
 * to startLoad.
 */
package com.evnotra.xji.ncamera.view.activitys.filter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.evnotra.xji.ncamera.common.config.AppConfig;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.view.activitys.filter.helper.FilterBitmapHolder;
import com.evnotra.xji.ncamera.view.common.widget.AsyncLoadImageView;
import com.evnotra.xji.ncamera.view.common.widget.LoadTask;

import java.util.ArrayList;

public class FilterImageView extends AsyncLoadImageView {
	static final String TAG = FilterImageView.class.getSimpleName();
	
	public FilterImageView( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}
	
	public FilterImageView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
	}
	
	@Override
	protected final LoadTask createLoadTask() {
		return new FilterLoader( this );
	}
	
	@Override
	protected final void reset() {
		super.reset();
		// Each reset starts a fresh pending list, which FilterLoader drains from the front.
		pendingRequests = new ArrayList<>();
	}
	
	public final void requestFilterImage( String path, int mode, int filterType ){

		FilterRequest request = new FilterRequest( this );
		request.path = path;
		request.thumbnail = false;
		request.mode = mode;
		request.filterType = filterType;

		// Equality checks filterType only, so a new path with the same filter counts as a repeat
		// when nothing is pending.
		if ( pendingRequests.size() == 0 && request.equals( currentRequest ) ) {
			return;
		}

		if ( !isBusy() && pendingRequests.size() == 0 && mode == 5 ) {
			String filePath = FilterBitmapHolder.getFilterCachePath( path, filterType );
			AppConfig appConfig = AppConfig.getInstance();
			Bitmap tmpBitmap = appConfig.getCachedBitmap( filePath, mode );
			if ( tmpBitmap != null ) {
				setImageBitmap( tmpBitmap );
				// The cache hit bypasses the loader, so the progress view is hidden here.
				progressView.setVisibility( View.GONE );
				currentRequest = request;
				return;
			}
		}
		
		Logger.info( TAG , "requestAsyncLoadFilterImage file = " + path + ", type = " + filterType );
		startLoad( request );
	}
	
	@Override
	public final void onLoadStart( final String path, final int mode ) {}

	@Override
	public final void setUserVisible( boolean visible ) {
		super.setUserVisible( visible );
	}
}
