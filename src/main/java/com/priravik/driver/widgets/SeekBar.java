/*
 * Seek bar that, for a max from 1 to 99, shifts each touch to the right before the platform
 * handles it, so a tap selects the nearest step.
 */
package com.priravik.driver.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SeekBar extends android.widget.SeekBar
{
  public SeekBar( Context context )
  {
    super( context );
  }

  public SeekBar( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }

  public SeekBar( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
  }

  @Override
  public boolean onTouchEvent( MotionEvent event )
  {
    if ( event != null )
    {
      int max = getMax( );
      if ( max > 0 && max < 100 )
      {
        float x = event.getX( ) - getPaddingLeft( );
        int width = getWidth( ) - getPaddingLeft( ) - getPaddingRight( );
        // Half a step. Width 200 and max 4 give 25 and an edge of 37.5; x 10 shifts by 12.5, x 180
        // by 37.5 and others by 25.
        float offset = ( float ) width / ( max << 1 );
        float edge = offset * 1.5f;
        offset = ( x < edge ? offset / 2 : x > width - edge ? edge : offset );
        event.offsetLocation( offset, 0 );
      }
    }
    return super.onTouchEvent( event );
  }
}
