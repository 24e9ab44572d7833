/*
 * Runs a screen for sending money to another driver by callsign. onCreate sets the layout, and
 * onPostCreate wires the listeners only if that succeeded. A click on either inherited send button
 * first checks the callsign and then the sum, locks the form, shows progress and starts a Helper
 * request. Helper.TaskCompleted then unlocks the form and clears both fields.
 */
package com.priravik.driver.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.data.ToastDriverHelper;
import com.priravik.driver.ui.utils.XToast;

public class MoneyTransferActivity extends BaseSendActivity {

	private EditText vCallsign;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tryToSetContentView(R.layout.moneytransfer);
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The click handler reads these fields through the activity, so after destruction it finds
		// null and does nothing.
		vCallsign = null;
		
		vData = null;		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Without a layout the views looked up below do not exist, so no listeners are attached.
		if (!setContentViewSuccess)
			return;

		setActionBarTitle(R.string.MoneyTransfer);		
		
        vCallsign = (EditText) findViewById(R.id.callsign);      
                
        DriverApplication.setNormalTypeface(true, vCallsign);
                
        View.OnClickListener onClick = new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				MoneyTransferActivity activity = MoneyTransferActivity.this;
				
				EditText vCallsign = activity.vCallsign;				
				if (vCallsign != null){
					// The text is trimmed, so a callsign of only spaces counts as empty and is
					// rejected.
					String calsign = vCallsign.getText().toString().trim();				
					if (calsign.length() <= 0){
						vCallsign.requestFocus();
						vCallsign.setSelection(vCallsign.length());
						XToast.show(activity, R.string.SpecifyCallsign, false);
						return;
					}
					EditText vData = activity.vData;
					if (vData != null){
						String summary = vData.getText().toString().trim();						
						// The sum is only checked for being non-empty, not for being a number.
						if (summary.length() > 0){
							// Disabling the inputs and showing progress blocks a second send until
							// TaskCompleted re-enables the form.
							vCallsign.setEnabled(false);
							activity.setEnabled(false);
							activity.setProgressVisibility(true);													
							
							// The Helper constructor registers itself with the activity, so the
							// request is tracked from the start.
							Helper helper = activity.new Helper();
							helper.MoneyTransfer(calsign, summary);
														
							return;
						}
					}
					// This is reached when the sum is empty. Focus moves to the sum field with the
					// cursor at its end.
					vData.requestFocus();
					vData.setSelection(vData.length());											
					XToast.show(activity, R.string.SpecifySumm, false);
				}
			}
		};

		vSend.setOnClickListener(onClick);
		vSend2.setOnClickListener(onClick);
		
		vCallsign.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The keyboard's Next action jumps from the callsign to the sum field. Other
				// actions are left to default handling.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					vData.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		
		vCallsign.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
				boolean handled = false;
				
				if (keyCode == KeyEvent.KEYCODE_TAB || 
					keyCode == KeyEvent.KEYCODE_ENTER ||
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
					// Focus moves only on key-down. Both down and up are reported as handled, so
					// the key-up is also consumed.
					if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){
						vData.requestFocus();
					}
					handled = true;					
				}
				
				return handled;
			}
		});
	}	
	
	/**
	 * Extends the inherited enable/disable so that it also covers the callsign field.
	 */
	@Override
	protected void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (vCallsign != null)
			vCallsign.setEnabled(enabled);		
	}	
	
	private class Helper extends ToastDriverHelper {
		public Helper() {
			super(MoneyTransferActivity.this);
			registerHelper(this);			
		}
		
		protected void TaskCompleted(String response, EventArgs args) {
			
			MoneyTransferActivity activity = MoneyTransferActivity.this;
			
			// If the activity was destroyed while the request ran, no views are touched.
			if (activity.isDestroyed)
				return;
			
			activity.unregisterHelper(this);
			activity.setProgressVisibility(false);
			
			super.TaskCompleted(response, args);
			
			activity.setEnabled(true);
			
			// Both fields are cleared after every completion, whatever the outcome.
			activity.vCallsign.setText("");
			activity.vData.setText("");
		}
	}
	
}
