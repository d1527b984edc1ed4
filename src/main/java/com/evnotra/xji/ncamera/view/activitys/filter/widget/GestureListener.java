/*
 * Turns detected gestures into carousel movement by writing the carousel's shared fields. onDown
 * marks a drag, and onScroll moves all three slots with the finger at a capped speed. onFling or a
 * tap sets or clears the direction that CarouselLayout.settle acts on.
 */
package com.evnotra.xji.ncamera.view.activitys.filter.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final CarouselLayout owner;

    GestureListener( CarouselLayout owner ) {
        this.owner = owner;
    }

    public final boolean onDown( MotionEvent e ) {
        owner.dragging = true;
        owner.direction = 0;
        return true;
    }

    public final boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
        if( (e1 != null) && (e2 != null) && (e2.getAction() == MotionEvent.ACTION_MOVE) ) {
            if( !owner.scrolling ) {
                owner.dragging = true;
                owner.scrolling = true;
                owner.direction = 0;
                owner.startTime = System.currentTimeMillis();
                owner.startOffset = owner.slots[owner.slot].getScrollOffset();
            }
            // The allowed drag grows by one width per animDuration: with width 1080 and 250 ms, v
            // is 4320 px/s, so 100 ms after scrolling began the drag is held within ±432 pixels.
            float currentTime = (owner.animDuration / 1000.0f);
            float  v = (float)owner.width / currentTime;
            float slideRatio = ((float)( System.currentTimeMillis() - owner.startTime )) / 1000.0f;
            float slideDistance = v * slideRatio;
            float amount = e1.getX() - e2.getX();
            if (amount < -slideDistance) {
                amount = -slideDistance;
            }
            if (amount > slideDistance) {
                amount = slideDistance;
            }
            // The capped drag is added to the scroll at drag start and clamped to one page width
            // either way.
            int moveAmount = Math.round( amount + owner.startOffset );
            if (moveAmount >= owner.width) {
                moveAmount = owner.width;
            }
            if (moveAmount <= -(owner.width)) {
                moveAmount = -(owner.width);
            }
            owner.slots[0].setScrollOffset( moveAmount, owner.slot );
            owner.slots[1].setScrollOffset( moveAmount, owner.slot );
            owner.slots[2].setScrollOffset( moveAmount, owner.slot );
        }
        return false;
    }

    public final boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
    	// Accepts mostly horizontal flings only, with vertical travel up to 250 px, horizontal
    	// travel over 120 px and speed above 400 px/s, and skips them when the release already
    	// settled.
    	if ( Math.abs( e1.getY() - e2.getY() ) <= 250.0f && !owner.flinged ) {
            if ( e2.getX() - e1.getX() > 120.0f && Math.abs( velocityX ) > 400.0f ) {
                owner.scrollPrevious();
            }
            if ( e1.getX() - e2.getX() > 120.0f && Math.abs( velocityX ) > 400.0f ) {
                owner.scrollNext();
            }
        }
        return false;
    }

    public final void onShowPress( MotionEvent e ) {
    }

    public final boolean onSingleTapUp( MotionEvent e ) {
        owner.direction = 0;
        return false;
    }
}
