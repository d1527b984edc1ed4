/*
 * Turns touch gestures on a ZoomImageView into zoom, pan and swipe state by reading and writing
 * the view's fields directly. A down event copies currentMatrix into savedMatrix, records
 * lastTouch and sets gestureState to 1. Scroll then pans from that copy, but only while the state
 * is 1 and the media type maps to "image". Double tap chooses between reset and zoomInOut by the
 * current scale. Touch end, cancel, fling, long press and the tap callbacks set gestureState back
 * to 0, and most of them also clear swipeDetected.
 */
package com.evnotra.xji.ncamera.view.activitys.preview.widget;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.evnotra.xji.ncamera.common.util.AppUtils;
import com.evnotra.xji.ncamera.view.common.ImageGestureCallback;

final class ImageGestureListener implements ImageGestureCallback {

  final ZoomImageView owner;

  private ImageGestureListener(final ZoomImageView owner) {
    this.owner = owner;
  }

  // Package-visible entry point for the private constructor.
  ImageGestureListener(final ZoomImageView owner, final byte marker) {
    this(owner);
  }

  @Override
  public final boolean onDoubleTap(final MotionEvent motionEvent) {
    boolean swiped = false;
    if ("image".equals(ZoomImageView.toTypeName(owner.fragment
        .getMediaType()))) {
      owner.savedScale = owner.getDisplayScale();
      // Both scales are rounded to four decimals, so float noise such as 1.00000012 against 1.0
      // still counts as the minimum. At the minimum the view's reset is called; otherwise
      // zoomInOut is called.
      if (AppUtils.roundToFourDecimals(owner.getCurrentScale()) == AppUtils
          .roundToFourDecimals(owner.minScale)) {
        owner.reset(motionEvent);
      } else {
        owner.zoomInOut(motionEvent);
      }
      // The tap counts as handled when the view has marked the event consumed or a swipe is in
      // progress.
      if (owner.consumed || owner.swipeDetected) {
        swiped = true;
      }
    }
    return swiped;
  }

  @Override
  public final boolean onDown(final MotionEvent motionEvent) {
    // Each pan in onScroll restarts from this matrix and this point, so the offset is the total
    // distance since the finger went down, not the change since the last event.
    owner.savedMatrix.set(owner.currentMatrix);
    owner.lastTouch.set(motionEvent.getX(), motionEvent.getY());
    owner.gestureState = 1;
    return false;
  }

  @Override
  public final void onTouchBegin(MotionEvent event) {
  }

  @Override
  public final void onTouchEnd(MotionEvent event) {
    owner.gestureState = 0;
    owner.swipeDetected = false;
  }

  @Override
  public final void onTouchMove(MotionEvent event) {
  }

  @Override
  public final void onTouchCancel(MotionEvent event) {
    owner.gestureState = 0;
    owner.swipeDetected = false;
  }

  @Override
  public final boolean onFling(final MotionEvent motionEvent,
      final MotionEvent motionEvent2, final float velocityX, final float velocityY) {
    owner.gestureState = 0;
    owner.swipeDetected = false;
    return false;
  }

  @Override
  public final void onLongPress(final MotionEvent motionEvent) {
    owner.gestureState = 0;
  }

  @Override
  public final boolean onScroll(final MotionEvent motionEvent,
      final MotionEvent motionEvent2, final float distanceX, final float distanceY) {
    boolean swiped = false;
    if ("image".equals(ZoomImageView.toTypeName(owner.fragment
        .getMediaType())) && owner.gestureState == 1) {
      if (!owner.consumed && owner.gestureState == 1) {
        // Restoring the copy before translating stops the total drag from being added again on
        // every scroll event.
        owner.currentMatrix.set(owner.savedMatrix);
        final Matrix matrix = new Matrix();
        owner.currentMatrix
            .postTranslate(
                motionEvent2.getX() - owner.lastTouch.x,
                motionEvent2.getY()
                    - owner.lastTouch.y);
        owner.setTranslateBounds(owner.currentMatrix);
        final float[] array = { owner.lastTouch.x,
            owner.lastTouch.y };
        // The combined matrix is current times the inverse of saved. Mapping lastTouch through it
        // gives the movement left after setTranslateBounds, so a drag clamped at an edge yields a
        // smaller or zero delta.
        owner.savedMatrix.invert(matrix);
        matrix.postConcat(owner.currentMatrix);
        matrix.mapPoints(array);
        final float deltaX = array[0] - owner.lastTouch.x;
        final float deltaY = array[1] - owner.lastTouch.y;
        final double degrees = Math
            .toDegrees(Math.atan2(deltaY, deltaX));
        // Direction check on the mapped movement
        boolean withinAngle = false;
        // Example: a mapped move of (10, 2) gives about 11.3 degrees, which is above 0 and below
        // 45, so withinAngle is true. A move of (0, 10) gives 90 degrees, which passes neither
        // test on the positive side.
        if ((degrees <= 0.0 && (degrees < 41.8584073464102 - 180.0 || degrees > -45.0))
            || (degrees > 0.0 && (degrees > 180.0 - 41.8584073464102 || degrees < 45.0))) {
          withinAngle = true;
        }
        // A horizontal move of at least 3 pixels sets swipeDetected, and one from 1 to under 3
        // pixels clears it. A smaller or off-angle move keeps an earlier swipe and returns it, or
        // returns false when no swipe was set.
        if (Math.abs(deltaX) >= 1.0f && withinAngle) {
          if (Math.abs(deltaX) >= 3.0f) {
            withinAngle = true;
          } else {
            withinAngle = false;
          }
          if (withinAngle) {
            owner.swipeDetected = true;
          } else {
            owner.swipeDetected = false;
          }
        } else if (!owner.swipeDetected) {
          return swiped;
        }
        swiped = owner.swipeDetected;
      }
    } else {
      // Outside a pan (non-image media, or no earlier down), the consumed flag is cleared.
      owner.consumed = false;
    }

    return swiped;
  }

  @Override
  public final void onShowPress(final MotionEvent motionEvent) {
  }

  @Override
  public final boolean onSingleTapUp(final MotionEvent motionEvent) {
    owner.gestureState = 0;
    owner.swipeDetected = false;
    // swipeDetected was just cleared, so the result equals consumed.
    return owner.consumed || owner.swipeDetected;
  }

  @Override
  public final boolean onDoubleTapEvent(final MotionEvent motionEvent) {
    // Only the final up of the double-tap sequence ends the gesture; down and move events inside
    // it leave the state alone.
    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
      owner.gestureState = 0;
      owner.swipeDetected = false;
    }
    return false;
  }

  @Override
  public final boolean onSingleTapConfirmed(final MotionEvent motionEvent) {
    owner.gestureState = 0;
    return false;
  }
}
