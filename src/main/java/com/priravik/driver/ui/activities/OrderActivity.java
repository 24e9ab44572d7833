/*
 * Shows one order handed in through the intent's "order" extra, or restored from saved state, and
 * lets the driver request it. onCreate loads and checks the order, and onPostCreate fills in the
 * text and wires the button. Each tap creates a Helper that sends the request and registers itself
 * with the activity. When the result arrives, the helper unregisters and passes the result to its
 * base class. It then closes the screen on success or re-enables the button on failure.
 */
package com.priravik.driver.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.data.ToastUpdateDriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.utils.XToast;

/**
 * One order as ViewOrder returned it (extra "order", k id and v text), with the request button
 * that asks the dispatcher for it, as the offer dialog does. A granted request closes the screen.
 */
public class OrderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh launch reads the intent, while a recreated activity reads the copy stored by
		// onSaveInstanceState, so the order survives recreation.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			if (intent != null) {
				mOrder = intent.getParcelableExtra("order");
			}
		} else {
			mOrder = savedInstanceState.getParcelable("order");
		}

		// Without a key there is nothing to request, so the screen closes before any layout is
		// set.
		if (mOrder == null || TextUtils.isEmpty(mOrder.k)) {
			XToast.show(this, R.string.InvalidOrderTryAgain, false);
			finish();
			return;
		}

		tryToSetContentView(R.layout.order_view);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Views are looked up only when the layout was set and an order exists; otherwise
		// findViewById would have nothing to find.
		if (setContentViewSuccess && mOrder != null) {
			setActionBarTitle(R.string.Order);
			TextView vText = (TextView) findViewById(R.id.order);
			vRequest = (Button) findViewById(R.id.send);
			DriverApplication.setNormalTypeface(true, vText);
			DriverApplication.setBoldTypeface(vRequest);
			if (TextUtils.isEmpty(mOrder.v)) {
				vText.setText(R.string.OrderTextIsEmpty);
			} else {
				vText.setText(mOrder.v);
			}
			vRequest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The disabled button stops a second tap from sending a second request while
					// one is pending.
					vRequest.setEnabled(false);
					setProgressVisibility(true);
					new Helper().Request(mOrder.k);
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("order", mOrder);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that a late result finds no button to re-enable.
		vRequest = null;
	}

	/////////////////////////////////////////////////////////////////////////////////////

	private KeyValueResponse mOrder;
	private Button vRequest;

	private class Helper extends ToastUpdateDriverHelper {
		public Helper() {
			super(OrderActivity.this);
			registerHelper(this);
		}

		@Override
		protected void TaskCompleted(String data, EventArgs e) {
			// A result that arrives after the screen is destroyed is ignored entirely.
			if (isDestroyed) {
				return;
			}
			unregisterHelper(this);
			super.TaskCompleted(data, e);
			setProgressVisibility(false);
			if (e.Success) {
				finish();
			} else if (vRequest != null) {
				vRequest.setEnabled(true);
			}
		}
	}
}
