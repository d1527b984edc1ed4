/*
 * Drains the owning image view's pending request list and produces the filtered bitmap for the
 * newest request. Intermediate entries are removed without work. The result is taken from the
 * shared cache when present; otherwise it is rendered from the source bitmap for the request's
 * mode and saved to that cache. getRequest and getBitmap expose the latest request and bitmap.
 */
package com.evnotra.xji.ncamera.view.activitys.filter.widget;

import android.graphics.Bitmap;

import com.evnotra.xji.ncamera.common.config.AppConfig;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.common.util.FileUtils;
import com.evnotra.xji.ncamera.view.activitys.filter.helper.FilterBitmapHolder;
import com.evnotra.xji.ncamera.view.common.widget.LoadRequest;
import com.evnotra.xji.ncamera.view.common.widget.LoadTask;

final class FilterLoader implements LoadTask {
	final FilterImageView owner;
	private FilterRequest request;
	private Bitmap bitmap;
	
	FilterLoader( FilterImageView owner ) {
		this.owner = owner;
		this.request = null;
		this.bitmap = null;
	}
	
	public final void run() {
    	while ( owner.pendingRequests.size() > 0 ) {
	    	FilterRequest request = (FilterRequest) owner.pendingRequests.get( 0 );

	    	// Only the last queued entry is rendered, and only when its filterType differs from
	    	// the one already held.
	    	if ( owner.pendingRequests.size() == 1 && !request.equals( this.request ) ) {
				if ( bitmap != null ) {
					// The previous result is recycled before the next is produced.
					bitmap.recycle();
					bitmap = null;
				}
				
				this.request = request;
				
				final String destFilePath = FilterBitmapHolder.getFilterFilePath( this.request.path, this.request.mode, this.request.filterType );
				try {
					bitmap = AppConfig.getInstance().getCachedBitmap( FilterBitmapHolder.getFilterCachePath( this.request.path, this.request.filterType ), this.request.mode );
					
					if ( bitmap == null ) {
						Bitmap sourceBitmap = FilterBitmapHolder.getSourceBitmap( this.request.mode );
						bitmap = FilterBitmapHolder.applyFilter( owner.getContext(), sourceBitmap, this.request.filterType );
						if ( bitmap == null ) {
							Logger.error( FilterImageView.TAG, "getFilterBitmap OutOfMemoryError" );
							return;
						}
						AppConfig.getInstance().saveBitmap( bitmap, FilterBitmapHolder.getFilterCachePath( this.request.path, this.request.filterType ), this.request.mode );
					}
				} catch ( OutOfMemoryError e ) {
					// On out-of-memory the output file for this request is deleted and a
					// collection is requested.
					Logger.error( FilterImageView.TAG, "--------> OutOfMemoryError" );
					FileUtils.deleteFileOrDirectory( destFilePath );
					System.gc();
				} catch ( Exception e ) {
					Logger.error( FilterImageView.TAG, "err : " + e.toString() );
					FileUtils.deleteFileOrDirectory( destFilePath );
				}
	    	}
	
	    	// Removal locks the list itself, so it cannot interleave with other code that locks
	    	// the same list.
	    	synchronized ( owner.pendingRequests ) {
	    		owner.pendingRequests.remove( 0 );
	    	}
    	}
    }
    
    public LoadRequest getRequest() {
    	return request;
    }
    
    public Bitmap getBitmap() {
    	return bitmap;
    }
    
    public void cancel() {
    	
    }
}
