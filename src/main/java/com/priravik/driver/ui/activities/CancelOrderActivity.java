package com.priravik.driver.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.adapters.CancelOrderAdapter;
import com.priravik.driver.ui.utils.XToast;

/**
 * Asks the server to cancel the current order with one of the reasons of
 * ApplicationContext.cancelData, and a comment when the reason wants one (u "1"). The server's
 * answer is shown in a dialog whose OK closes the screen (CancelOrderHelper).
 */
public class CancelOrderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tryToSetContentView(R.layout.cancel_order);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (setContentViewSuccess) {
			setActionBarTitle(R.string.CancelOrder);
			mAdapter = new CancelOrderAdapter<CancelOrderActivity>(this);
			mAdapter.updateData(ApplicationContext.cancelData, true);
			((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
			vCancel = (Button) findViewById(R.id.send);
			vCancel.setOnClickListener(new CancelListener(this));
			DriverApplication.setBoldTypeface(vCancel);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter = null;
		vCancel = null;
	}

	/////////////////////////////////////////////////////////////////////////////////////

	private CancelOrderAdapter<CancelOrderActivity> mAdapter;
	private Button vCancel;

	/**
	 * Holds no anonymous class: its request helper is CancelOrderHelper.
	 */
	static class CancelListener implements View.OnClickListener {

		final CancelOrderActivity activity;

		CancelListener(CancelOrderActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			String orderId = ApplicationContext.currentOrderId;
			// An empty or "0" order id means there is no order to cancel.
			if (TextUtils.isEmpty(orderId) || "0".equals(orderId)) {
				XToast.show(activity, R.string.ThisOrderIsAlreadyCanceled, false);
				activity.finish();
				return;
			}
			KeyValueResponse reason = activity.mAdapter.getSelected();
			// The comment box belongs to the selected reason only while that reason shows it.
			EditText vComment = activity.mAdapter.getSelectedComment();
			String comment = reason != null && "1".equals(reason.u) && vComment != null
					? vComment.getText().toString().trim() : null;
			CancelOrderHelper helper = new CancelOrderHelper(this, activity, String.class);
			activity.registerHelper(helper);
			helper.OrderCancel(orderId, reason == null ? null : reason.k, comment);
		}
	}
}
