/*
 * Base for screens that rate a client with a Good or Bad verdict plus optional tag check boxes.
 * onPostCreate builds one check box per review data entry: entries with d "1" go to the positive
 * group and entries with d "0" go to the negative group. It also restores the verdict and the
 * selected keys from saved state. mKeys holds the keys of the checked boxes. ReviewCheck adds and
 * removes keys as boxes change, and RadiosCheck clears them whenever the verdict changes.
 * Subclasses call getReview to collect the rating and setEnabled to lock or unlock the form.
 */
package com.priravik.driver.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.XArray;
import com.priravik.driver.util.XHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRateClientActivity extends BaseActivity {

	/**
	 * Keys of the currently checked tag boxes, in the order they were checked. It is saved under
	 * "keys" and read back in onPostCreate.
	 */
	protected final List<String> mKeys;
	protected RadioGroup vRadios;
	protected ViewGroup vPositiveCheckBoxes;
	protected ViewGroup vNegativeCheckBoxes;
	
	public BaseRateClientActivity() {
		mKeys = new ArrayList<String>(1);
	}
	
	/**
	 * Holds the rating to send: like is 1 for Good, 0 for Bad and -1 for no verdict. keys is null
	 * when there is no verdict, and needComment asks the caller to require a comment.
	 */
	public static class Review {
		public final int like;
		public final String keys;
		public final boolean needComment;
		public Review(final int like, final String keys, final boolean needComment) {
			this.like = like;
			this.keys = keys;
			this.needComment = needComment;
		}
	}
	
	protected Review getReview() {
		// Likes, Dislikes
		final int like;
		final String keys;
		if (vRadios == null) {
			like = -1;
			keys = null;
		} else {
			int id = vRadios.getCheckedRadioButtonId();
			if (id == R.id.Good) {
				like = 1;
				// mKeys is joined with "," as the separator. An empty mKeys still gives a string,
				// not null.
				keys = XArray.join(",", mKeys).toString();
			} else if (id == R.id.Bad) {
				like = 0;
				keys = XArray.join(",", mKeys).toString();
			} else {
				like = -1;
				keys = null;
			}
		}
		// Need Comment
		boolean needComment = false;
		final List<String> likesdislikes = mKeys;
		if (likesdislikes != null) {
			final KeyValueResponse[] likesdislikesdata = ApplicationContext.getReviewData();
			if (likesdislikesdata != null) {
				for (int i = 0; i < likesdislikesdata.length; i++) {
					KeyValueResponse item = likesdislikesdata[i];
					// needComment turns true as soon as any selected key matches a review entry
					// whose s is "1". For example, mKeys ["2"] and an entry with k "2" and s "1"
					// gives true. Every entry is compared with equals, so entry order does not
					// matter.
					if (likesdislikes.contains(item.k) && "1".equals(item.s)) {
						needComment = true;
						break;
					}
				}
			}
		}
		
		return new Review(like, keys, needComment);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		vRadios = null;
		vPositiveCheckBoxes = null;
		vNegativeCheckBoxes = null;
	}
	
	@SuppressLint("InflateParams") @Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		if (setContentViewSuccess) {
			final RadioGroup radios = (RadioGroup)findViewById(R.id.Radios);
			final ViewGroup positiveCheckBoxes = (ViewGroup)findViewById(R.id.PositiveCheckBoxes);
			final ViewGroup negativeCheckBoxes = (ViewGroup)findViewById(R.id.NegativeCheckBoxes);
			
			vRadios = radios;
			vPositiveCheckBoxes = positiveCheckBoxes;
			vNegativeCheckBoxes = negativeCheckBoxes;
			
			final KeyValueResponse[] reviewData = ApplicationContext.getReviewData();
			
			final List<String> keys = mKeys;
			// On restore, the verdict is re-checked before the radio listener is attached. Saved
			// keys are added in review data order, and only if they still exist in the current
			// review data.
			if (savedInstanceState != null) {
				int checked = savedInstanceState.getInt("like");
				View checkedView = radios.findViewById(checked);
				if (checkedView instanceof RadioButton) {
					((RadioButton)checkedView).setChecked(true);
				}
				
				if (reviewData != null) {
					String[] checkedCheckBoxes = savedInstanceState.getStringArray("keys");
					if (!XArray.isNullOrEmpty(checkedCheckBoxes)) {
						for (int i = 0; i < reviewData.length; i++) {
							String k = reviewData[i].k;
							if (XArray.indexOf(checkedCheckBoxes, k) >= 0) {
								keys.add(k);
							}
						}
					}
				}
			}
			
			if (reviewData == null) {
				positiveCheckBoxes.setVisibility(View.GONE);
				negativeCheckBoxes.setVisibility(View.GONE);
			} else {
				try {
					final LayoutInflater inflater = getLayoutInflater();
					for (int i = 0; i < reviewData.length; i++) {
						final CheckBox checkBox = (CheckBox)inflater.inflate(R.layout.review_checkbox, null, false);
						DriverApplication.setNormalTypeface(checkBox);
						
						KeyValueResponse item = reviewData[i];
						
						final String k = item.k;
						final String d = item.d;
						final String v = item.v;
						final String s = item.s;
						
						// The check state is set before any listener exists, so restored keys are
						// not added to mKeys a second time.
						checkBox.setChecked(keys.contains(k));
						checkBox.setText(v);
						
						// The listener is attached in a posted runnable, so any check changes made
						// during this setup pass do not reach mKeys. The isDestroyed guard skips
						// this if the screen has already closed.
						XHandler.post(new Runnable() {
							@Override
							public void run() {
								if (!isDestroyed) {
									checkBox.setOnCheckedChangeListener(new ReviewCheck(k));
								}
							}
						});
						
						// An entry whose d is neither "1" nor "0" gets a check box, but that box
						// is added to neither group and is never shown.
						if ("1".equals(d)) {
							positiveCheckBoxes.addView(checkBox);
						} else if ("0".equals(d)) {
							negativeCheckBoxes.addView(checkBox);
						}
					}	
					
					// Anything other than Good, including no verdict (-1), shows the negative
					// group.
					int checked = radios.getCheckedRadioButtonId();
					if (checked == R.id.Good) {
						positiveCheckBoxes.setVisibility(View.VISIBLE);
						negativeCheckBoxes.setVisibility(View.GONE);
					} else {
						positiveCheckBoxes.setVisibility(View.GONE);
						negativeCheckBoxes.setVisibility(View.VISIBLE);
					}
				} catch(Throwable th) {
					XToast.show(this, R.string.ErrorTryAgain, false);
					setContentViewSuccess = false;
					finish();
					return;
				}
			}
			
			DriverApplication.setNormalTypeface(true, 
				(TextView)radios.findViewById(R.id.Good),
				(TextView)radios.findViewById(R.id.Bad));
			
			// The radio listener is attached last, so re-checking the restored verdict above does
			// not clear the restored keys.
			radios.setOnCheckedChangeListener(new RadiosCheck());
		}
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle state) {
		super.onSaveInstanceState(state);
		
		final RadioGroup radios = vRadios;
		if (radios != null) {
			// Stores -1 when no verdict is chosen.
			state.putInt("like", radios.getCheckedRadioButtonId());
		}
		
		final List<String> keys = mKeys;
		if (keys != null) {
			int size = keys.size();
			// Keys are saved only when at least one is selected, so the restore path then finds no
			// array and adds nothing.
			if (size > 0) {
				state.putStringArray("keys", keys.toArray(new String[size]));
			}
		}
	}
	
	/**
	 * Applies the flag to each group and to its direct children, so the radio buttons and check
	 * boxes also change, not just their containers.
	 */
	protected void setEnabled(final boolean enabled) {
		RadioGroup radios = vRadios;
		if (radios != null) {
			// Enable radios, radio buttons
			radios.setEnabled(enabled);
			for (int i = radios.getChildCount() - 1; i >= 0; i--) {
				View child = radios.getChildAt(i);
				if (child != null) {
					child.setEnabled(enabled);
				}
			}
		}
		
		ViewGroup positive = vPositiveCheckBoxes;
		if (positive != null) {
			// Enable positive check boxes
			positive.setEnabled(enabled);
			for (int i = positive.getChildCount() - 1; i >= 0; i--) {
				View child = positive.getChildAt(i);
				if (child != null) {
					child.setEnabled(enabled);
				}
			}
		}
		
		ViewGroup negative = vNegativeCheckBoxes;
		if (negative != null) {
			// Enable negative check boxes
			negative.setEnabled(enabled);
			for (int i = negative.getChildCount() - 1; i >= 0; i--) {
				View child = negative.getChildAt(i);
				if (child != null) {
					child.setEnabled(enabled);
				}
			}
		}
	}
	
	private class RadiosCheck implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Changing the verdict drops every selected tag key and unchecks its box, because
			// positive and negative tags never count together.
			mKeys.clear();
			ViewGroup positive = vPositiveCheckBoxes;
			ViewGroup negative = vNegativeCheckBoxes;
			// Unchecking fires ReviewCheck with false for each checked box, and those removals run
			// against the list that was just cleared.
			uncheckAll(positive);
			uncheckAll(negative);
			if (checkedId == R.id.Bad) {
				if (positive != null &&
					negative != null)
				{
					positive.setVisibility(View.GONE);
					negative.setVisibility(View.VISIBLE);
				}
			} else if (checkedId == R.id.Good) {
				if (positive != null &&
					negative != null)
				{
					positive.setVisibility(View.VISIBLE);
					negative.setVisibility(View.GONE);
				}
			}
		}
		
		private void uncheckAll(final ViewGroup group) {
			if (group == null) {
				return;
			}
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (child instanceof CompoundButton) {
					((CompoundButton)child).setChecked(false);
				}
			}
		}
	}
	
	private class ReviewCheck implements CompoundButton.OnCheckedChangeListener {
		private final String key;
		public ReviewCheck(String key) {
			this.key = key;
		}
		
		@Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
	        if (isChecked) {
	        	mKeys.add(key);
	        } else {
	        	// Removes a single matching entry from mKeys.
	        	mKeys.remove(key);
	        }
        }
	}
}
