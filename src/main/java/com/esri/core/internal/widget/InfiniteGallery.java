package com.esri.core.internal.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery that keeps where it was last touched, in its own coordinates, since an item click
 * carries no point.
 */
public class InfiniteGallery extends Gallery
{
  /**
   * Both values are 0 until the first touch event.
   */
  private float lastTouchX;
  private float lastTouchY;

  public InfiniteGallery(Context context)
  {
    super(context);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // Recorded before dispatch, so an item click handled during it already sees this event's
    // point.
    this.lastTouchX = event.getX();
    this.lastTouchY = event.getY();
    return super.dispatchTouchEvent(event);
  }

  public float getLastTouchX()
  {
    return this.lastTouchX;
  }

  public float getLastTouchY()
  {
    return this.lastTouchY;
  }
}
