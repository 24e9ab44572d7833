/*
 * Base for screens with a text field and two alternative send buttons, only one of which is shown
 * depending on screen shape. onPostCreate looks up the field and buttons once the layout was set,
 * stores them in the fields and routes the keyboard send action and the Enter key to clickSend.
 * clickSend presses whichever button is present and enabled, preferring vSend.
 * onConfigurationChanged re-picks the visible button and the field's focus target, setEnabled
 * toggles all three views together, and onDestroy drops the references.
 */
package com.priravik.driver.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;

public abstract class BaseSendActivity extends BaseActivity {

	protected EditText vData;
	protected Button vSend;
	protected Button vSend2;

	/**
	 * Tries vSend first and falls back to vSend2 only when vSend is null or disabled, so a
	 * disabled visible button cannot send; if neither qualifies, nothing happens.
	 */
	protected void clickSend() {
		final Button send = vSend;
		if (send != null && send.isEnabled())
			send.performClick();
		else {
			final Button send2 = vSend2;
			if (send2 != null && send2.isEnabled()) {
				send2.performClick();
			}
		}
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Button send = this.vSend;
		Button send2 = this.vSend2;
		EditText data = this.vData;
		
		// Wide but not high screens show send2 and hide send; every other shape shows send. The
		// null checks cover calls before onPostCreate stored the views or after onDestroy cleared
		// them.
		if (isWideScreen() && !isHighScreen()) {
			if (send != null)
            	send.setVisibility(View.GONE);
            if (send2 != null)
            	send2.setVisibility(View.VISIBLE);
            if (data != null) {
            	// Right and forward focus from the text field follow the visible button, so
            	// keyboard or D-pad navigation never lands on the hidden one.
            	data.setNextFocusRightId(R.id.send2);
            	// setNextFocusForwardId only exists from API 11, hence the version guard.
            	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            		data.setNextFocusForwardId(R.id.send2);
            }
		}
		else {
			if (send != null)
            	send.setVisibility(View.VISIBLE);
            if (send2 != null)
            	send2.setVisibility(View.GONE);                    
            if (data != null) {
            	data.setNextFocusRightId(R.id.send);
            	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            		data.setNextFocusForwardId(R.id.send);			                    
            }
		}
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        
        this.vData = null;
        this.vSend = null;
		this.vSend2 = null;
    }

	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
		// The calls below dereference all three views without null checks, so the layout must
		// contain R.id.data, R.id.send and R.id.send2.
		if (setContentViewSuccess) {
			final EditText data = (EditText) findViewById(R.id.data);
			final Button send = (Button) findViewById(R.id.send);
			final Button send2 = (Button) findViewById(R.id.send2);
			this.vData = data;
			this.vSend = send;
			this.vSend2 = send2;
			
			DriverApplication.setNormalTypeface(true, data);
			DriverApplication.setBoldTypeface(send, send2);
			
			data.setOnEditorActionListener(new TextView.OnEditorActionListener() {					
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean result = false; 
					// Only the send action is consumed; any other IME action returns false and
					// keeps its default handling.
					if (actionId == EditorInfo.IME_ACTION_SEND) {
						clickSend();
						result = true;
					}
					return result;
				}
			});
			data.setOnKeyListener(new View.OnKeyListener() {					
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean result = false;
					// KEYCODE_NUMPAD_ENTER was added in API 11, so it is only compared on those
					// versions.
					if (keyCode == KeyEvent.KEYCODE_ENTER 
							|| (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
						// Both the down and up events of Enter are consumed so the field never
						// handles the key itself, but sending happens only on ACTION_DOWN, giving
						// one send per key press.
						result = true;
						if (event.getAction() == KeyEvent.ACTION_DOWN) {							
							clickSend();
						}				
					}
					return result;
				}
			});
			
			// Only the wide, low layout is adjusted here; otherwise the visibility and focus
			// targets stay as the layout defines them.
			if (isWideScreen() && !isHighScreen()) {
				send.setVisibility(View.GONE);
				send2.setVisibility(View.VISIBLE);
				data.setNextFocusRightId(R.id.send2);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					data.setNextFocusForwardId(R.id.send2);
			}
		}
    }

	/**
	 * Null-tolerant, so it can be called before the views are looked up or after destroy.
	 */
	protected void setEnabled(final boolean enable) {
		final EditText data = this.vData;
		if (data != null)
			data.setEnabled(enable);
		final Button Send = this.vSend;
		if (Send != null)
			Send.setEnabled(enable);
		final Button Send2 = this.vSend2;
		if (Send2 != null)
			Send2.setEnabled(enable);
	}
}
