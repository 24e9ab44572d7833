/*
 * Inflates its own layout into itself and keeps the home button, title, progress bar and action
 * row as fields. Each action is stored as the tag of its button. One shared click listener reads
 * the tag back to run the action, and removeAction uses the same tags to find the buttons to drop.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravik.driver.R;

/**
 * A title bar drawn by the screen itself: a home action on the left, the title, a progress
 * indicator and a row of actions on the right. Each action is an {@link IAction}; a tap on its
 * button calls {@link IAction#performAction(View)}.
 */
public class ActionBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * Kept so addAction can inflate more buttons later.
	 */
	private final LayoutInflater mInflater;
	private final ImageButton mHomeBtn;
	private final TextView mTitleView;
	private final LinearLayout mActionsView;
	private final ProgressBar mProgress;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.actionbar, this, true);
		mHomeBtn = (ImageButton) findViewById(R.id.actionbar_home_btn);
		mTitleView = (TextView) findViewById(R.id.actionbar_title);
		mActionsView = (LinearLayout) findViewById(R.id.actionbar_actions);
		mProgress = (ProgressBar) findViewById(R.id.actionbar_progress);
		// A background set in XML takes precedence; only a view without one gets the default
		// colour.
		if (getBackground() == null)
			setBackgroundResource(R.color.actionbar_background_color);
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	public void setTitle(int resid) {
		mTitleView.setText(resid);
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	public CharSequence getTitle() {
		return mTitleView.getText();
	}

	public void setOnTitleClickListener(View.OnClickListener listener) {
		mTitleView.setOnClickListener(listener);
	}

	/**
	 * A marquee title scrolls when it does not fit; otherwise it is cut with an ellipsis.
	 */
	public void setTitleMarquee(boolean marquee) {
		mTitleView.setEllipsize(marquee ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
		// -1 repeats the marquee forever, and the view must be selected for a TextView marquee to
		// run.
		mTitleView.setMarqueeRepeatLimit(marquee ? -1 : 0);
		mTitleView.setSelected(marquee);
	}

	public void setHomeAction(IAction action) {
		mHomeBtn.setTag(action);
		// Calling this again replaces the previous home action, and the button shows again after
		// clearHomeAction hid it.
		mHomeBtn.setImageResource(action.getDrawable());
		mHomeBtn.setOnClickListener(this);
		mHomeBtn.setVisibility(View.VISIBLE);
	}

	public void clearHomeAction() {
		mHomeBtn.setTag(null);
		mHomeBtn.setOnClickListener(null);
		mHomeBtn.setVisibility(View.GONE);
	}

	public void setProgressVisibility(boolean visible) {
		mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void addAction(IAction action) {
		// Appends after the last action.
		addAction(action, mActionsView.getChildCount());
	}

	public void addAction(IAction action, int index) {
		// Inflated with the row as parent for its layout params but not attached, so addView can
		// insert it at index, which must lie between 0 and the child count.
		final ImageButton button = (ImageButton) mInflater.inflate(R.layout.actionbar_item, mActionsView, false);
		button.setImageResource(action.getDrawable());
		button.setTag(action);
		button.setOnClickListener(this);
		mActionsView.addView(button, index);
	}

	/**
	 * Null when there is no action at that index.
	 */
	public View getActionAt(int index) {
		return index >= 0 && index < mActionsView.getChildCount() ? mActionsView.getChildAt(index) : null;
	}

	public void removeActionAt(int index) {
		mActionsView.removeViewAt(index);
	}

	public void removeAction(IAction action) {
		// Walks backwards so that removing a child does not shift the ones still to check; every
		// button tagged with an equal action is removed.
		for (int i = mActionsView.getChildCount() - 1; i >= 0; i--) {
			if (action.equals(mActionsView.getChildAt(i).getTag()))
				mActionsView.removeViewAt(i);
		}
	}

	public void removeAllActions() {
		mActionsView.removeAllViews();
	}

	@Override
	public void onClick(View view) {
		final Object tag = view.getTag();
		// Any click whose view has no IAction tag is ignored.
		if (tag instanceof IAction)
			((IAction) tag).performAction(view);
	}

}
