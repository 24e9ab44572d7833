/*
 * Lets the driver see and change the extra charges of the current order: waiting, length and
 * luggage, where the order type decides whether waiting or length is shown. onCreate wires the
 * inputs and both update buttons and leaves them disabled. onPostCreate then calls refresh, whose
 * server reply fills the fields and enables them again. Either update button reads the numbers,
 * locks the form and, after a short delay, sends them through the inner Helper. When Helper
 * completes, it waits again and calls refresh to reload the stored values.
 */
package com.priravik.driver.ui.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.data.ToastUpdateDriverHelper;
import com.priravik.driver.util.XHandler;

public class EditAddPricesActivity extends BaseActivity {

	/**
	 * Held as fields so the update listener, the refresh callback and onConfigurationChanged can
	 * reach them; onDestroy sets them to null, which is why those readers check for null.
	 */
	private EditText vWait, vLength, vLuggage;
	/**
	 * Gets focus after the first load: vLength for order type "1", vWait otherwise.
	 */
	private EditText firstField;
	/**
	 * Two update buttons share one listener; only one is visible at a time, vUpdate2 on screens
	 * that are wide but not high.
	 */
	private Button vUpdate, vUpdate2;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Button update1 = vUpdate, update2 = vUpdate2;
		// Repeats the choice made at the end of onCreate, so a configuration change such as
		// rotation switches which update button is shown.
		if (isWideScreen() && !isHighScreen()) {
			if (update1 != null) update1.setVisibility(View.GONE);
			if (update2 != null) update2.setVisibility(View.VISIBLE);
		} else {
			if (update1 != null) update1.setVisibility(View.VISIBLE);
			if (update2 != null) update2.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tryToSetContentView(R.layout.editaddprices);
 		// Without a layout the views do not exist, so nothing is bound; onPostCreate checks the
 		// same flag and skips the load.
 		if (!setContentViewSuccess) {
 			return;
 		}
 		String currentOrderType = ApplicationContext.currentOrderType;
		TextView labelWait = (TextView)findViewById(R.id.LabelWait),
				 labelLength = (TextView)findViewById(R.id.LabelLength), 
				 labelLuggage = (TextView)findViewById(R.id.LabelLuggage);
		EditText vWait = (EditText)findViewById(R.id.wait),
				 vLength = (EditText)findViewById(R.id.length),
				 vLuggage = (EditText)findViewById(R.id.luggage);
		Button vUpdate = (Button)findViewById(R.id.update),
			   vUpdate2 = (Button)findViewById(R.id.update2);
		this.vWait = vWait;			   
		this.vLength = vLength;
		this.vLuggage = vLuggage;
		this.vUpdate = vUpdate;
		this.vUpdate2 = vUpdate2;
		
		EditText[] fields;
		EditText prev;
		// Order type "1" edits length and luggage, any other type edits wait and luggage; the
		// unused field is hidden but stays non-null, so the update listener still parses it and
		// sends its loaded value, blank becoming 0.
		if ("1".equals(currentOrderType)) {
			fields = new EditText[] { vLength, vLuggage };
			firstField = vLength;
			labelWait.setVisibility(View.GONE);
			vWait.setVisibility(View.GONE);
		} else {
			fields = new EditText[] { vWait, vLuggage };
			firstField = vWait;
			labelLength.setVisibility(View.GONE);
			vLength.setVisibility(View.GONE);
		}

		// Keeps the keyboard from switching to its full-screen extracted editor in landscape; the
		// no-fullscreen flag is only added from Honeycomb on.
		int afterTextFlag = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			afterTextFlag |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
		}
		int navigateNext = afterTextFlag | EditorInfo.IME_ACTION_NEXT;
		int send = afterTextFlag | EditorInfo.IME_ACTION_SEND;
		String nextCaps = getString(R.string.NextCaps),
			   sendCaps = getString(R.string.SendCaps);

