/*
 * Extends the platform list preference with two tweaks. Before Honeycomb, getView paints an icon
 * as the row background. It restores padding from a Rect taken once from a row and shared by every
 * instance, and it tags the row so a recycled row can be reset. onPrepareDialogBuilder delays
 * relabeling the dialog's negative button until the dialog exists. setOldIcon only records an icon
 * on those older versions.
 */
package com.priravik.driver.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.priravik.driver.R;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XView;

public class ListPreference extends android.preference.ListPreference
{
  private static final Object tag = new Object( );
  /**
   * Static, so padding taken from a row before any icon changed it is reused by all instances.
   */
  protected static Rect padding;

  protected Drawable icon;
  protected int iconResource;

  public ListPreference( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }

  public ListPreference( Context context )
  {
    super( context );
  }

  @SuppressWarnings ( "deprecation" )
  @Override
  public View getView( View convertView, ViewGroup parent )
  {
    View view = super.getView( convertView, parent );
    if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && view != null )
    {
      Rect padding = ListPreference.padding;
      if ( padding == null )
      {
        padding = new Rect( view.getPaddingLeft( ), view.getPaddingTop( ), view.getPaddingRight( ),
            view.getPaddingBottom( ) );
        ListPreference.padding = padding;
      }
      int iconTag = R.attr.iconTag;
      if ( iconResource != 0 )
      {
        view.setBackgroundResource( iconResource );
        // Left padding stays as it is after the background is set, and the other three sides go
        // back to the cached values.
        view.setPadding( view.getPaddingLeft( ), padding.top, padding.right, padding.bottom );
        view.setTag( iconTag, tag );
      }
      else if ( icon != null )
      {
        XView.setBackground( view, icon );
        view.setPadding( view.getPaddingLeft( ), padding.top, padding.right, padding.bottom );
        view.setTag( iconTag, tag );
      }
      else if ( view.getTag( iconTag ) != null )
      {
        XView.setBackground( view, null );
        view.setPadding( padding.left, padding.top, padding.right, padding.bottom );
        view.setTag( iconTag, null );
      }
    }
    return view;
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
  {
    super.onPrepareDialogBuilder(builder);
    // Posted rather than run now, since the dialog and its buttons do not exist yet while the
    // builder is being prepared.
    XHandler.post(new Runnable() {
      @Override
      public void run() {
        final Dialog dialog = getDialog();
        if (dialog instanceof AlertDialog) {
          final Button button = ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE);
          if (button != null) {
            button.setText(R.string.CancelCaps);
          }
        }
      }
    });
  }

  public void setOldIcon( int iconResId )
  {
    // On Honeycomb and later the call does nothing. Clearing icon leaves the resource as the only
    // icon source.
    if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB )
    {
      iconResource = iconResId;
      icon = null;
    }
  }
}
