/*
 * Sends a money transfer tied to one order. The order id and its description come from the
 * launching intent or, after recreation, from the saved state. Without them the screen closes at
 * once. The Send listener checks that the sum parses as a number, disables the form and starts
 * Helper.MoneyTransferCli. On completion the form is re-enabled, and the sum is cleared only after
 * a successful response.
 */
package com.priravik.driver.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.data.ToastUpdateDriverHelper;
import com.priravik.driver.ui.utils.XToast;

public class MoneyTransferCliActivity extends BaseSendActivity {
	
	static {
		// Loading the class stores it in a static field that is declared outside this class.
		moneyTransferCliActivityClass = MoneyTransferCliActivity.class;
	}

	/**
	 * Calling this empty method forces the class to load, which runs the static block above.
	 */
	public static void stub() {
	}

	private String orderId, order;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tryToSetContentView(R.layout.moneytransfer_cli);
	}
		
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving both values lets a recreated activity restore them instead of reading the intent
		// again.
		outState.putString("id", orderId);
		outState.putString("order", order);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		orderId = null;		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);	
		
		if (!setContentViewSuccess)
			return;
		
		if (savedInstanceState == null){
			Intent intent = getIntent();
			if (intent != null){
				orderId = intent.getStringExtra("id");
				order = intent.getStringExtra("order");
			}					
		} else {
			orderId = savedInstanceState.getString("id");
			order = savedInstanceState.getString("order");
		}
		// If either value is missing, for example an intent with an id but no order, a toast is
		// shown and the screen finishes.
		if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(order)) {
			XToast.show(this, R.string.InvalidOrderTryAgain, false);
			finish();
			return;
		} 
		
		setActionBarTitle(R.string.MoneyTransferCli);		
		
		TextView vOrder = (TextView) findViewById(R.id.order);
		vOrder.setText(getString(R.string.ForOrderColonSpace) + order);
		
		// One Send instance serves both buttons.
		View.OnClickListener onClick = new Send();		
		vSend.setOnClickListener(onClick);
		vSend2.setOnClickListener(onClick);
	}		
	
	private class Send implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MoneyTransferCliActivity activity = MoneyTransferCliActivity.this;
			
			EditText vData = activity.vData;
			// orderId is checked again because onDestroy sets it to null.
			if (vData == null || TextUtils.isEmpty(orderId))
				return;
						
			String summStr = vData.getText().toString().trim();
			boolean valid = false;
			// A sum is valid only if Double.valueOf parses it. "12.5" passes, while "12,5" throws
			// and is rejected. The trimmed text is sent as typed, not the parsed value.
			if (summStr.length() > 0){
				try {
					Double.valueOf(summStr);
					valid = true;
				} catch (Throwable th) {
					
				}
			}
			if (!valid){
				XToast.show(activity, R.string.SpecifySumm, false);				
				return;
			}			
			
			// No progress indicator is shown here. The form stays disabled until TaskCompleted.
			setEnabled(false);
			
			Helper helper = new Helper();
			helper.MoneyTransferCli(orderId, summStr);
		}
	}
	
	private class Helper extends ToastUpdateDriverHelper {
		public Helper() {
			super(MoneyTransferCliActivity.this);
			registerHelper(this);			
		}
		
		protected void TaskCompleted(String response, EventArgs args) {
			MoneyTransferCliActivity activity = MoneyTransferCliActivity.this;
			
			if (activity.isDestroyed)
				return;
			
			activity.unregisterHelper(this);
			
			super.TaskCompleted(response, args);
			
			activity.setEnabled(true);
			
			// On failure the typed sum is kept so the user can retry.
			if (args.Success && response != null && activity.vData != null){
				activity.vData.setText("");
			}
		}
	}

}
