/*
 * Provides a base for settings screens that bind check box, list, ringtone and seek bar
 * preferences to a private shared-preferences file. A value equal to its default is removed from
 * the file rather than stored. A subclass loads its XML through tryToAddPreferencesFromResource
 * and then calls the init helpers. Each value helper sets the shown state and installs a change
 * listener that saves the value and passes it to an optional callback. onPostCreate moves the list
 * into an inflated layout with an action bar, onResume binds the service kept in mMService, and
 * onDestroy unbinds it; creation and input errors are caught and shown as a message.
 */
package com.priravik.driver.ui.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.IContext;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.app.TypefaceAdapter;
import com.priravik.driver.service.DriverService;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XView;
import com.priravik.driver.widgets.SeekBarPreference;
import com.priravik.driver.widgets.PriravikActionBar;

import java.util.List;

public abstract class DriverPreferenceActivity extends PreferenceActivity implements ServiceConnection, IContext, StaticValues {
	
	/**
	 * Dismissed and cleared in both onPause and onDestroy, so a dialog never outlives the visible
	 * screen.
	 */
	protected AlertDialog mDialog;
	/**
	 * Set by onServiceConnected, and cleared on disconnect and in onDestroy; onResume binds again
	 * only while it is null.
	 */
	protected IDriverService mService;
	
	/**
	 * inflateError makes onInflateError finish the activity only once. isDestroyed is false from
	 * onCreate until onDestroy. setToRestart keeps result code 102 from being set more than once.
	 */
	protected boolean inflateError, isDestroyed, setToRestart;
	
	/**
	 * Assigned at the end of onPostCreate, so it stays null if layout setup failed, and onPause
	 * and onResume check it for null.
	 */
	protected PriravikActionBar mActionBar;
	
	/**
	 * Same as the five-argument overload with no description, which leaves the summary empty.
	 */
	protected CheckBoxPreference disableCheckBoxPreference(String preferenceObjectKey, boolean value, boolean remove, PreferenceCategory category) {
		return disableCheckBoxPreference(preferenceObjectKey, value, remove, category, null);
	}
	
	/**
	 * The preference is unchecked by nothing else here, so the checked state passed in is what the
	 * user sees; setSelectable(false) also stops clicks from opening or toggling it.
	 */
	protected CheckBoxPreference disableCheckBoxPreference(String preferenceObjectKey, boolean value, boolean remove, PreferenceCategory category, String description) {
		CheckBoxPreference preference = (CheckBoxPreference) findPreference(preferenceObjectKey);
		preference.setChecked(value);
		preference.setShouldDisableView(true);
		preference.setEnabled(false);
		preference.setSelectable(false);
		preference.setSummary(description == null ? "" : description);
		// The preference is still returned after removal, so callers can keep a reference to it
		// even though it is no longer shown.
		if(remove) {
			category.removePreference(preference);
		}
		return preference;
	}
	
	/**
	 * The dispatch overrides all follow one scheme: out-of-memory shows a message, any other
	 * Throwable is swallowed, and both report the event as consumed by returning true.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		try {
			return super.dispatchGenericMotionEvent(ev);
		} catch(OutOfMemoryError e) {
			outOfMemory();
		} catch(Throwable e) {}
		return true;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			return super.dispatchKeyEvent(event);
		} catch(OutOfMemoryError e) {
			outOfMemory();
		} catch(Throwable e) {}
		return true;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		try {
			return super.dispatchKeyShortcutEvent(event);
		} catch(OutOfMemoryError e) {
			outOfMemory();
		} catch(Throwable e) {}
		return true;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch(OutOfMemoryError e) {
			outOfMemory();
		} catch(Throwable e) {}
		return true;
	}
	
	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		try {
			return super.dispatchTrackballEvent(ev);
		} catch(OutOfMemoryError e) {
			outOfMemory();
		} catch(Throwable e) {}
		return true;
	}
	
	/**
	 * An empty or null uri shows defaultName. A uri that fails to parse or resolves to no ringtone
	 * shows the NotFoundFmt text with the raw uri. Otherwise the ringtone title is shown.
	 */
	protected void displayRingtone(RingtonePreference preference, String uri, String defaultName) {
		if(TextUtils.isEmpty(uri)) {
			preference.setSummary(defaultName);
		} else {
			Ringtone ringtone = null;
			try {
				Uri uree = Uri.parse(uri);
				ringtone = RingtoneManager.getRingtone(this, uree);
			} catch(Throwable e) {}
			if(ringtone == null) {
				preference.setSummary(getString(R.string.NotFoundFmt, uri));
			} else {
				preference.setSummary(ringtone.getTitle(this));
			}
		}
	}
	
