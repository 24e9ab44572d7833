/*
 * Lists the shift tariffs fetched from the server and lets the driver buy one after confirming.
 * onCreate builds the list and its click handler only if the layout inflated, and onPostCreate
 * then requests the tariffs with GetSmenaTariffs and fills the adapter. Tapping a row shows a
 * non-cancelable dialog with the tariff's name, price and currency symbol, and confirming sends
 * BuySmena with the row's key. Each request helper registers itself with the activity on creation
 * and unregisters when its reply arrives, unless the activity is already destroyed.
 */
package com.priravik.driver.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.SimpleDialogBuilder;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.data.ToastDriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.adapters.ShiftsAdapter;

public class ShiftPurchaseActivity extends BaseActivity {
	/**
	 * Created in onCreate, filled by the tariff reply and nulled in onDestroy, so the reply
	 * handler must check it for null.
	 */
	private ShiftsAdapter<BaseActivity> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tryToSetContentView(R.layout.actionbar_list);
		// If the layout failed, no list or click handler is set up, and onPostCreate checks the
		// same flag so no request is sent either.
		if (setContentViewSuccess) {
			mAdapter = new ShiftsAdapter<BaseActivity>(this);

			ListView lv = (ListView) findViewById(R.id.listview);
			lv.setAdapter(mAdapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					KeyValueResponse item = (KeyValueResponse) parent.getItemAtPosition(position);
					// Any dialog already on screen is hidden first so the confirmation is the only
					// service dialog.
					hideCurrentDialog();
					try {
						// A null currency symbol is passed as an empty string so the formatted
						// message never gets a null argument.
						String message = getString(R.string.BuyShiftForPriceTextFmt,
								item.v, item.price, ApplicationContext.currencySymbol == null ? "" : ApplicationContext.currencySymbol);
						// The dialog gets two listeners: BuyShiftClick bound to the tapped tariff,
						// and ContinueShowingDialogsClick.
						SimpleDialogBuilder builder = new SimpleDialogBuilder(ShiftPurchaseActivity.this, getString(R.string.Shift), message,
								new BuyShiftClick(item), new ContinueShowingDialogsClick());
						// Not cancelable, so the dialog only closes through one of its buttons and
						// a listener always runs.
						builder.setCancelable(false);
						mServiceDialog = builder.tryToShow();
						// A null result means the dialog was not shown, so the dialog queue is
						// resumed here because no button will ever resume it.
						if (mServiceDialog == null) {
							continueShowingDialogs();
						}
					} catch (SimpleDialogBuilder.Dead e) {
					}
				}
			});
		}
	}

	/**
	 * Keeps the tapped tariff so the purchase request can send its key k.
	 */
	private class BuyShiftClick implements DialogInterface.OnClickListener {
		private final KeyValueResponse item;

		public BuyShiftClick(KeyValueResponse item) {
			this.item = item;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			// The instance initializer registers the helper as soon as it is built, before
			// BuySmena sends the request; TaskCompleted unregisters it.
			new ToastDriverHelper(ShiftPurchaseActivity.this) {{
				registerHelper(this);
			}

				@Override
				protected void TaskCompleted(String response, EventArgs args) {
					// After the activity is destroyed, the reply is dropped without unregistering
					// and without calling the base handler.
					if (!isDestroyed) {
						unregisterHelper(this);
						super.TaskCompleted(response, args);
					}
				}
			}.BuySmena(item.k);
			// Resumes the dialog queue right after sending the request, without waiting for the
			// purchase reply.
			continueShowingDialogs();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the adapter makes a late tariff reply skip the list update.
		mAdapter = null;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (setContentViewSuccess) {
			setActionBarTitle(R.string.BuyShifts);
			// The spinner stays on until the reply arrives and is hidden on success and on failure
			// alike.
			setProgressVisibility(true);
			new DriverHelper<KeyValueResponse[]>(ShiftPurchaseActivity.this, KeyValueResponse[].class) {
				{
					registerHelper(this);
				}

				@Override
				protected void TaskCompleted(KeyValueResponse[] response, EventArgs args) {
					if (!isDestroyed) {
						unregisterHelper(this);
						setProgressVisibility(false);
						// Only a successful, non-null array replaces the list contents; any other
						// outcome goes to showError with the same args.
						if (args.Success && response != null) {
							if (mAdapter != null) {
								mAdapter.updateData(response, true);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							showError(args);
						}
					}
				}
			}.GetSmenaTariffs();
		}
	}
}
