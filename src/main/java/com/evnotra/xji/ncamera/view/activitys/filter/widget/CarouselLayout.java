/*
 * Shows adapter items one page at a time in a horizontal carousel built from three reused PageSlot
 * containers stacked in one FrameLayout. Each container is scrolled sideways so that one sits
 * centred and the other two wait one page width plus offset to either side. Touch events enter
 * through handleTouch, which updates local drag state and then feeds the GestureListener. Keys,
 * flings and finger release all end in settle, which rotates the slot roles, rebinds the slot that
 * left view and starts SlideAnimation. PageSlot, GestureListener and SlideAnimation read and write
 * this class's package-private fields directly, and setAdapter must run before any navigation.
 */
package com.evnotra.xji.ncamera.view.activitys.filter.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;

public final class CarouselLayout extends FrameLayout {
    /**
     * Pages reused in rotation: the centred one is slots[slot], and prevSlot/nextSlot of slot give
     * the pages holding the previous and following adapter items once setAdapter or settle has
     * bound them.
     */
    PageSlot slots[];
    Adapter adapter;
    Context context;
    int width;
    /**
     * Index 0..2 of the centred slot, distinct from position, which is the adapter index shown
     * there.
     */
    int slot;
    private int position;
    int offset;
    private boolean wrapAround;
    private SlideAnimation slideAnimation;
    private GestureDetector gestureDetector;
    boolean dragging;
    boolean scrolling;
    /**
     * Pending move: 1 goes to the previous item, -1 to the next, 0 stays; settle consumes it and
     * resets it to 0.
     */
    int direction;
    /**
     * Set when a finger release has already settled, so GestureListener.onFling does not move a
     * second page for the same gesture.
     */
    boolean flinged;
    int animDuration;
    private final int swipeDistance;
    private final int flingTolerance;
    private final int flingVelocity;
    private int viewId;
    long startTime;
    float startOffset;
    Interpolator interpolator;
    /**
     * Fraction of width a drag must exceed on release to change page.
     */
    private float flingRatio;
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * DRAG while one finger pans the matrix; a second finger more than 10 pixels from the first
     * switches to ZOOM until a pointer lifts.
     */
    int touchMode = NONE;
    private PointF lastPoint = new PointF();
    private PointF midPoint = new PointF();
    private float startDistance = 1f;
    private float baseOffset = 0.0f;
    
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    public CarouselLayout( Context context ) {
        super( context );
       
        this.swipeDistance = 120;
        this.flingTolerance = 250;
        this.flingVelocity = 400;
        this.offset = 0;
        this.animDuration = 250;
        this.flingRatio = 0.5f;
        this.wrapAround = true;

        this.width = 0;
        this.slot = 0;
        this.dragging = false;
        this.scrolling = false;
        this.startOffset = 0;
        this.startTime = 0;
        this.direction = 0;
        this.position = 0;
        this.flinged = false;

        this.viewId = R.id.filter_image_view;
        this.context = context;
        this.adapter = null;

        this.slots = new PageSlot[3];
        this.slots[0] = new PageSlot( CarouselLayout.this, 0, this );
        this.slots[1] = new PageSlot( CarouselLayout.this, 1, this );
        this.slots[2] = new PageSlot( CarouselLayout.this, 2, this );

        this.slideAnimation = new SlideAnimation( CarouselLayout.this );
        this.gestureDetector = new GestureDetector( new GestureListener( CarouselLayout.this ) );
        this.interpolator = AnimationUtils.loadInterpolator( this.context, android.R.anim.accelerate_interpolator );
    }

    public final void setOffset( int offset ) {
        this.offset = offset;
    }

    /**
     * Turns wrap-around off for good; at either end of the list it rebinds the neighbour beyond
     * that end, where getPrevPosition now yields -1 or getNextPosition the count, which bindView
     * leaves empty.
     */
    public final void prepareNeighbors() {
        if( this.wrapAround ) {
            this.wrapAround = false;
            if(position == getFirstPosition()) {
                this.slots[prevSlot( this.slot )].bindView( getPrevPosition( this.position ) );
            }
            if(position == getLastPosition()) {
                this.slots[nextSlot( this.slot )].bindView( getNextPosition( this.position ) );
            }
        }
    }

    private int getCount() {
        return this.adapter == null ? 0 : this.adapter.getCount();
    }

