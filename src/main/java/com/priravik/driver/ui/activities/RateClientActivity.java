/*
 * Lets the driver rate the client of one order, passed as a Parcelable "order", and sends the
 * rating through OrderReview. The order is read in onCreate and kept across recreation by
 * onSaveInstanceState, and the views are bound in onPostCreate. The Send listener checks the
 * rating from getReview and the comment rule before submitting. The Helper callback then either
 * finishes with result code 106 or shows the server's message.
 */
package com.priravik.driver.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.utils.XToast;

public class RateClientActivity extends BaseRateClientActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			if (intent != null) {
				mOrder = intent.getParcelableExtra("order");
			}
		} else {
			mOrder = savedInstanceState.getParcelable("order");
		}
		
		// An order that fails the check closes the screen before any layout is set.
		if (orderIsInvalid()) {
			XToast.show(this, R.string.InvalidOrderTryAgain, false);
			finish();
			return;
		}
		
		tryToSetContentView(R.layout.rate_client);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("order", mOrder);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		vSend = null;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (setContentViewSuccess && !orderIsInvalid()) {
			setActionBarTitle(R.string.DoRateClient);
			TextView vOrder = (TextView) findViewById(R.id.order);
			vSend = (Button) findViewById(R.id.send);
			vComment = (EditText) findViewById(R.id.comment_rate);
			
			DriverApplication.setNormalTypeface(new TextView[] {vOrder});
			if (TextUtils.isEmpty(mOrder.v)) {
				vOrder.setText(R.string.OrderTextIsEmpty);
			} else {
				vOrder.setText(getString(R.string.ForOrderColonSpace) + mOrder.v);
			}
			
			vSend.setOnClickListener(new Send());
			DriverApplication.setBoldTypeface(new TextView[] {vSend});
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	
	private KeyValueResponse mOrder;
	private EditText vComment;
	private Button vSend;
	
	private boolean orderIsInvalid() {
		// A key of "0" counts as invalid, the same as a null or empty key.
		return mOrder == null || TextUtils.isEmpty(mOrder.k) || "0".equals(mOrder.k);
	}
	
	@Override
	protected void setEnabled(boolean enable) {
		super.setEnabled(enable);
		setProgressVisibility(!enable);
		if (vSend != null) {
			vSend.setEnabled(enable);
		}
	}
	
	private class Send implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!orderIsInvalid()) {
				Review review = getReview();
				// A negative like value means no rating has been chosen yet.
				if (review.like >= 0) {
					final String comment = vComment != null ? vComment.getText().toString() : "";
					// An empty comment is refused only when the chosen review requires one.
					if (TextUtils.isEmpty(comment) && review.needComment) {
						XToast.show(RateClientActivity.this, R.string.EnterComment, false);
					} else {
						setEnabled(false);
						new Helper().OrderReview(mOrder.k, review.like, review.keys, comment);
					}
				} else {
					XToast.show(RateClientActivity.this, R.string.SpecifyRating, false);
				}
			}
		}
	}
	
	private class Helper extends DriverHelper<String> {
		public Helper() {
			super(RateClientActivity.this, String.class);
			// Each Helper registers itself as soon as it is constructed, before its request is
			// sent.
			registerHelper(this);
		}
		
		@Override
		protected void TaskCompleted(String response, EventArgs e) {
			if (!isDestroyed) {
				unregisterHelper(this);
				setEnabled(true);
				if (e.Success) {
					// An empty response means the rating was saved. A non-empty string is shown as
					// a message, and the screen stays open with Send enabled again.
					if (TextUtils.isEmpty(response)) {
						XToast.show(RateClientActivity.this, R.string.RatingIsSaved, false);
						setResult(106);
						finish();
					} else {
						XToast.show(RateClientActivity.this, response, false);
					}
				} else {
					showError(e);
				}
			}
		}
	}
}
