/*
 * Shows the push messages stored in SQLite as a list, with one footer row after them. On open it
 * scrolls to the first unconfirmed message. Each unconfirmed row, once drawn, asks the server to
 * confirm that message after 1.5 seconds and records success in the database. A long press starts
 * selection mode, where deletedList holds the chosen ids, the action bar shows a count and a
 * delete action, and taps toggle items. The Close button relaunches the app unless the
 * "no_start_intent" extra was set.
 */
package com.priravik.driver.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.IAction;
import com.priravik.driver.R;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.push.PushMessage;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.SQLiteDataBaseHelper;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XView;

import java.util.ArrayList;
import java.util.List;

public class NotificationsActivity extends BaseActivity {

	/**
	 * Set from the "no_start_intent" extra or saved state. When true, the Close button is hidden
	 * instead of relaunching the app.
	 */
	private boolean noStartMainActivity = false;

	private final IAction mHomeAction = new IAction() {

		@Override
		public int getDrawable() {
			return R.drawable.ic_action_back;
		}

		@Override
		public void performAction(final View view) {
			// In selection mode the back icon clears the selection; otherwise it closes the
			// screen.
			if (deletedList.size() > 0) {
				deselectItems();
			} else
				finish();
		}
	};
    
    private final IAction mDeleteAction = new IAction() {

		@Override
		public int getDrawable() {
			return R.drawable.ic_delete;
		}

		@Override
		public void performAction(final View view){
			// The action removes itself first, so the delete icon disappears even when nothing is
			// selected.
			mActionBar.removeAction(this);

			if (deletedList == null || deletedList.size() == 0)
				return;
			
			setActionBarTitleRaw(R.string.Messages);

            SQLiteDataBaseHelper db = new SQLiteDataBaseHelper(NotificationsActivity.this);
          	// The selected rows are deleted from the database, the selection is cleared and the
          	// list is reloaded from the database.
          	db.deleteMessages(deletedList);
          	deletedList.clear();
        	adapter.update();
          	XToast.show(NotificationsActivity.this, R.string.MessagesAreDeleted, false);
		}
	};
	
	private void deselectItems() {
		mActionBar.removeAction(mDeleteAction);
		if (deletedList != null)
			deletedList.clear();
		// Redrawing is needed so that rows lose their selected background.
		adapter.notifyDataSetChanged();

		setActionBarTitleRaw(R.string.Messages);
	}	
	
	private Button vClose;

	@Override
	public void onBackPressed() {
		// Hardware back always finishes the screen, even during a selection. Only the home action
		// clears a selection first.
		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences are loaded before anything else, so Preferences.theme holds the stored value
		// when it is compared below.
		Preferences.read(this);
		super.onCreate(savedInstanceState, false);
		onCreate(this);

		tryToSetContentView(R.layout.notifications_list);

		try {
			Resources r = getResources();
			// With the ActionBarIcon style, read messages use the night primary color; unread ones
			// always use primary.
			if (Preferences.theme == com.priravik.driver3.R.style.ActionBarIcon) {
				defaultTextColor = r.getColor(R.color.primary_night);
			} else {
				defaultTextColor = r.getColor(R.color.primary);
			}
			notConfirmedTextColor = r.getColor(R.color.primary);
		} catch (Throwable th) {
			// If the colors cannot be read, the fallbacks are raw ARGB ints: -1 is opaque white
			// (0xFFFFFFFF) and 0 is fully transparent.
			if (Preferences.theme == com.priravik.driver3.R.style.ActionBarIcon) {
				notConfirmedTextColor = 0;
				defaultTextColor = -1;
			} else {
				notConfirmedTextColor = -1;
				defaultTextColor = 0;
			}
		}
	}