    public static int getFirstPosition() {
        return 0;
    }

    public final int getLastPosition() {
        return getCount() == 0 ? 0 : getCount() - 1;
    }

    public final int getCurrentPosition() {
        return this.position;
    }

    /**
     * Below the first item this wraps to the last when wrapAround is on, otherwise returns -1;
     * with 5 items, 0 gives 4 or -1.
     */
    private int getPrevPosition( int position ) {
        int newPosition = position - 1;
        if( newPosition < getFirstPosition() ) {
            newPosition = -1;
            if( this.wrapAround ) {
                newPosition = getLastPosition();
            }
        }
        return newPosition;
    }

    /**
     * Past the last item this wraps to 0, otherwise returns the item count; with 5 items, 4 gives
     * 0 or 5.
     */
    private int getNextPosition( int position ) {
        int newPosition = position + 1;
        if( newPosition > getLastPosition() ) {
            newPosition = getLastPosition() + 1;
            if( this.wrapAround ) {
                newPosition = getFirstPosition();
            }
        }
        return newPosition;
    }

    /**
     * Ring arithmetic over three slots: 0 gives 2, 1 gives 0, 2 gives 1.
     */
    static int prevSlot( int slot ) {
        return slot == 0 ? 2 : slot - 1;
    }

    static int nextSlot( int slot ) {
        return slot == 2 ? 0 : slot + 1;
    }

    @Override
    protected final void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        super.onLayout( changed, left, top, right, bottom );

        // Read by computeOffset, the drag clamp in GestureListener and the release threshold in
        // handleTouch.
        this.width = ( right - left );

        // On a size or position change every slot is re-placed at rest around the centred slot,
        // dropping any partial scroll.
        if( changed ) {
            this.slots[0].setScrollOffset( 0, this.slot );
            this.slots[1].setScrollOffset( 0, this.slot );
            this.slots[2].setScrollOffset( 0, this.slot );
        }

