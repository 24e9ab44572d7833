/*
 * Dialog preference that edits an integer between min and max with a SeekBar whose progress is
 * value minus min. The min, value and max fields outlive the dialog. onBindDialogView stores the
 * views and fills them, so the setters update the labels and bar while it is shown. An optional
 * Display turns numbers into label text. The positive button reports the value to the change
 * listener, and the three fields are saved in and restored from a Bundle.
 */
package com.priravik.driver.widgets;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.ui.utils.Compat;
import com.priravik.driver.ui.utils.XDialog;

public class SeekBarPreference extends DialogPreference implements StaticValues
{
  /**
   * Set in onBindDialogView, and null until the dialog view is first bound.
   */
  private TextView vMin;
  private TextView vValue;
  private TextView vMax;
  private SeekBar vSeekBar;
  private Display display;

  /**
   * The setters keep min below max and value between them, while restored values are assigned
   * without checks.
   */
  private int min = 0;
  private int value = 0;
  private int max = 1;

  public SeekBarPreference( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
  }

  public SeekBarPreference( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }

  private String display( int value )
  {
    return display( value, true );
  }

  private String display( int value, boolean normal )
  {
    return display == null ? String.valueOf( value ) : display.fromValue( value, normal );
  }

  public void setDisplay( Display display )
  {
    this.display = display;
  }

  public void setMax( int max )
  {
    this.max = max;
    if ( vMax != null )
      vMax.setText( display( max ) );

    // Pushing min down calls setMin, which finds min below max and updates the bar itself, so the
    // two setters do not loop. Min 5 and setMax(3) give min 2.
    if ( min >= max )
      setMin( max - 1 );
    else if ( vSeekBar != null )
      vSeekBar.setMax( max - min );

    if ( value > max )
      setValue( max );
  }

  public void setMin( int min )
  {
    this.min = min;
    if ( vMin != null )
      vMin.setText( display( min, false ) );

    // Works like setMax in the other direction: max 4 and setMin(6) raise max to 7.
    if ( min >= max )
      setMax( min + 1 );
    else if ( vSeekBar != null )
      vSeekBar.setMax( max - min );

    if ( value < min )
      setValue( min );
  }

  public void setValue( int value )
  {
    final TextView vValue = this.vValue;
    final SeekBar vSeekBar = this.vSeekBar;
    final int min = this.min;
    // Clamped into range: min 2, max 8 and value 10 store 8 and set progress 6.
    final int newValue = Math.max( min, Math.min( value, max ) );
    this.value = newValue;
    if ( vValue != null )
      vValue.setText( display( newValue ) );
    if ( vSeekBar != null )
      vSeekBar.setProgress( newValue - min );
  }

