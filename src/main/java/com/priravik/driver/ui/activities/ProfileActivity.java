/*
 * Shows the driver's profile: three fixed header rows, a list of the remaining rows from one
 * DriverInfo request, and an added app version row. onCreate only sets the layout; onPostCreate
 * binds the views and starts the load. The add-funds button opens AddFundsActivity for a result
 * with code 209. A successful result reloads the profile and asks the driver service for a forced
 * update.
 */
package com.priravik.driver.ui.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.adapters.ProfileAdapter;
import com.priravik.driver.ui.controls.FloatingActionButton;
import com.priravik.driver.ui.utils.XToast;

public class ProfileActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up in onPostCreate, and only when the layout was set.
		tryToSetContentView(R.layout.profile);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		vList = null;
		adapter = null;
		csKey = null;
		csValue = null;
		accountKey = null;
		accountValue = null;
		balanceKey = null;
		balanceValue = null;
		vAddFunds = null;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (setContentViewSuccess) {
			setActionBarTitleRaw(R.string.DriverInfo);
			vList = (ListView) findViewById(R.id.listview);
			adapter = new ProfileAdapter<BaseActivity>(this);
			vList.setAdapter(adapter);
			vList.setScrollbarFadingEnabled(false);
			vList.setItemsCanFocus(false);
			// The progress indicator stays visible until the DriverInfo callback arrives.
			setProgressVisibility(true);
			
			csKey = (TextView) findViewById(R.id.csKey);
			csValue = (TextView) findViewById(R.id.csValue);
			accountKey = (TextView) findViewById(R.id.accountKey);
			accountValue = (TextView) findViewById(R.id.accountValue);
			balanceKey = (TextView) findViewById(R.id.balanceKey);
			balanceValue = (TextView) findViewById(R.id.balanceValue);
			
			vAddFunds = (FloatingActionButton) findViewById(R.id.fab_addfunds);
			vAddFunds.setOnClickListener(new AddFundsListener());
			
			DriverApplication.setNormalTypeface(new TextView[] {
				csKey, csValue, accountKey, accountValue, balanceKey, balanceValue
			});
			
			loadDriverInfo();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 209 matches the request code used in AddFundsListener; other codes go straight to super.
		case 209:
			if (resultCode == RESULT_OK) {
				loadDriverInfo();
				IDriverService service = getDriverService();
				if (service != null) {
					service.forceUpdate();
				}
			}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	private ListView vList;
	private ProfileAdapter<BaseActivity> adapter;
	private TextView csKey, csValue, accountKey, accountValue, balanceKey, balanceValue;
	private FloatingActionButton vAddFunds;
	
	private void loadDriverInfo() {
		new DriverHelper<KeyValueResponse[]>(this, KeyValueResponse[].class) {
			
			{
				// The helper registers itself in its initializer, so it is tracked before
				// DriverInfo is sent.
				registerHelper(this);
			}
			
			@Override
			protected void TaskCompleted(KeyValueResponse[] response, EventArgs e) {
				// The adapter is nulled in onDestroy, so a late response does nothing.
				if (!isDestroyed && adapter != null) {
					unregisterHelper(this);
					setProgressVisibility(false);
					// At least three items are needed for the header rows. A shorter array goes to
					// showError even when the call succeeded.
					if (e.Success && response != null && response.length > 2) {
						if (adapter.getCount() > 0) {
							// The list is cleared so that a reload after adding funds does not
							// duplicate rows.
							adapter.data.clear();
						}
						KeyValueResponse item = response[0];
						if (item != null && csKey != null && csValue != null) {
							csKey.setText(item.k);
							csValue.setText(item.v);
						}
						
						item = response[1];
						if (item != null && accountKey != null && accountValue != null) {
							accountKey.setText(item.k);
							accountValue.setText(item.v);
							
							// A "1" in the account item's s field shows the add-funds button;
							// nothing here hides it again.
							if ("1".equals(item.s)) {
								vAddFunds.setVisibility(View.VISIBLE);
							}
						}
						
						item = response[2];
						if (item != null && balanceKey != null && balanceValue != null) {
							balanceKey.setText(item.k);
							balanceValue.setText(item.v);
						}
						
						// Items from index 3 on are appended unchanged. For example, a response of
						// 5 items gives list rows for indexes 3 and 4, and then the version row.
						for (int i = 3; i < response.length; i++) {
							item = response[i];
							adapter.data.add(item);
						}
						
						item = new KeyValueResponse();
						item.k = getString(R.string.ApplicationVersion);
						try {
							final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
							// The version reads as versionName followed by versionCode in
							// parentheses. If the lookup throws, v stays empty and the error text
							// is shown instead.
							item.v = info.versionName + " (" + info.versionCode + ")";
						} catch (Throwable th) {}
						if (TextUtils.isEmpty(item.v))
							item.v = getString(R.string.ErrorExcl);
						adapter.data.add(item);
						
						adapter.notifyDataSetChanged();
					} else {
						showError(e);
					}
				}
			}
		}.DriverInfo();
	}
	
	private class AddFundsListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				startActivityForResult(new Intent(ProfileActivity.this, AddFundsActivity.class), 209);
			} catch (OutOfMemoryError e) {
				XToast.show(ProfileActivity.this, ApplicationContext.notEnoughMemory, false);
			} catch (Throwable th) {
				XToast.show(ProfileActivity.this, R.string.ErrorTryAgain, false);
			}
		}
	}
}
