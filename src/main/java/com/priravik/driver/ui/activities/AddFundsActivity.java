/*
 * Lets the user enter a sum, pick a saved payment method and ask the server to add funds.
 * onPostCreate loads the account's payment entries, shows any entry keyed "url" as a link that
 * opens WebViewActivity, and puts the rest into CardsAdapter. A button click sends the sum, the
 * selected payment and the current guid through DriverHelper.AddFunds. A successful reply either
 * opens a payment page in WebViewActivity for a result or shows the message and finishes with
 * RESULT_OK. When that page returns result code 107, the screen also finishes with RESULT_OK.
 */
package com.priravik.driver.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.adapters.CardsAdapter;
import com.priravik.driver.ui.utils.XToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddFundsActivity extends BaseActivity {
	
	// Variables
	private TextView vLabel;
	private EditText vSum;
	private Button vAddFunds;
	private ListView vCardsListView;
	private TextView vHyperLink;
	
	/**
	 * Created in onPostCreate. The click handler reads the selected payment from it, so clicks
	 * depend on that setup having run.
	 */
	private CardsAdapter<AddFundsActivity> mAdapter;
	
	private class Listener implements View.OnClickListener {
		@Override
		public void onClick(final View view) {
			// vSum is nulled in onDestroy, so a click arriving after destruction sends nothing.
			if (vSum != null) {
				final String strSum = vSum.getText().toString();
				if (TextUtils.isEmpty(strSum)) {
					XToast.show(AddFundsActivity.this, R.string.SpecifySumm, false);
				} else {
					setProgressVisibility(true);
					
					new DriverHelper<KeyValueResponse>(AddFundsActivity.this, KeyValueResponse.class) {
						@Override
						protected void TaskCompleted(KeyValueResponse result, EventArgs e) {
							setProgressVisibility(false);
							
							// An s of "1" marks an accepted request. Any other s leaves the screen
							// open and shows v as the message.
							if (e.Success && result != null) {
								if (!TextUtils.isEmpty(result.s) &&
									"1".equals(result.s))
								{
									// The guid changes only after an accepted request. A retry
									// after a failure or rejection sends the same id again, while
									// the next request after a success gets a fresh one.
									guid = generateGuid();
									// A non-empty d is taken as a page URL to finish the payment
									// in the web view. An empty d means the request is already
									// complete.
									if (!TextUtils.isEmpty(result.d)) { // Start activity
										try {
											Intent intent = new Intent(AddFundsActivity.this, WebViewActivity.class);
											intent.putExtra("web_url", result.d);
											startActivityForResult(intent, RequestCodeWebAddFunds);
										} catch(OutOfMemoryError memoryError) {
											XToast.show(AddFundsActivity.this, ApplicationContext.notEnoughMemory, false);
										} catch(Throwable th) {
											XToast.show(AddFundsActivity.this, R.string.ErrorTryAgain, false);
										}
									} else { // Show message
										XToast.show(AddFundsActivity.this, result.v, false);
										setResult(Activity.RESULT_OK);
										finish();
									}
								} else {
									XToast.show(AddFundsActivity.this, result.v, false);
								}
							} else {
								showError(e);
							}
						}
					}.AddFunds(strSum, mAdapter.getSelectedPayment(), guid);
				}
			}
		}
	}
	
	// Variables
	private String guid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tryToSetContentView(R.layout.add_funds);
		// Generate guid
		guid = generateGuid();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clear
		guid = null;
		vLabel = null;
		vSum = null;
		vAddFunds = null;
		vCardsListView = null;
		vHyperLink = null;
		mAdapter = null;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		if (setContentViewSuccess) {
			// Set action bar title
			setActionBarTitle(R.string.AddFunds);
			// Init views
			vLabel = (TextView)findViewById(R.id.selectBindingLabel);
			vSum = (EditText)findViewById(R.id.sum);

			vAddFunds = (Button)findViewById(R.id.buttonAddFunds);
			vAddFunds.setOnClickListener(new Listener());
			
			vCardsListView = (ListView)findViewById(R.id.bindings);
			vCardsListView.setAdapter(mAdapter = new CardsAdapter<AddFundsActivity>(this));
			
			DriverApplication.setNormalTypeface(vLabel, vSum);
			
			// The instance initializer registers the helper before GetAccountPayments runs, and
			// TaskCompleted unregisters it.
			new DriverHelper<KeyValueResponse[]>(this, KeyValueResponse[].class) {
				{ registerHelper(this); }
				
				@Override
				protected void TaskCompleted(KeyValueResponse[] result, EventArgs e) {
					if (!isDestroyed) {
						unregisterHelper(this);
						if (e.Success && result != null) {
							
							List<KeyValueResponse> list = new ArrayList<KeyValueResponse>();
							
							for (KeyValueResponse item : result) {
								// The key match ignores case, so "URL" or "Url" also become the
								// link. Its v is the link text and d is the page opened. If
								// several such entries arrive, each one overwrites the same view's
								// text and listener, so the last one wins.
								if (!TextUtils.isEmpty(item.k) &&
									"url".equals(item.k.toLowerCase()))
								{
									vHyperLink = (TextView)findViewById(R.id.hyperlink);
									vHyperLink.setText(Html.fromHtml(String.format("<a href=http://>%1s</a>", item.v)));
									vHyperLink.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(AddFundsActivity.this, WebViewActivity.class);
											intent.putExtra("web_url", item.d);
											tryToStartActivity(intent);
										}
									});
									vHyperLink.setVisibility(View.VISIBLE);
								} else {
									list.add(item);
								}
							}
							
							int size = list.size();
							// When every entry was a link, updateData is skipped and the adapter
							// keeps its earlier rows, but it is still notified.
							if (size > 0) {
								KeyValueResponse[] payments = new KeyValueResponse[size];
								list.toArray(payments);
								mAdapter.updateData(payments, true);
							}
							
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}.GetAccountPayments();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case RequestCodeWebAddFunds: {
				// Only result code 107 from the web page counts as success. Any other code,
				// including a cancel, leaves this screen open for another try.
				if (resultCode == RequestResultAddCardsSuccess) {
					setResult(Activity.RESULT_OK);
					finish();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private static final int RequestCodeWebAddFunds = 207;
	
	private static final int RequestResultAddCardsSuccess = 107;
	private String generateGuid() {
		return java.util.UUID.randomUUID().toString();
	}
}