        // Fit each slot's loaded image inside its view
        for( int i = 0; i < this.slots.length; i++ ) {
            if( this.slots[i].view != null ){
                ImageView iv = (ImageView) this.slots[i].view.findViewById( this.viewId );
                if( iv != null ) {
                    Drawable drawable = iv.getDrawable();
                    if( drawable != null ) {
                        int intrinsicWidth = drawable.getIntrinsicWidth();
                        int intrinsicHeight = drawable.getIntrinsicHeight();
                        // Drawables with no inherent size report -1; only sized images are
                        // switched to FIT_CENTER.
                        if( ( intrinsicWidth != -1 && intrinsicHeight != -1 ) ) {
                                int targetSide = this.slot;
                                iv.setScaleType( ImageView.ScaleType.FIT_CENTER);
                        }
                    }
                }
            }
        }
    }

    /**
     * Restarts at position with slot 0 centred, slot 1 holding the next item and slot 2 the
     * previous, matching nextSlot(0) and prevSlot(0).
     */
    public final void setAdapter( Adapter adapter, int position ) {
        this.adapter = adapter;

        this.position = position;
        this.slot = 0;
        Logger.info( "gallary2" , "===> setAdapter : " + Integer.toString( position ) );

        this.slots[0].bindView( this.position );
        this.slots[1].bindView( getNextPosition( this.position ) );
        this.slots[2].bindView( getPrevPosition( this.position ) );

        this.slots[0].setScrollOffset( 0, this.slot );
        this.slots[1].setScrollOffset( 0, this.slot );
        this.slots[2].setScrollOffset( 0, this.slot );
    }

    /**
     * Rest scroll for slotNumber while side is centred: with width 1080 and offset 20 the previous
     * slot gets 1100, pushing its content out to the left, the next slot -1100, the centre 0.
     */
    static int computeOffset( CarouselLayout carousel, int slotNumber, int side ) {
        int offset = 0;
        int slotMoveOffset = ( carousel.width + carousel.offset );
        if( slotNumber == prevSlot( side ) ) {
            offset = slotMoveOffset;
        } else if( slotNumber == nextSlot( side ) ) {
            offset = -slotMoveOffset;
        }
        return offset;
    }

    final void scrollPrevious() {
        this.direction = 1;
        settle();
    }

    final void scrollNext() {
        this.direction = -1;
        settle();
    }

    @Override
    public final boolean onKeyDown( int keyCode, KeyEvent keyEvent ) {
        switch( keyCode ) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                scrollPrevious();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                scrollNext();
                break;
            default:
                return super.onKeyDown( keyCode, keyEvent );
        }
        return true;
    }

    /**
     * The local switch runs before the GestureDetector sees the event, so on ACTION_UP settle runs
     * and sets flinged before onFling is dispatched for the same release.
     */
    public final boolean handleTouch( MotionEvent event ) {
    	switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
        case MotionEvent.ACTION_DOWN:
        	savedMatrix.set( matrix );
            lastPoint.set( event.getX(), event.getY() );
            touchMode = DRAG;
            flinged = false;
            break;
        case MotionEvent.ACTION_UP:
        	if ( dragging || scrolling ) {
	            float offsetLimit = width * flingRatio;
	            // The centred slot's scroll equals the drag distance because its own offset is 0;
	            // with width 1080 the limit is 540, so a drag right past 540 gives -540 or less
	            // and selects the previous item, a shorter one slides back.
	            int limit = width-(int)offsetLimit;
	            int currentScroll = slots[slot].getScrollOffset();
	            if( currentScroll <= -limit ) {
	                direction = 1;
	            }
	            if( currentScroll >= limit ) {
	                direction = -1;
	            }

	            if( direction != 0 ) {
	                flinged = true;
	            }
	
	            settle();
        	}
            break;
        case MotionEvent.ACTION_POINTER_UP:
            touchMode = NONE;
            break;
        case MotionEvent.ACTION_MOVE:
            if( touchMode == DRAG ) {
                matrix.set( savedMatrix );
                matrix.postTranslate( event.getX() - lastPoint.x, event.getY() - lastPoint.y );
            } else if ( touchMode == ZOOM ) {
                float newDistance = spacing( event );
                if ( newDistance > 10f ) {
                    matrix.set( savedMatrix );
                    float scale = newDistance / startDistance;
                    matrix.postScale( scale, scale, midPoint.x, midPoint.y );
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            startDistance = spacing( event );
            if ( startDistance > 10f ) {
                savedMatrix.set( matrix );
                midPoint.set( ( event.getX( 0 ) + event.getX( 1 ) ) / 2, ( event.getY( 0 ) + event.getY( 1 ) ) / 2 );
                touchMode = ZOOM;
            }
            break;
        }

        return gestureDetector.onTouchEvent( event );
    }
   
    /**
     * Distance between the first two pointers; reached only from events carrying a second pointer.
     */
    private static float spacing( MotionEvent event ) {
        float x = event.getX( 0 ) - event.getX( 1 );
        float y = event.getY( 0 ) - event.getY( 1 );
        return (float) Math.sqrt( x * x + y * y );
    }
   

    /**
     * With slots 0/1/2 holding items 5/6/4 and slot 0 centred, moving previous centres slot 2 at
     * item 4 and rebinds slot 1, now the far neighbour, with item 3.
     */
    private void settle() {
        int newSlot = this.slot;
        this.dragging = false;
        this.scrolling = false;

        int loadSlot = 0;
        int loadPosition = 0;
        // At the first item without wrap-around the move is refused, slot is unchanged and the
        // animation slides the page back to rest.
        if( this.direction > 0 && (this.position > getFirstPosition() || this.wrapAround) ) {
            // Left
            newSlot = prevSlot( this.slot );
            this.position = getPrevPosition( this.position );
            loadSlot = nextSlot( this.slot );
            loadPosition = getPrevPosition( this.position );
        }

        if( this.direction < 0 && (this.position < getLastPosition() || this.wrapAround) ) {
            // Right
            newSlot = nextSlot( this.slot );
            this.position = getNextPosition( this.position );
            loadSlot = prevSlot( this.slot );
            loadPosition = getNextPosition( this.position );
        }

        // if the new slot is different from the current slot
        // we need to load data into the slot that just went out of view
        if( newSlot != this.slot ) {
            this.slot = newSlot;
            this.slots[loadSlot].bindView( loadPosition );
        }

        // change the focus
        this.slots[this.slot].focus();

        // start the slide animation towards the current slot
        this.slideAnimation.moveTo( this.slot );
        startAnimation( this.slideAnimation );

        // Cleared so a later release that does not cross the threshold does not repeat the move.
        this.direction = 0;
    }

}
