/*
 * One of the carousel's three page containers: a full-size LinearLayout added to the carousel that
 * holds at most one adapter view and is positioned by scrolling its content. bindView swaps in the
 * view for an adapter position, passing the previous one as convertView. setScrollOffset places
 * the container relative to the centred slot.
 */
package com.evnotra.xji.ncamera.view.activitys.filter.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.common.logging.Logger;

final class PageSlot {
    View view;
    final CarouselLayout owner;
    private LinearLayout container;
    /**
     * Slot index 0..2 given by the carousel, not an adapter position.
     */
    private int position;
    private FrameLayout parent;

    public PageSlot( CarouselLayout owner, int position, FrameLayout parent ) {
        this.owner = owner;
        this.container = null;
        this.view = null;
        this.position = position;
        this.parent = parent;

        this.container = new LinearLayout( owner.context );
        this.container.setLayoutParams( new LinearLayout.LayoutParams( -1, -1 ) );
        this.parent.addView( this.container );
    }

    public final void bindView( int position ) {
        if( this.view != null ) {
            container.removeView( this.view );
        }

        if( this.owner.adapter != null ) {
            // Out-of-range positions such as -1 or the item count leave the slot empty.
            if( position >= CarouselLayout.getFirstPosition() && position <= this.owner.getLastPosition() ) {
                this.view = this.owner.adapter.getView( position, this.view, this.container );
                Logger.info( "gallary2", "cur: " +  owner.getCurrentPosition() + " new: " + position );
            } else {
                if( this.view != null ) {
                    this.view = null;
                }
            }
        }

        if( this.view != null ) {
            container.addView( view, new LinearLayout.LayoutParams( -1, -1 ) );
        }
    }

    public final void setScrollOffset( int scroll, int curSlot ) {
        scroll += CarouselLayout.computeOffset( owner, this.position, curSlot );
        container.scrollTo( scroll, 0 );
    }

    public final int getScrollOffset() {
        return container.getScrollX();
    }

    public final void focus() {
        container.requestFocus();
    }
}
