/*
 * Supplies one preview page per filter id for the carousel, each holding a FilterImageView and a
 * progress bar, and asks the image view to render the photo at path with that filter. Items are
 * indexed by position into the filters array. A passed-in view is reused by clearing its image and
 * showing the bar again.
 */
package com.evnotra.xji.ncamera.view.activitys.filter.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.view.activitys.filter.helper.FilterBitmapHolder;
import com.evnotra.xji.ncamera.view.common.widget.ImageLoadListener;

public class FilterAdapter extends BaseAdapter {  
    
	private static final String TAG = FilterAdapter.class.getSimpleName();
	
    private Context context;  
    private String path;  
    private final int[] filters;

    /**
     * Given to an image view only when its view is inflated, so setHost has to run before the
     * first getView for pages to report to it.
     */
    ImageLoadListener host = null;
    
    public FilterAdapter( Context context, String path, int[] filters ) {
        this.context = context;
        this.path = path;
        this.filters = filters;
    }

    public final void setHost( ImageLoadListener host ) {
    	this.host = host;
    }
    
    public int getCount() {
        return  filters.length;
    }

    public Object getItem( int position ) {
        return filters[position];
    }

    public long getItemId( int position ) {
        // Every item reports -1, so ids cannot tell filters apart.
        return -1;
    }  
     
    public View getView( int position, View convertView, ViewGroup parent ) {
    	View v = convertView;
        FilterImageView imageView = null;
        ProgressBar bar = null;
        try {
        	Logger.info( TAG, "position == " + position );
        	if ( v == null ) {
                LayoutInflater inflater = LayoutInflater.from( context );
    			v = inflater.inflate( R.layout.layout_filter_preview_adapter, parent, false );
    			imageView = (FilterImageView) v.findViewById( R.id.filter_image_view );
    			bar = (ProgressBar) v.findViewById( R.id.loading_bar );
    			imageView.setLoadListener( host );
            } else {
    	    	imageView = (FilterImageView) v.findViewById( R.id.filter_image_view );
    			bar = (ProgressBar) v.findViewById( R.id.loading_bar );
    			imageView.setImageBitmap( null );
    			bar.setVisibility( View.VISIBLE );
            }
        	
        	Logger.info( TAG, "filters(" + position + ") = " + filters[position] + ", name = " + FilterBitmapHolder.getFilterName( context.getResources(), filters[position] ) );
            
            imageView.setProgressView( bar );
            imageView.setShowLoading( false );  
            imageView.setMinimumHeight( 800 );
            imageView.requestFilterImage( path, 4, filters[position] );
        } catch ( Exception e ) {
        	Logger.error( TAG, "Execption : " + e );
        }
    	return v;
    }
}
