/*
 * Shows one administration announcement. The caller passes a KeyValueResponse under "item" whose k
 * is used as the message id and whose v is used as the title. The full text is then fetched with
 * GetAdmMessageEx. A reply with non-blank v fills the text and date views, turns web URLs into
 * links and sets RESULT_OK, which the list screen uses to reload. A failed, null or blank reply
 * goes to showError.
 */
package com.priravik.driver.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.KeyValueResponse;

public class AdmMessageActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tryToSetContentView(R.layout.adm);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		if (setContentViewSuccess) {
			String message_id, title;
			KeyValueResponse message = getIntent().getParcelableExtra("item");
			// With no item or an empty v, the title falls back to the generic announcement text;
			// with no item or no id, the id falls back to "". The request still goes out with that id.
			if (message == null || TextUtils.isEmpty(message.v)) {
				message_id = (message == null || message.k == null) ? "" : message.k;
				message = new KeyValueResponse();
				message.k = message_id;
				message.v = getString(R.string.Announcement);
			} 
			// After the fallback above, message is never null here, and its v is either the passed
			// title or the announcement text.
			title = message.v;
			
			message_id = message.k;
			
			setActionBarTitleRaw(title);
			
			final TextView text = (TextView) findViewById(R.id.text);
			final TextView date = (TextView) findViewById(R.id.date);
			
			DriverApplication.setNormalTypeface(true, text, date);
			setProgressVisibility(true);
			
			DriverHelper<KeyValueResponse> helper = new DriverHelper<KeyValueResponse>(this, KeyValueResponse.class) {
				@Override
				protected void TaskCompleted(KeyValueResponse result, EventArgs e) {

					if (!isDestroyed) {
						unregisterHelper(this);
						setProgressVisibility(false);
						
						if (e.Success && result != null) {
							String message = result.v;
							// The trim check treats a message made only of spaces as missing, so
							// it falls through to showError like a failed request.
							if (!TextUtils.isEmpty(message) && message.trim().length() > 0) {
								// RESULT_OK is set only once real text has arrived, so merely
								// opening a message that fails to load does not make the list
								// reload.
								setResult(Activity.RESULT_OK);
								text.setText(message);
								date.setText(result.d);
								// A linkify failure is ignored, and the text stays on screen
								// without links.
								try {
									Linkify.addLinks(text, Linkify.WEB_URLS);
								} catch(Throwable th) {
									
								}
								return;
							}
						}
						showError(e);
					}					
				}
			};
			// Registered before the request starts, and unregistered in TaskCompleted unless the
			// activity is already destroyed.
			registerHelper(helper);
			helper.GetAdmMessageEx(message_id);
		}		
	}
}