		// With exactly two fields, the first links forward to the second with a Next action, and
		// the second links back to the first and gets a Send action that triggers the update.
		for (int i = 0, lastFieldIndex = fields.length - 1; i <= lastFieldIndex; i++) {
			final EditText field = fields[i];
			if (i > 0) {
				prev = fields[i-1];
				int prevId = prev.getId();
				field.setNextFocusLeftId(prevId);
				field.setNextFocusUpId(prevId);
			}
			if (i < lastFieldIndex) {
				final EditText nextField = fields[i+1];
				int nextId = nextField.getId();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					field.setNextFocusForwardId(nextId);
				}
				field.setImeOptions(navigateNext);
				field.setImeActionLabel(nextCaps, EditorInfo.IME_ACTION_NEXT);
				field.setNextFocusRightId(nextId);
				field.setNextFocusDownId(nextId);
				// Enter is consumed on both key down and key up, so default handling never runs,
				// but focus moves only on down, giving one step per press.
				field.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean alreadyHandled = false;
						if (keyCode == KeyEvent.KEYCODE_ENTER || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								nextField.setSelection(nextField.length());
								nextField.requestFocus();
							}
							alreadyHandled = true;	
						}		
						return alreadyHandled;
					}
				});
				field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean alreadyHandled = false;
						// While a load runs the fields are disabled, so the action is left
						// unhandled instead of moving focus.
						if (actionId == EditorInfo.IME_ACTION_NEXT && field.isEnabled() && nextField.isEnabled()) {
							nextField.setSelection(nextField.length());
							nextField.requestFocus();
							alreadyHandled = true;
						}
						return alreadyHandled;
					}
				});
			} else {
				field.setImeOptions(send);
				field.setImeActionLabel(sendCaps, EditorInfo.IME_ACTION_SEND);
				// Enter in the last field submits like the button; vUpdate here is the onCreate
				// local captured by the listener, not the field that onDestroy clears.
				field.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean alreadyHandled = false;
						if (keyCode == KeyEvent.KEYCODE_ENTER || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								if (vUpdate != null && vUpdate.isEnabled()) {
									vUpdate.performClick();
								}								
							}
							alreadyHandled = true;
						}		
						return alreadyHandled;
					}
				});
				field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean alreadyHandled = false;
						// Returns false while the button is disabled, such as during a load or a
						// pending update, so the keyboard handles the action itself.
						if (actionId == EditorInfo.IME_ACTION_SEND && field.isEnabled()) {
							if (vUpdate != null && vUpdate.isEnabled()) {
								vUpdate.performClick();
								alreadyHandled = true;
							}
						}
						return alreadyHandled;
					}
				});
			}
		}
		
		// Everything starts disabled; the TaskCompleted of refresh enables the inputs again on
		// success or failure, and the update buttons only after a successful load.
		vWait.setEnabled(false);
		vLength.setEnabled(false);
		vLuggage.setEnabled(false);
		vUpdate.setEnabled(false);
		vUpdate2.setEnabled(false);
		
		View.OnClickListener onUpdate = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each value defaults to 0; Integer.valueOf throws on empty or non-numeric text,
				// the exception is swallowed and 0 stays, so " 15 " sends 15 while "" or "abc"
				// sends 0.
				int setWait = 0, setLength = 0, setLuggage = 0;
				
				EditText vWait = EditAddPricesActivity.this.vWait;
				if (vWait != null) {
					// Disabling the inputs and both buttons blocks a second submit; only the
					// refresh that follows the update enables them again.
					vWait.setEnabled(false);
					try {
						setWait = Integer.valueOf(vWait.getText().toString().trim());
					} catch (Throwable e) {}
				}
				
				EditText vLength = EditAddPricesActivity.this.vLength;
				if (vLength != null) {
					vLength.setEnabled(false);
					try {
						setLength = Integer.valueOf(vLength.getText().toString().trim());
					} catch (Throwable e) {}					
				}
				
				EditText vLuggage = EditAddPricesActivity.this.vLuggage;
				if (vLuggage != null) {
					vLuggage.setEnabled(false);
					try {
						setLuggage = Integer.valueOf(vLuggage.getText().toString().trim());
					} catch (Throwable e) {}					
				}
				
				Button update = vUpdate, update2 = vUpdate2;
				if (update != null) {
					update.setEnabled(false);
				}
				if (update2 != null) {
					update2.setEnabled(false);
				}
				setProgressVisibility(true);

				final int setWait1 = setWait, setLength1 = setLength, setLuggage1 = setLuggage;
				// The request goes out 500 ms later; Helper registers itself with the activity in
				// its constructor.
				XHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Helper helper = new Helper();
						helper.SetAddPrices(ApplicationContext.currentOrderId, setWait1, setLength1, setLuggage1);
					}
				}, 500);				
			}
		};	
		vUpdate.setOnClickListener(onUpdate);
		vUpdate2.setOnClickListener(onUpdate);
		
		TextView[] normals = { labelWait, labelLength, labelLuggage, vWait, vLength, vLuggage };
		DriverApplication.setNormalTypeface(true, normals);
		TextView[] boldTextViews = { vUpdate };
		DriverApplication.setBoldTypeface(boldTextViews);	
		TextView[] bold2 = { vUpdate2 };
		DriverApplication.setBoldTypeface(bold2);
		// Wide but not high screens show vUpdate2 instead of vUpdate.
		if (isWideScreen() && !isHighScreen()) {
			vUpdate.setVisibility(View.GONE);
			vUpdate2.setVisibility(View.VISIBLE);
		}		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Late callbacks read these fields, so after destruction they find null instead of dead
		// views.
		vWait = vLength = vLuggage = firstField = null;
		vUpdate = vUpdate2 = null;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (setContentViewSuccess) {
			setActionBarTitle(R.string.AddPrices);
			// true makes the first load also focus the first field and ask for the keyboard.
			refresh(true);
		}
	}
	
	/**
	 * Shows both "" and "0" as a blank field and puts the cursor after the text.
	 */
	private static void setValue(EditText et, String value) {
		if (TextUtils.isEmpty(value) || value.equals("0")) {
			value = "";
		}
		et.setText(value);
		et.setSelection(et.length());
	}
	
	private void refresh(final boolean focusAndKeyboard) {	
		setProgressVisibility(true);
		
		DriverHelper<String[]> p = new DriverHelper<String[]>(this, String[].class) {
			@Override
			protected void TaskCompleted(String[] data, EventArgs e) {
				EditAddPricesActivity self = EditAddPricesActivity.this;
				// A reply arriving after destruction is ignored without touching any view.
				if (self.isDestroyed) {
					return;
				}
				self.unregisterHelper(this);
				
				self.setProgressVisibility(false);
				
				EditText vWait = self.vWait, vLuggage = self.vLuggage, vLength = self.vLength;
		 		
		 		// Fewer than three entries counts as a failure: the error is shown and all three
		 		// fields are blanked.
		 		if (!e.Success || data == null || data.length < 3) {
		 			showError(e);
		 			if (vWait != null) vWait.setText("");
		 			if (vLuggage != null) vLuggage.setText("");
		 			if (vLength != null) vLength.setText("");
		 		} else {
		 			// The reply order is wait, luggage, length, which differs from the order of
		 			// the fields on screen.
		 			if (vWait != null) setValue(vWait, data[0]);
		 			if (vLuggage != null) setValue(vLuggage, data[1]);
		 			if (vLength != null) setValue(vLength, data[2]);
		 		}
		        
		 		// Inputs are re-enabled on success and on failure; the update buttons only after a
		 		// successful load, so unknown values are never sent back.
		 		if (vWait != null) vWait.setEnabled(true);
		 		if (vLength != null) vLength.setEnabled(true);
		 		if (vLuggage != null) vLuggage.setEnabled(true);
		 		
		 		Button update = self.vUpdate, update2 = self.vUpdate2;
		 		boolean loaded = e.Success && data != null && data.length >= 3;
		 		if (update != null) update.setEnabled(loaded);
		 		if (update2 != null) update2.setEnabled(loaded);
		 		
		 		if (focusAndKeyboard) {
		 			final EditText f_vWait = vWait, f_vLuggage = vLuggage, f_vLength = vLength;
		 			final EditAddPricesActivity as = EditAddPricesActivity.this;
			 		// Posted so it runs after this callback has enabled the fields; the keyboard
			 		// is then requested for each of the three inputs in turn, including the hidden
			 		// one.
			 		XHandler.post(new Runnable() {
			 			@Override
			 			public void run() {
			 				EditText firstField = as.firstField;
			 				if (firstField != null) {
			 					firstField.requestFocus();
			 				}
			 				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			 				if (imm != null) {
			 					EditText vWait = f_vWait, vLuggage = f_vLuggage, vLength = f_vLength;
			 					if (vLuggage != null) {
			 						imm.showSoftInput(vLuggage, InputMethodManager.SHOW_IMPLICIT);
			 					}
			 					if (vLength != null) {
			 						imm.showSoftInput(vLength, InputMethodManager.SHOW_IMPLICIT);
			 					}
			 					if (vWait != null) {
			 						imm.showSoftInput(vWait, InputMethodManager.SHOW_IMPLICIT);
			 					}
			 				}
			 			}
			 		});
		 		} 				
			}
		};
		
		// Lets the activity track the pending request; TaskCompleted unregisters it.
		registerHelper(p);
        p.GetAddPrices(ApplicationContext.currentOrderId);		
	}
	
	/**
	 * Created once per update click; it registers itself on creation and unregisters on
	 * completion.
	 */
	private class Helper extends ToastUpdateDriverHelper {
		public Helper() {
			super(EditAddPricesActivity.this);
			EditAddPricesActivity.this.registerHelper(this);
		}

		@Override
		protected void TaskCompleted(String data, EventArgs e) {
			EditAddPricesActivity self = EditAddPricesActivity.this;
			if (self.isDestroyed) {
				return;
			}
			self.unregisterHelper(this);
			// After the base class handles the result, the values are reloaded 500 ms later
			// without refocusing; this runs on success and failure alike, and that reload
			// re-enables the inputs and, if it succeeds, the buttons.
			super.TaskCompleted(data, e);
			XHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refresh(false);
				}				
			}, 500);						
		}
	}
	
}
