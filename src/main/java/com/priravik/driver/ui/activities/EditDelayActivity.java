/*
 * Lets the driver enter a delay for the current order, prefilled with 5, and send it with the Send
 * key, Enter or the extend button. The views are looked up and wired in onPostCreate, and only
 * when the layout was set. The Send key and Enter route through the button's click handler. That
 * handler checks the order id and the input, locks the button, shows progress and sends the
 * trimmed text through the inner Helper, whose completion closes the screen.
 */
package com.priravik.driver.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.data.ToastUpdateDriverHelper;
import com.priravik.driver.ui.utils.XToast;

public class EditDelayActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tryToSetContentView(R.layout.editdelay);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		 
		if (setContentViewSuccess) {
			setActionBarTitle(R.string.ArrivalTime);
			TextView labelTime = (TextView)findViewById(R.id.LabelDelay);
			EditText delay = (EditText)findViewById(R.id.delay);
			delay.setText("5");
			delay.requestFocus();
			delay.setSelection(delay.length());
			Button extend = (Button)findViewById(R.id.extend);
 			TextView[] norm = new TextView[] { labelTime, delay };
 		 	TextView[] bold = new TextView[] { extend };
 			DriverApplication.setNormalTypeface(true, norm);
 			DriverApplication.setBoldTypeface(bold);
			
 			// Send is consumed even while the button is disabled, so a second Send during a
 			// pending request does nothing.
 			delay.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean alreadyHandled = false;
					if (actionId == EditorInfo.IME_ACTION_SEND) {
						if (extend.isEnabled())
							extend.performClick();
						alreadyHandled = true;
					}
					return alreadyHandled;		
				}
 			});
 			
 			// Enter is consumed on down and up, clicking only on down, so one press sends once.
 			delay.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean alreadyHandled = false;
					if (keyCode == KeyEvent.KEYCODE_ENTER || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
						if (event.getAction() == KeyEvent.ACTION_DOWN && extend.isEnabled()) {
							extend.performClick();
						}
						alreadyHandled = true;
					}		
					return alreadyHandled;
				}
 			});
 					
			extend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditDelayActivity self = EditDelayActivity.this;
					
					String orderId = ApplicationContext.currentOrderId;
					// An empty or "0" order id is reported as a canceled order and nothing is
					// sent.
					if (TextUtils.isEmpty(orderId) || "0".equals(orderId)) {
						XToast.show(self, R.string.ThisOrderIsAlreadyCanceled, false);
						return;
					}
					
					EditText ed_delay = delay;
					String delayStr = ed_delay.getText().toString().trim();
					// Only empty input is rejected; the trimmed text is passed on as typed, with
					// no check that it is a number.
					if (delayStr.length() <= 0) {
						ed_delay.requestFocus();
						ed_delay.setSelection(ed_delay.length());							
						XToast.show(self, R.string.SpecifyTime, false);
						return;
					}

					// Nothing in this class enables the button again, since completion closes the
					// activity.
					extend.setEnabled(false);
					self.setProgressVisibility(true);

					new Helper().AddDelay(orderId, delayStr);
				}
			});			
		}
	}	
	
	private class Helper extends ToastUpdateDriverHelper {
		public Helper() {
			super(EditDelayActivity.this);	
			EditDelayActivity.this.registerHelper(this);
		}
		
		@Override
		protected void TaskCompleted(String data, EventArgs e) {
			EditDelayActivity self = EditDelayActivity.this;
			if (self.isDestroyed) {
				return;
			}
			self.unregisterHelper(this);
			
			super.TaskCompleted(data, e);
			self.setProgressVisibility(false);
			
			// Closes after any reply, successful or not, once the base class has handled it.
			self.finish();				
		}		
	}
}
