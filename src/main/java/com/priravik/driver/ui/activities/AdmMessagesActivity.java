/*
 * Lists administration announcements. onPostCreate attaches an AdmAdapter and a click listener,
 * then loads the list. Tapping a row opens AdmMessageActivity with that row's item under "item"
 * and request code 210. When that screen returns RESULT_OK, the whole list is fetched again. Each
 * load shows progress until its DriverHelper callback runs, and results are ignored once the
 * activity is destroyed.
 */
package com.priravik.driver.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravik.driver.R;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.ui.adapters.AdmAdapter;

public class AdmMessagesActivity extends BaseActivity {

	/**
	 * Nulled in onDestroy. The load callback reads this field fresh and checks for null instead of
	 * capturing it.
	 */
	private AdmAdapter adapter;
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tryToSetContentView(R.layout.actionbar_list);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		if (setContentViewSuccess) {
			setActionBarTitleRaw(R.string.AdministrationAnnouncements);
			ListView vList = (ListView)findViewById(R.id.listview);
			adapter = new AdmAdapter<AdmMessagesActivity>(this);
			vList.setAdapter(adapter);
			vList.setOnItemClickListener(new ListItemClick());
			
			getAdmMessageList();
		}
	}
	
	private void getAdmMessageList() {
		setProgressVisibility(true);
		DriverHelper<KeyValueResponse[]> helper = new DriverHelper<KeyValueResponse[]>(this, KeyValueResponse[].class) {
			@Override
			protected void TaskCompleted(KeyValueResponse[] result, EventArgs e) {
				if (!isDestroyed) {
					unregisterHelper(this);
					setProgressVisibility(false);
					// Passing true to updateData replaces the rows. A successful but null result
					// clears the list, because updateData clears first and then skips the null
					// array.
					if (e.Success) {
						AdmAdapter adapter = AdmMessagesActivity.this.adapter;
						if (adapter != null) {
							adapter.updateData(result, true);
							adapter.notifyDataSetChanged();
						}
					} else {
						showError(e);
					}
				}
			}
		};
		
		registerHelper(helper);
		helper.GetAdmMessageList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from request 210 triggers a reload. Other results, including a back press
		// from a message that failed to load, leave the list as it is.
		switch(resultCode) {
			case Activity.RESULT_OK: {
				switch(requestCode) {
					case RequestCodeMessage: {
						getAdmMessageList();
						break;
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private static final int RequestCodeMessage			= 210;
	
	private class ListItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AdmMessagesActivity parentActivity = AdmMessagesActivity.this;
			Intent intent = new Intent(AdmMessagesActivity.this, 
					AdmMessageActivity.class);
			// The row's own KeyValueResponse is passed on, so the detail screen can show its title
			// before the full text arrives.
			KeyValueResponse message = (KeyValueResponse) parent.getItemAtPosition(position);
			intent.putExtra("item", message);
			parentActivity.startActivityForResult(intent, RequestCodeMessage);
		}
		
	}
	
}