	@Override
	public void onReceivedMessage() {
		super.onReceivedMessage();
		// A newly received message is picked up by reloading every message from the database.
		if (adapter != null)
			adapter.update();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		vClose = null;
		vList = null;
		adapter = null;
		deletedList = null;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (!setContentViewSuccess) {
			// Without the layout, nothing can be shown, so the screen closes.
			onBackPressed();
			return;
		}

		if (savedInstanceState == null) {
			noStartMainActivity = getIntent().getBooleanExtra(
					"no_start_intent", false);
		} else {
			noStartMainActivity = savedInstanceState.getBoolean("no_start_intent");
		}

		setActionBarTitleRaw(R.string.Messages);
		
		// The click handlers and getView use deletedList without a null check, so it is created
		// here before the adapter is attached.
		deletedList = new ArrayList<String>();

		Adapter adapter = new Adapter();
		this.adapter = adapter;

		vList = (ListView) findViewById(R.id.listview);
		vClose = (Button) findViewById(R.id.close);

		// The data is loaded before the list gets the adapter, so the first layout already has
		// rows and the scroll target below exists.
		adapter.update();

		vList.setAdapter(adapter);
		tryToSelectItemAndConfirmMessages();
		
		if (noStartMainActivity) {
			vClose.setVisibility(View.GONE);
		} else {
			vClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing this screen and starting the launcher activity returns the user to
					// the app.
					NotificationsActivity.this.finish();
					NotificationsActivity.this.trytoStartApplication();
				}
			});
			DriverApplication.setBoldTypeface(vClose);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("no_start_intent", noStartMainActivity);
	}

	private Adapter adapter;
	private ListView vList;
	private int defaultTextColor, notConfirmedTextColor;

	/**
	 * Ids of the selected messages. A non-empty list means selection mode is on.
	 */
	private List<String> deletedList;

	private void tryToSelectItemAndConfirmMessages() {
		if (adapter != null && vList != null) {
			// If every message is confirmed, the index equals data.size(), which is the footer
			// row. An empty list gives 0, which is also the footer.
			vList.setSelection(adapter.getFirstNotConfirmedMessageIndex());
		}
	}

	private void trytoStartApplication() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(getPackageName());
		// NEW_TASK is set, and on Honeycomb and later CLEAR_TASK as well, so the app starts in a
		// fresh task. A failure to start is ignored.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}

		try {
			startActivity(intent);
		} catch (Throwable th) {
		}
	}
	
	private void addItemForRemove(final PushMessage item){
       if (deletedList != null) 
    	   deletedList.add(item.getId());

       // The title shows the selection size; for example, three selected ids give the SelectedFmt
       // text with "3".
       setActionBarTitleRaw(getString(R.string.SelectedFmt, String.valueOf(deletedList.size())));
	}
	
	private void removeItem(final PushMessage item) {
		if (deletedList != null && deletedList.contains(item.getId())) {
			deletedList.remove(item.getId());
		}
		setActionBarTitleRaw(getString(R.string.SelectedFmt, String.valueOf(deletedList.size())));
		// Removing the last selected id leaves selection mode and restores the plain title.
		if (deletedList.size() == 0)
			deselectItems();
	}
	
	private class ItemLongClick implements View.OnLongClickListener {

		private PushMessage item;

		public ItemLongClick(final PushMessage item) {
			this.item = item;
		}

		@Override
		public boolean onLongClick(View view) {
			// A long press with nothing selected starts selection with this item. During a
			// selection it clears the whole selection instead.
			if (deletedList.size() == 0) {
				mActionBar.addAction(mDeleteAction);

				addItemForRemove(item);
				mActionBar.setHomeAction(mHomeAction);
			} else {
				deselectItems();
			}
			adapter.notifyDataSetChanged();
			return true;
		}
	}	
	
	private class ItemClick implements View.OnClickListener {

		private PushMessage item;

		public ItemClick(final PushMessage item) {
			this.item = item;
		}

		@Override
		public void onClick(View view) {
			// Outside selection mode, taps do nothing. Inside it, a tap toggles this message's id.
			if (deletedList.size() > 0) {
				if (!deletedList.contains(item.getId())) {
					addItemForRemove(item);
				} else {
					removeItem(item);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Caches a row's three TextViews in the view tag under R.attr.holderTag, so recycled rows skip
	 * findViewById.
	 */
	private static class Holder {

		private final TextView dateTime;
		private final TextView text;

		private final TextView newest;

		private Holder(TextView dateTime, TextView text, TextView newest) {
			this.dateTime = dateTime;
			this.text = text;
			this.newest = newest;
		}
	}

	private class Adapter extends BaseAdapter {

		private final LayoutInflater inflater;

		private List<PushMessage> data;

		public Adapter() {
			inflater = getLayoutInflater();
			data = new ArrayList<PushMessage>(0);
		}

		@Override
		public int getCount() {
			// One extra row is added for the footer. With 5 messages there are 6 rows, and
			// position 5 is the footer.
			return data == null ? 0 : data.size() + 1;
		}

		@Override
		public PushMessage getItem(int position) {
			// Any position at or past the end of the data is the footer, which has no message, so
			// null is returned.
			if (position >= 0 && data.size() <= position) {
				return null;
			} else {
				return data.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 1 is the footer and type 0 is a message row. Together with getViewTypeCount of
			// 2, this stops a footer from being recycled as a message row.
			return position >= data.size() ? 1 : 0;
		}

		private int getFirstNotConfirmedMessageIndex() {
			// The result starts as data.size() and is lowered to the first unconfirmed index. With
			// no unconfirmed message it stays at data.size().
			int result = 0;
			if (data != null && data.size() > 0) {
				result = data.size();
				PushMessage msg;
				for (int i = 0; i < data.size(); i++) {
					msg = data.get(i);
					if (!msg.isConfirmed()) {
						result = i;
						break;
					}
				}
			}
			return result;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			if (position >= data.size()) {
				if (convertView == null) {
					try {
						view = inflater.inflate(R.layout.chat_list_footer, parent, false);
					} catch (Throwable th) {
						onInflateError();
						view = new View(NotificationsActivity.this);
					}
				} else {
					view = convertView;
				}
			} else {
				TextView dateTime, text, newest;
				// Only a ViewGroup is reused as a message row. A plain View left from an inflate
				// error is not, so a fresh row is inflated.
				if ((convertView instanceof ViewGroup)) {
					view = convertView;
					Object oh = view.getTag(R.attr.holderTag);
					if (oh instanceof Holder) {
						Holder h = ((Holder) oh);
						dateTime = h.dateTime;
						text = h.text;
						newest = h.newest;
					} else {
						dateTime = (TextView) view.findViewById(R.id.dt);
						text = (TextView) view.findViewById(R.id.text);
						newest = (TextView) view.findViewById(R.id.newest);

						view.setTag(R.attr.holderTag, new Holder(dateTime, text, newest));
					}
					// The background of a recycled row is reset before the new one is chosen
					// below.
					XView.setBackground(view, null);
				} else {
					try {
						view = inflater.inflate(R.layout.notification_list_item, parent, false);
					} catch (Throwable th) {
						onInflateError();
						return new View(NotificationsActivity.this);
					}

					dateTime = (TextView) view.findViewById(R.id.dt);
					text = (TextView) view.findViewById(R.id.text);
					newest = (TextView) view.findViewById(R.id.newest);

					view.setTag(R.attr.holderTag, new Holder(dateTime, text, newest));
					DriverApplication.setNormalTypeface(true, dateTime, text, newest);
				}

				PushMessage item = getItem(position);
				int bgResId = 0;
				if (item == null) {
					dateTime.setText("??");
					text.setText("??");
				} else {
					// Listeners are replaced on every bind because a recycled row may have shown
					// another message before.
					view.setOnClickListener(new ItemClick(item));
					view.setOnLongClickListener(new ItemLongClick(item));
					
					dateTime.setText(item.getDate());
					text.setText(item.getMessage());

					dateTime.setTextColor(defaultTextColor);
					text.setTextColor(defaultTextColor);
					newest.setVisibility(item.isConfirmed() ? View.GONE : View.VISIBLE);

					// The selected background takes priority over the read and unread styles.
					if (deletedList.contains(item.getId())) {
						bgResId = resolveAttribute(R.attr.taximaximMessageSelected);
					} else {
						if (item.isConfirmed()) {
							bgResId = resolveAttribute(R.attr.taximaximChatBoxDefault);
						} else {
							bgResId = resolveAttribute(R.attr.taximaximChatBoxAdmin);
							dateTime.setTextColor(notConfirmedTextColor);
							text.setTextColor(notConfirmedTextColor);

							// confirm the message on the server after a short delay
							XHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									new DriverHelper<String>(NotificationsActivity.this, String.class) {
										@Override
										protected void TaskCompleted(String response, EventArgs args) {
											if (isDestroyed)
												return;
											// On success, the message is marked confirmed in
											// memory and in the database, and the list is redrawn.
											// The row then loses its badge and unread style.
											if (args.Success) {
												item.setConfirm(true);
												SQLiteDataBaseHelper db = new SQLiteDataBaseHelper(getApplicationContext());
												db.confirmMessage(item);
												adapter.notifyDataSetChanged();
											}
										}
									}.ConfirmPushMessage(item.getId(), item.getMessageType(), item.getOrderId());
								}
							}, 1500L);
						}
					}
					try {
						// Web addresses in the text become clickable. A failure only leaves the
						// text without links.
						Linkify.addLinks(text, Linkify.WEB_URLS);
					} catch (Throwable e) {
					}
				}
				// bgResId stays 0 for a missing item or an attribute that does not resolve, so the
				// row keeps no background.
				if (bgResId == 0)
					XView.setBackground(view, null);
				else {
					try {
						view.setBackgroundResource(bgResId);
					} catch (Throwable th) {
						onInflateError();
						// If the background cannot be applied, an empty view is shown in place of
						// the row.
						view = new View(NotificationsActivity.this);
					}
				}
			}

			return view;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		private void update() {
			SQLiteDataBaseHelper db = new SQLiteDataBaseHelper(NotificationsActivity.this);
			// The whole list is replaced by a fresh read of every stored message.
			data = db.getAllMessages();
            notifyDataSetChanged();
		}

		private int resolveAttribute(int resId) {
			TypedValue tv = new TypedValue();
			getTheme().resolveAttribute(resId, tv, true);
			// Returns the resource the theme attribute points to. It stays 0 when the attribute
			// does not resolve to a resource.
			return tv.resourceId;
		}

	}
}
