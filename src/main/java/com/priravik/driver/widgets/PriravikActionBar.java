/*
 * Action bar whose title is decorated with the driver's status, balance and subzone, read from
 * static fields of ApplicationContext. setTitle and updateTitle run text through formatTitle,
 * which asks the shared TitleFactory for extra text. The Raw variants skip formatting, and
 * updateTitleRaw sets the text only when it differs from what is shown. The constructor inserts
 * the actionbar_foreground layout directly after the title view in its parent. Then updateTypeFace
 * scales the title and ends it with a zero-width character.
 */
package com.priravik.driver.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.IAction;
import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.Preferences;

public class PriravikActionBar extends ActionBar
{
	/**
	 * Public so other code can swap in its own factory, and getTitleFactory creates the default
	 * lazily on first use.
	 */
	public static TitleFactory titleFactory = null;
	private static TitleFactory getTitleFactory()
	{
		TitleFactory f = titleFactory;
		if (f == null)
		{
			titleFactory = f = new TitleFactory();
		}
		return f;
	}
	public static class TitleFactory
	{
		/**
		 * A positive showStatus yields null. A negative one, or status EMPTY or PAUSED, yields the
		 * balance alone. Otherwise it yields the balance plus the status text: balance "100" and
		 * text "T" give "100, T".
		 */
		public String format(int showStatus)
		{
			if (showStatus > 0)
			{
				return null;
			}
			String status = ApplicationContext.currentDriverStatus;
			if (showStatus < 0 || "EMPTY".equals(status) || "PAUSED".equals(status))
			{
				return ApplicationContext.getCurrentDriverBalance();
			}
			String statusText = ApplicationContext.currentDriverStatusText;
			return ApplicationContext.getCurrentDriverBalance()+(TextUtils.isEmpty(statusText) ? "" : ", "+statusText);
		}

	}
	
	/**
	 * -1 asks the factory for the balance only, while 0, set by setShowStatus(true), also allows
	 * the status text.
	 */
	private int showStatus = -1; 
	private float originalTitleTextSize;
	
	public PriravikActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			setTitleRaw("Example Action Bar");
		}
		else {
			// добавим слой поверх заголовка, сразу за ним
			TextView vtitle = getTitleView();
			ViewParent parent = vtitle.getParent();
			if (parent instanceof ViewGroup) {
				boolean addHere = true;
				ViewGroup vparent = (ViewGroup) parent;
				View lingerie = LayoutInflater.from(context).inflate(R.layout.actionbar_foreground, vparent, false);
				// Inserting at i+1 puts the overlay right after the title, so it is drawn on top
				// of it.
				for (int i = vparent.getChildCount()-1; i >= 0; i--) {
					View child = vparent.getChildAt(i);
					if (child == vtitle) {
						addHere = false;
						vparent.addView(lingerie, i+1);
						break;
					}
				}
				if (addHere) {
					vparent.addView(lingerie);
				}
			}
		}
		updateTypeFace();
	}

	private String formatTitle(final Context context, final String title) {
		String s = title;
		if (!isInEditMode()) {
			// An empty title is built from the status. PAUSED with text "Pause", balance "50" and
			// subzone "North" gives "Pause (50, North)". IN_HOME leaves out the subzone, and other
			// statuses show the text alone.
			if (TextUtils.isEmpty(title)) {
				/* получим строку для статуса */
				String driverStatus = ApplicationContext.currentDriverStatus;
				if (TextUtils.isEmpty(driverStatus)) {
					s = "";
				}
				else {
					String driverStatusText = ApplicationContext.currentDriverStatusText;
					if (TextUtils.isEmpty(driverStatusText)) {
						driverStatusText = context.getString(R.string.StatusUnknown, driverStatus);
					}
					final boolean statusInHome = "IN_HOME".equals(driverStatus);
					if (statusInHome || "PAUSED".equals(driverStatus) || "EMPTY".equals(driverStatus)) {
						StringBuilder out = new StringBuilder(driverStatusText);
						out.append(" (").append(ApplicationContext.getCurrentDriverBalance());
						if (!statusInHome) {
							String regionTitle = ApplicationContext.getCurrentDriverSubzone();
							if (!TextUtils.isEmpty(regionTitle)) {
								out.append(", ").append(regionTitle);
							}
						}
						// Passes 1, so the default factory adds nothing here and only a replaced
						// factory can extend this part.
						String more = getTitleFactory().format(1);
						if (!TextUtils.isEmpty(more)) {
							out.append(", ").append(more);
						}
						out.append(')');
						s = out.toString();
					}
					else {
						s = driverStatusText;
					}
				}
			}
			else {
				String more = getTitleFactory().format(showStatus);
				if (!TextUtils.isEmpty(more)) {
					s = title + " (" + more + ")";
				}
			}
		}
		return s;
	}

	public void setBackAction()
	{
		setHomeAction(new IAction() {
			@Override
			public int getDrawable() { return R.drawable.ic_action_back; }

			@Override
			public void performAction(View view) {
				try
				{
					Context context = getContext();
					if (context instanceof Activity)
					{
						((Activity) context).onBackPressed();
					}
				}
				catch (Throwable ignored)
				{
				}}
		});
	} 
	
	/**
	 * Указать, надо ли дополнять заголовок информацией о водителе
	 */
	public void setShowStatus(boolean show)
	{
		showStatus = show ? 0 : -1;
	}
	
	public void setTitleRaw(final int resid) {
		super.setTitle(resid);
	}

	public void setTitleRaw(final String title) {
		super.setTitle(title);		
	}
	
	@Override
	public void setTitle(final int resid) {
		setTitle(getContext().getString(resid));
	}

	@Override
	public void setTitle(final String title) {
		final String t = formatTitle(getContext(), title);
		super.setTitle(t);
	}
	
	public void updateTitleRaw(final int resid) {
		updateTitleRaw(getContext().getString(resid));
	}
	
	public void updateTitleRaw(final String title) {
		final String value = getTitle().toString().trim();
		// Skips setTitle when the trimmed title on screen already equals the new text.
		if (!value.equals(title)) {
			super.setTitle(title);
		}
	}
	
    public void updateTitle(final int resid) {
    	updateTitle(getContext().getString(resid));
    }
    
	public void updateTitle(final String title) {
		updateTitleRaw(formatTitle(getContext(), title));
	}	
	
	public void updateTypeFace() {
		String specialChar = '\u200B' + "";
		final TextView v = getTitleView();
		// Zero means the size has not been captured yet. It is read once, before any scaling, and
		// restored on later calls so the scaling does not stack up.
		if (originalTitleTextSize == 0) {
			v.append(specialChar);
			originalTitleTextSize = v.getTextSize();
		}
		else {
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTitleTextSize);
		}
		// The font scale is clamped to 1..3, so 5 becomes 3 and 0.5 becomes 1.
		DriverApplication.setBoldTypeface(Math.max(Math.min(3.0f,
				Preferences.fontScale3), 1.0f), new TextView[]{v});
		// заголовок всегда заканчивается невидимым символом нулевой ширины
		v.setSingleLine(false);
		final CharSequence currentText = v.getText();
		// Appends the marker only when it is missing, so repeated calls do not add more of it.
		if (currentText.length() == 0 || currentText.charAt(currentText.length()-1) != '\u200B') { 
			v.append(specialChar);
		}
		v.setSingleLine(true);
	}
}
