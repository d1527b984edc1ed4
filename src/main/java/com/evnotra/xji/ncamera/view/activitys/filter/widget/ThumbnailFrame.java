/*
 * Acts as a selectable filter thumbnail, switching its frame and its paired label's text colour
 * between pressed and normal looks as touches arrive, and carries an index for the caller.
 */
package com.evnotra.xji.ncamera.view.activitys.filter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotra.xji.ncamera.R;

public class ThumbnailFrame extends ImageView implements View.OnTouchListener {
    TextView label;
    int index;
    public ThumbnailFrame( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        setOnTouchListener( this );
    }

    public ThumbnailFrame( Context context, AttributeSet attrs ) {
        this( context, attrs, 0 );
    }

    public ThumbnailFrame( Context context ) {
        this( context, null );
    }
    
    /**
     * The event goes to the normal ImageView handling first, then the view is restyled; setLabel
     * must have been called before any touch because label is used without a null check, and
     * returning true keeps the rest of the gesture coming here.
     */
    public boolean onTouch( View view, MotionEvent event ) {
    	super.onTouchEvent( event );
    	switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
        case MotionEvent.ACTION_DOWN:
        	setBackgroundResource( R.drawable.frame_effect_select );
        	label.setTextColor( 0xFFFFFFFF );
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
        	setBackgroundResource( R.drawable.frame_effect_normal );
        	label.setTextColor( 0xFFB2BBCD );
            break;
    	}
        return true;
    }

    public final void setLabel( TextView label ) {
        this.label = label;
    }

    public final void setIndex(int index) {
    	this.index = index;
    }
    
    public final int getIndex() {
    	return index;
    }
}
