/*
 * Slides the three slots from their current scroll to rest around a target slot. moveTo records
 * the start and target offsets and is followed by startAnimation in CarouselLayout.settle. Each
 * frame then moves the slots, and the run stops at its end or when a touch interrupts it.
 */
package com.evnotra.xji.ncamera.view.activitys.filter.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class SlideAnimation extends Animation {
    final CarouselLayout owner;
    private boolean running;
    private int current;
    private int startOffset;
    private int targetOffset;
    private int delta;

    public SlideAnimation( CarouselLayout owner ) {
        this.owner = owner;
        this.running = false;
        this.current = 0;
        this.startOffset = 0;
        this.targetOffset = 0;
        this.delta = 0;
    }

    public final void moveTo( int slot ) {
        if( this.current != slot ) {
            if( this.running ) {
                boolean reverse = slot == CarouselLayout.prevSlot( this.current ) ? true : false;
                // When retargeting during a run in the matching direction, all slots are first
                // snapped to the running target, so the new start is read from a settled layout.
                if( (delta < 0) == reverse ) {
                    // snap all slots to the end of the running animation
                    owner.slots[0].setScrollOffset( this.targetOffset, this.current );
                    owner.slots[1].setScrollOffset( this.targetOffset, this.current );
                    owner.slots[2].setScrollOffset( this.targetOffset, this.current );
                }
            }
            this.current = slot;
        }
        this.startOffset = owner.slots[this.current].getScrollOffset();
        this.targetOffset = CarouselLayout.computeOffset( owner, this.current, this.current );

        this.delta = this.targetOffset - this.startOffset;

        setDuration( owner.animDuration );
        setInterpolator( owner.interpolator );
        this.running = true;
    }

    @Override
    protected final void applyTransformation( float interpolatedTime, Transformation transformation ) {
        float useTime = interpolatedTime > 1.0f ? 1.0f : interpolatedTime;
        // Offsets are relative to the new current slot, whose target is 0, so delta is the
        // distance it still has to travel.
        int pos = this.startOffset + (int)(this.delta * useTime);
        for( int slot = 0; slot < 3; slot++ ) {
            // The slot on the far side in the direction of travel keeps its old scroll: after a
            // 600 px drag to the next page with width 1080 and offset 20, the centre runs -500 to
            // 0 while the rebound next slot stays at 1700 until the end snaps it to -1100.
            if( (this.delta > 0 && slot != CarouselLayout.nextSlot(this.current)) || (this.delta < 0 && slot != CarouselLayout.prevSlot(this.current)) ) {
                owner.slots[slot].setScrollOffset( pos, this.current );
            }
        }
    }

    @Override
    public final boolean getTransformation( long currentTime, Transformation outTransformation ) {
        if( !super.getTransformation( currentTime, outTransformation ) ) {
            owner.slots[0].setScrollOffset( this.targetOffset, this.current );
            owner.slots[1].setScrollOffset( this.targetOffset, this.current );
            owner.slots[2].setScrollOffset( this.targetOffset, this.current );
            this.running = false;
            return false;
        }
        // A drag in progress stops the animation at its current frame so the finger takes over.
        boolean keep = !owner.dragging && !owner.scrolling;
        if( !keep ) {
            this.running = false;
        }
        return keep;
    }

}