  @Override
  protected void onBindDialogView( View view )
  {
    super.onBindDialogView( view );
    if ( view != null )
    {
      TextView vMin = ( TextView ) view.findViewById( R.id.min );
      TextView vValue = ( TextView ) view.findViewById( R.id.value );
      TextView vMax = ( TextView ) view.findViewById( R.id.max );
      final SeekBar vSeekBar = ( SeekBar ) view.findViewById( R.id.seekbar );

      this.vMin = vMin;
      this.vValue = vValue;
      this.vMax = vMax;
      this.vSeekBar = vSeekBar;

      final int min = this.min;
      int max = this.max;
      int value = this.value;

      vMin.setText( display( min, false ) );
      vValue.setText( display( value ) );
      vMax.setText( display( max ) );
      // Converts to the bar's range: min 2, max 8 and value 5 give bar max 6 and progress 3.
      vSeekBar.setMax( max -= min );
      vSeekBar.setProgress( value -= min );

      vSeekBar.setOnSeekBarChangeListener( new android.widget.SeekBar.OnSeekBarChangeListener( )
      {
        @Override
        public void onStopTrackingTouch( android.widget.SeekBar seekBar )
        {}

        @Override
        public void onStartTrackingTouch( android.widget.SeekBar seekBar )
        {}

        @Override
        public void onProgressChanged( android.widget.SeekBar seekBar, int progress, boolean fromUser )
        {
          // Writes every progress change straight into value, including ones from setProgress, not
          // only on confirm.
          int newValue = progress + min;
          SeekBarPreference.this.value = newValue;
          TextView vValue = SeekBarPreference.this.vValue;
          if ( vValue != null )
            vValue.setText( display( newValue ) );
        }
      } );

      DriverApplication.setNormalTypeface( false, new TextView[] { vMin, vValue, vMax } );
    }
  }

  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    super.onClick( dialog, which );
    // The change listener receives the value, i.e. progress plus min.
    if ( which == DialogInterface.BUTTON_POSITIVE )
    {
      SeekBar vSeekBar = this.vSeekBar;
      if ( vSeekBar != null )
        callChangeListener( vSeekBar.getProgress( ) + min );
    }
  }

  @SuppressLint ( "InflateParams" )
  @Override
  protected View onCreateDialogView( )
  {
    View view;
    Context context = getContext( );
    try
    {
      // тема диалога из атрибута alertDialogTheme, иначе своя
      int themeResourceId = R.style.TaximaximDialog;
      if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
      {
        Resources.Theme theme = context.getTheme( );
        TypedValue tv = new TypedValue( );
        // Only used when the attribute resolves to a real resource. Before Honeycomb the built-in
        // style is always used.
        if ( theme.resolveAttribute( android.R.attr.alertDialogTheme, tv, true ) && tv.resourceId != 0 )
          themeResourceId = tv.resourceId;
      }
      view = LayoutInflater.from( new ContextThemeWrapper( getContext( ), themeResourceId ) ).inflate( R.layout.seekbar, null, false );
    }
    catch ( Throwable e )
    {
      // Any inflation failure yields an empty placeholder view instead of an exception.
      view = new View( context );
    }
    return view;
  }

  @Override
  protected void onDialogClosed( boolean positiveResult )
  {
    final Dialog dialog = getDialog( );
    if ( dialog != null )
      XDialog.dismiss( dialog );
  }

  @Override
  protected void onPrepareDialogBuilder( AlertDialog.Builder builder )
  {
    // Both buttons route into this.onClick with explicit constants, so the positive path reports
    // the value.
    Compat.setPositiveButton( builder, "OK", new DialogInterface.OnClickListener( )
    {
      public void onClick( DialogInterface dialog, int which )
      {
        SeekBarPreference.this.onClick( dialog, DialogInterface.BUTTON_POSITIVE );
      }
    } );
    Compat.setNegativeButton( builder, R.string.Cancel, new DialogInterface.OnClickListener( )
    {
      public void onClick( DialogInterface dialog, int which )
      {
        SeekBarPreference.this.onClick( dialog, DialogInterface.BUTTON_NEGATIVE );
      }
    } );
  }

  @Override
  protected void onRestoreInstanceState( Parcelable state )
  {
    super.onRestoreInstanceState( state );
    final int min, max, value;
    if ( state instanceof Bundle )
    {
      Bundle bundle = ( Bundle ) state;
      // getClass gives the runtime class, so a subclass uses its own name. The same keys are
      // written in onSaveInstanceState.
      String key = super.getClass( ).getName( );
      // Missing keys fall back to the field defaults 0, 0 and 1.
      min = bundle.getInt( key + ".min", 0 );
      value = bundle.getInt( key + ".value", 0 );
      max = bundle.getInt( key + ".max", 1 );
      this.min = min;
      this.max = max;
      this.value = value;
    }
    else
    {
      // Without a Bundle, the current fields are simply applied again to any bound views.
      min = this.min;
      max = this.max;
      value = this.value;
    }
    TextView vMin = this.vMin;
    if ( vMin != null )
      vMin.setText( display( min, false ) );
    TextView vValue = this.vValue;
    if ( vValue != null )
      vValue.setText( display( value ) );
    TextView vMax = this.vMax;
    if ( vMax != null )
      vMax.setText( display( max ) );
    SeekBar vSeekBar = this.vSeekBar;
    if ( vSeekBar != null )
    {
      vSeekBar.setMax( max - min );
      vSeekBar.setProgress( value - min );
    }
  }

  @Override
  protected Parcelable onSaveInstanceState( )
  {
    Parcelable state = super.onSaveInstanceState( );
    // The three values are added only when the inherited state is itself a Bundle.
    if ( state instanceof Bundle )
    {
      Bundle bundle = ( Bundle ) state;
      String key = super.getClass( ).getName( );
      bundle.putInt( key + ".min", min );
      bundle.putInt( key + ".value", value );
      bundle.putInt( key + ".max", max );
    }
    return state;
  }

  @Override
  protected void showDialog( Bundle state )
  {
    super.showDialog( state );
    // Runs after the platform has created and shown the dialog, so getDialog returns it here.
    final Dialog dialog = getDialog( );
    if ( dialog != null )
    {
      XDialog.setTypeface( false, dialog );
      XDialog.setHWAccel( dialog );
    }
  }

  public interface Display
  {
    /**
     * normal is false only for the min label.
     */
    public String fromValue( int value, boolean normal );
  }
}