	@Override
	public SharedPreferences getPrefs() {
		// Every change handler in this class reads and writes this one file, which is separate
		// from the default shared preferences that Preference objects persist to.
		return getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	}
	
	protected CheckBoxPreference initCheckBoxPreference(final boolean value, final String preferenceObjectKey, String preferencesKey, final boolean defaultValue, final CheckBoxRunnable listener) {
		// A null listener stays null, so no adapter object is created and the inner handler skips
		// the callback.
		final CheckBoxPreference checkBoxPreference = initCheckBoxPreference(value, preferenceObjectKey, preferencesKey, defaultValue, listener == null ? null : new CheckBoxRunnable2() {
			
			@Override
			public void onChange(CheckBoxPreference preference, boolean newValue) {
				listener.onChange(newValue);
			}
		});
		return checkBoxPreference;
	}
	
	public interface CheckBoxRunnable {
		public void onChange(boolean newValue);
	}
	
	protected interface CheckBoxRunnable2 {
		public void onChange(CheckBoxPreference preference, boolean newValue);
	}
	
	/**
	 * The stored value follows a remove-on-default rule. For example, with defaultValue true,
	 * unchecking writes false under preferencesKey, and checking again removes the key, so a read
	 * with default true gives the same result.
	 */
	protected CheckBoxPreference initCheckBoxPreference(final boolean value, final String preferenceObjectKey, final String preferencesKey, final boolean defaultValue, final CheckBoxRunnable2 listener) {
		final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(preferenceObjectKey);
		checkBoxPreference.setOnPreferenceChangeListener(null);
		checkBoxPreference.setChecked(value);
		checkBoxPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A non-Boolean newValue is treated as false.
				boolean newPreference = newValue instanceof Boolean ? (Boolean)newValue : false;
				// An empty preferencesKey skips storage but still runs the listener.
				if(!TextUtils.isEmpty(preferencesKey)) {
					Editor editor = getPrefs().edit();
					if(newPreference == defaultValue) {
						editor.remove(preferencesKey);
					} else {
						editor.putBoolean(preferencesKey, newPreference);
					}
					editor.commit();
				}
				if(listener != null) {
					listener.onChange(checkBoxPreference, newPreference);
				}
				// Returning true lets the framework apply the new checked state itself, unlike the
				// list, ringtone and seek bar handlers below, which return false.
				return true;
			}
		});
		return checkBoxPreference;
	}
	
	protected interface IntegerRunnable {
		public void onChange(int newValue);
	}
	
	/**
	 * Updates the summary and never requests a restart.
	 */
	protected void initIntegerPreference(int value, String preferenceObjectKey, String preferencesKey, int defaultValue, final int minValue, IntegerRunnable r) {
		initIntegerPreference(value, preferenceObjectKey, preferencesKey, defaultValue, minValue, r, true, false);
	}
	
	protected void initIntegerPreference(int value, String preferenceObjectKey, final String preferencesKey, final int defaultValue, final int minValue, final IntegerRunnable listener, boolean updateSummary, final boolean restart) {
		final ListPreference pref = (ListPreference) findPreference(preferenceObjectKey);
		pref.setOnPreferenceChangeListener(null);
		// If the list has no entry values, no change listener is installed and only the dialog
		// typeface click handler is set.
		CharSequence[] srcItems = pref.getEntryValues();
		if(srcItems.length > 0) {
			final int[] items = new int[srcItems.length];
			// The value is first raised to minValue. For entries 10, 20, 30 and minValue 5: value
			// 20 gives exact index 1, value 15 gives the first larger entry at index 1, value 3
			// becomes 5 and gives index 0, and value 40 matches nothing.
			int index = -1, indexExact = -1, filteredValue = Math.max(minValue, value);
			for(int i=0;i<srcItems.length;i++) {
				try {
					items[i] = Integer.valueOf(srcItems[i].toString());
					if(indexExact == -1) {
						if(filteredValue == items[i]) {
							indexExact = i;
						} else if(index == -1 && filteredValue < items[i]) {
							index = i;
						}
					}
				} catch(Throwable e) {
					// An unparsable entry becomes Integer.MIN_VALUE, so it can never be picked as
					// the first larger entry.
					items[i] = Integer.MIN_VALUE;
				}
			}
			
			// No exact match and nothing larger: fall back to the last entry
			if(indexExact == -1) {
				// With entries 10, 20, 30, value 40 ends here and selects index 2.
				if(index == -1) {
					index = items.length - 1;
				}
			} else {
				index = indexExact;
			}
			pref.setValueIndex(index);
			if(updateSummary) {
				// Assumes getEntries() runs parallel to getEntryValues(), so the same index gives
				// the label.
				pref.setSummary(pref.getEntries()[index]);
			}
			pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					try {
						// A non-numeric newValue throws here and is swallowed, so nothing is
						// stored and the shown selection does not change.
						int newPreference = Integer.valueOf(newValue.toString());
						if(!TextUtils.isEmpty(preferencesKey)) {
							Editor editor = getPrefs().edit();
							if(newPreference == defaultValue) {
								editor.remove(preferencesKey);
							} else {
								editor.putInt(preferencesKey, newPreference);
							}
							editor.commit();
						}
						
						// Result code 102 asks the caller to restart
						if(restart && !setToRestart) {
							setResult(102);
							setToRestart = true;
						}
						
						// Chooses the exact match, or else the first larger entry; with entries
						// 10, 20, 30, a new value of 40 falls to index 0 below.
						int index = -1;
						for(int i=0;i<items.length;i++) {
							if(newPreference == items[i]) {
								index = i;
								break;
							} else if(index == -1 && newPreference < items[i]) {
								index = i;
							}
						}
						if(index == -1) index = 0;
						pref.setValueIndex(index);
						if(updateSummary) {
							pref.setSummary(pref.getEntries()[index]);
						}
						
						if(listener != null) {
							listener.onChange(newPreference);
						}
						
					} catch(Throwable e) {}
					// Returning false stops the framework from applying the value itself; the
					// selection was already set by hand through setValueIndex above.
					return false;
				}
			});
		}
		pref.setOnPreferenceClickListener(new ListDialogHack());
	}
	
	protected interface RingtoneRunnable {
		public void onChange(String newPreference);
	}
	
	protected void initRingtonePreference(String value, final String defaultValue, final String defaultName, String preferenceObjectKey, String preferencesKey, final RingtoneRunnable listener) {
		final RingtonePreference rtPreference = (RingtonePreference) findPreference(preferenceObjectKey);
		rtPreference.setOnPreferenceChangeListener(null);
		// Shows the current value through displayRingtone before the listener is attached.
		displayRingtone(rtPreference, value, defaultName);
		rtPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				try {
					// A null newValue is kept as null, and displayRingtone then shows defaultName
					// for it.
					String newPreference = newValue == null ? null : newValue.toString();
					if(!TextUtils.isEmpty(preferencesKey)) {
						Editor editor = getPrefs().edit();
						// The key is removed when both values are null or when they are equal. For
						// example, a null default with a non-null choice stores the string.
						if(defaultValue == null && newPreference == null || defaultValue != null && defaultValue.equals(newPreference)) {
							editor.remove(preferencesKey);
						} else {
							editor.putString(preferencesKey, newPreference);
						}
						editor.commit();
					}
					
					displayRingtone(rtPreference, newPreference, defaultName);
					if(listener != null) {
						listener.onChange(newPreference);
					}
					
				} catch(Throwable e) {}
				// Returning false keeps the framework from persisting the uri itself; this handler
				// has already stored it and refreshed the summary.
				return false;
			}
		});
	}
	
	protected interface SeekBarRunnable {
		public void onChange(SeekBarPreference seekBarPreference, int newProgress);
	}
	
	protected void initSeekBarPreference(final int min, int max, int value, final int defaultValue, 
			String preferenceObjectKey, final String preferencesKey, final SeekBarRunnable listener, final SeekBarPreference.Display display) {
		final SeekBarPreference preferenceSrc = (SeekBarPreference) findPreference(preferenceObjectKey);
		preferenceSrc.setOnPreferenceChangeListener(null);
		preferenceSrc.setDisplay(display);
		preferenceSrc.setMin(min);
		preferenceSrc.setMax(max);
		preferenceSrc.setValue(value);
		// The summary is set only here, so later changes do not update it.
		preferenceSrc.setSummary(display == null ? String.valueOf(value) : display.fromValue(value, false));
		preferenceSrc.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				try {
					// A null newValue counts as min; a non-numeric one throws, is swallowed, and
					// stores nothing.
					int newPreference = newValue == null ? min : Integer.valueOf(newValue.toString());
					if(!TextUtils.isEmpty(preferencesKey)) {
						Editor editor = getPrefs().edit();
						if(newPreference == defaultValue) {
							editor.remove(preferencesKey);
						} else {
							editor.putInt(preferencesKey, newPreference);
						}
						editor.commit();
					}
					
					if(listener != null) {
						listener.onChange(preferenceSrc, newPreference);
					}
					
				} catch(Throwable e) {}
				return false;
			}
		});
	}
	
	protected interface StringRunnable {
		public void onChange(String newValue);
	}
	
	protected interface StringRunnable2 {
		public void onChange(ListPreference pref, String newValue);
	}
	
	protected void initStringPreference(String value, String preferenceObjectKey, final String preferencesKey, final String defaultValue, final StringRunnable listener) {
		// Adapts the one-argument callback; a null listener stays null.
		initStringPreference(value, preferenceObjectKey, preferencesKey, defaultValue, listener == null ? null : new StringRunnable2() {
			
			@Override
			public void onChange(ListPreference pref, String newValue) {
				listener.onChange(newValue);
			}
		});
	}
	
	protected com.priravik.driver.widgets.ListPreference initStringPreference(String value, String preferenceObjectKey, final String preferencesKey, final String defaultValue, final StringRunnable2 listener) {
		final com.priravik.driver.widgets.ListPreference pref = (com.priravik.driver.widgets.ListPreference) findPreference(preferenceObjectKey);
		pref.setOnPreferenceChangeListener(null);
		CharSequence[] srcItems = pref.getEntryValues();
		
		if(srcItems.length > 0) {
			String[] items = new String[srcItems.length];
			int index = -1;
			
			// An empty or null value matches the first entry whose value is also empty.
			boolean empty = TextUtils.isEmpty(value);
			
			for(int i=0;i<srcItems.length;i++) {
				try {
					items[i] = srcItems[i] == null ? null : srcItems[i].toString();
					if(index == -1 && (empty && TextUtils.isEmpty(items[i]) || !empty && value.equals(items[i]))) {
						index = i;
					}
				} catch(Throwable e) {}
			}
			
			// A value with no matching entry selects the first entry.
			if(index == -1) index = 0;
			pref.setValueIndex(index);
			pref.setSummary(pref.getEntries()[index]);
			
			pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					try {
						String newPreference = newValue == null ? null : newValue.toString();
						boolean newEmpty = TextUtils.isEmpty(newPreference);
						
						if(!TextUtils.isEmpty(preferencesKey)) {
							Editor editor = getPrefs().edit();
							// Empty and null count as equal, so an empty choice removes the key
							// when the default is empty or null as well.
							if(newEmpty && TextUtils.isEmpty(defaultValue) || !newEmpty && newPreference.equals(defaultValue)) {
								editor.remove(preferencesKey);
							} else {
								editor.putString(preferencesKey, newPreference);
							}
							editor.commit();
						}
						
						// A value that matches no entry is still saved and passed to the listener,
						// but the shown selection and summary stay as they were.
						for(int i=0;i<items.length;i++) {
							if(newEmpty && TextUtils.isEmpty(items[i]) || !newEmpty && newPreference.equals(items[i])) {
								pref.setValueIndex(i);
								pref.setSummary(pref.getEntries()[i]);
								break;
							}
						}
						
						if(listener != null) {
							listener.onChange(pref, newPreference);
						}
						
					} catch(Throwable e) {}
					// Returning false keeps the framework from storing the value; the selection
					// was set by hand above.
					return false;
				}
			});
		}
		pref.setOnPreferenceClickListener(new ListDialogHack());
		return pref;
	}
	
	/**
	 * The preference stays only if some activity can view the url. Below Honeycomb any resolved
	 * activity counts; from Honeycomb on only an enabled one does. Otherwise it is removed from
	 * group.
	 */
	protected void initUrlPreference(String preferenceObjectKey, PreferenceGroup group, String url) {
		Intent intent = null;
		
		try {
			final Intent queryIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			List<ResolveInfo> lri = getPackageManager().queryIntentActivities(queryIntent, PackageManager.GET_ACTIVITIES);
			if(lri != null) {
				for(ResolveInfo ri : lri) {
					if(ri != null) {
						ActivityInfo activityInfo = ri.activityInfo;
						if(activityInfo != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || activityInfo.isEnabled())) {
							intent = queryIntent;
							// FLAG_ACTIVITY_NEW_TASK is added to the shared intent object, which
							// the click listener later starts.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							break;
						}
					}
				}
			}
		} catch(Throwable e) {}
		
		final Preference preference = group.findPreference(preferenceObjectKey);
		if(intent == null) {
			group.removePreference(preference);
			
		} else {
			final Intent finalIntent = intent;
			preference.setSummary(url);
			preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					try {
						startActivity(finalIntent);
					} catch(Throwable e) {
						// Launch failures show a message instead of closing the screen.
						XToast.show(DriverPreferenceActivity.this, R.string.CanNotStartApplicationTryAgain, false);
					}
					return false;
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0); a child returning it closes this
		// screen too, and its result is not passed on to super.
		if(resultCode == -2) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flags are reset before super.onCreate, which can throw; a failure marks
		// inflateError, finishes, and shows a message.
		isDestroyed = false;
		setToRestart = false;
		BaseActivity.onCreate(this);
		try {
			super.onCreate(savedInstanceState);
		} catch(Throwable e) {
			inflateError = true;
			finish();
			XToast.show(this, R.string.ErrorTryAgain, false);
		}
	}
	
	@Override
	protected void onDestroy() {
		isDestroyed = true;
		try {
			super.onDestroy();
		} catch(Throwable e) {}
		
		try {
			// Unbinds through the application context because onResume binds through it. A
			// failure, such as when the service was never bound, is ignored.
			getApplicationContext().unbindService(this);
		} catch(Throwable e) {}
		mService = null;
		
		if(mDialog != null) {
			XDialog.dismiss(mDialog);
			mDialog = null;
		}
		
		mActionBar = null;
	}
	
	@Override
	public void onDragNDropError() {}
	
	@Override
	public void onInflateError() {
		// The guard makes repeated inflate errors finish and show the message only once.
		if(!inflateError) {
			inflateError = true;
			finish();
			XToast.show(this, R.string.ErrorTryAgain, false);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The marquee is left alone while finishing; onResume turns it back on.
		if(mActionBar != null && !isFinishing()) {
			mActionBar.setTitleMarquee(false);
		}
		
		if(mDialog != null) {
			XDialog.dismiss(mDialog);
			mDialog = null;
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		View decor;
		try {
			// The returns in both catch blocks ensure decor is assigned before it is used below.
			super.onPostCreate(savedInstanceState);
			decor = getWindow().getDecorView();
			removeBG(decor);
		} catch(OutOfMemoryError e) {
			inflateError = true;
			finish();
			outOfMemory();
			return;
		} catch(Throwable e) {
			inflateError = true;
			finish();
			XToast.show(this, R.string.ErrorTryAgain, false);
			return;
		}
		
		// Move the preference list into the custom layout with the action bar
		ViewGroup content = (ViewGroup) decor.findViewById(android.R.id.content);
		// The list is removed from its current parent so it can be added to the inflated layout; a
		// failure to remove it is ignored.
		ListView vList = getListView();
		vList.setDivider(getResources().getDrawable(R.drawable.divider_flat));
		vList.setDividerHeight(1);
		
		try {
			content.removeView(vList);
			ViewParent parent = vList.getParent();
			if(parent != null) {
				((ViewGroup)parent).removeView(vList);
			}
		} catch(Throwable e) {}
		vList.setPadding(0, 0, 0, 0);
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout vHeader;
		try {
			vHeader = (LinearLayout) inflater.inflate(R.layout.preferences, content, false);
		} catch(OutOfMemoryError e) {
			finish();
			outOfMemory();
			return;
		} catch(Throwable e) {
			finish();
			XToast.show(this, R.string.ErrorTryAgain, false);
			return;
		}
		
		try {
			TypedValue tv = new TypedValue();
			// A resourceId of 0 means the attribute holds a plain color in tv.data rather than a
			// drawable reference. If resolving fails, a fixed gray is used.
			getTheme().resolveAttribute(R.attr.taximaximBackground, tv, true);
			final int resourceId = tv.resourceId;
			if(resourceId == 0) {
				vList.setBackgroundColor(tv.data);
			} else {
				vList.setBackgroundResource(resourceId);
			}
		} catch(Throwable e) {
			vList.setBackgroundColor(0xFF808080);
		}
		
		// The list fills the rest of the inflated LinearLayout under its header views, and that
		// layout is then put into the content frame.
		vHeader.addView(vList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		content.addView(vHeader);
		
		// R.layout.preferences must contain an R.id.actionbar PriravikActionBar, or the next line
		// throws.
		final PriravikActionBar actionBar = (PriravikActionBar) findViewById(R.id.actionbar);
		actionBar.setBackAction();
		mActionBar = actionBar;
		
		// Wrapping is posted to run after the current message. The instanceof check keeps an
		// already wrapped adapter from being wrapped again, and a null adapter is left alone.
		XHandler.post(new Runnable() {
			
			@Override
			public void run() {
				final ListView lv = getListView();
				if(lv != null) {
					final ListAdapter adapter = lv.getAdapter();
					if(adapter != null && !(adapter instanceof TypefaceAdapter)) {
						lv.setAdapter(new TypefaceAdapter(DriverPreferenceActivity.this, adapter));
						lv.setSelector(R.drawable.list_selector);
					}
				}
			}
		});
	}
	
	// Applies the app typeface to the preference dialog once it is shown
	private class ListDialogHack implements OnPreferenceClickListener {
		
		/**
		 * Posting defers the typeface change until after the click has been handled. Returning
		 * false lets the preference go on with its normal click behavior.
		 */
		@Override
		public boolean onPreferenceClick(Preference preference) {
			if(preference instanceof DialogPreference) {
				final DialogPreference pref = (DialogPreference)preference;
				XHandler.post(new Runnable() {
					
					@Override
					public void run() {
						XDialog.setTypeface(false, DriverPreferenceActivity.this, pref.getDialog());
					}
				});
			}
			return false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BaseActivity.onResume(this);
		
		if(mActionBar != null) {
			mActionBar.setTitleMarquee(true);
		}
		
		// Binding starts only when no service is held. A binding failure finishes the activity.
		if(mService == null) {
			try {
				getApplicationContext().bindService(new Intent(this, DriverService.clazz), this, Context.BIND_AUTO_CREATE);
			} catch(Throwable e) {
				finish();
			}
		}
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Assumes the binder is the local IDriverService.LocalBinder; any other binder type throws
		// a ClassCastException here.
		mService = ((IDriverService.LocalBinder)service).getService();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}
	
	@Override
	public void resetDragNDropError() {}
	
	// Recursively clears the backgrounds of all descendant views
	protected static void removeBG(View view) {
		// The view passed in keeps its own background; only its descendants, depth first, are
		// cleared.
		if(view != null && view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			final int len = vg.getChildCount();
			for(int i=len;i>=0;i--) {
				View child = vg.getChildAt(i);
				if(child != null) {
					XView.setBackground(child, null);
					removeBG(child);
				}
			}
		}
	}
	
	protected void outOfMemory() {
		XToast.show(this, ApplicationContext.notEnoughMemory, false);
	}
	
	protected void setToRestart() {
		setToRestart(null);
	}
	
	/**
	 * Only the first call sets the result, so later calls do not replace an Intent already passed
	 * in; the initIntegerPreference restart path shares the same flag.
	 */
	protected void setToRestart(Intent data) {
		if(!setToRestart) {
			if(data == null) {
				setResult(102);				
			} else {
				setResult(102, data);				
			}
			setToRestart = true;
		}
	}
	
	/**
	 * Failure marks inflateError and finishes, so a subclass should check isFinishing() or
	 * inflateError before calling findPreference-based helpers, which would otherwise throw on
	 * missing preferences.
	 */
	protected void tryToAddPreferencesFromResource(int id) {
		try {
			addPreferencesFromResource(id);
		} catch(OutOfMemoryError e) {
			inflateError = true;
			finish();
			outOfMemory();
		} catch(Throwable e) {
			inflateError = true;
			finish();
			XToast.show(this, R.string.ErrorTryAgain, false);
		}
	}
}
