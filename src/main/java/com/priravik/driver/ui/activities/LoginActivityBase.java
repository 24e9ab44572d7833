/*
 * Runs the driver app's login screen and decides on creation whether to close at once (the app is
 * stopping), forward to MainActivity (the app is already launched), or show the login form.
 * onPostCreate binds the views, wires keyboard shortcuts, builds language radio buttons from
 * resource arrays, and fills the fields from saved state, from the static restore values or from
 * stored preferences. With stored credentials and no restart, it shows the splash and logs in
 * automatically. LoginHelper sends the credentials and either starts MainActivity in a cleared
 * task or re-enables the form with an error. A shared tag counter cancels stale delayed enables of
 * the restore-password button.
 */
package com.priravik.driver.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.data.ToastDriverHelper;
import com.priravik.driver.responses.LoginResponse;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.AbsTextWatcher;
import com.priravik.driver.util.NormalTimerTask;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XLocale;
import com.priravik.driver.util.XTimer;
import com.priravik.driver.widgets.PriravikActionBar;

import java.util.Locale;
import java.util.TimerTask;

/**
 * View fields stay null until onPostCreate binds them after the layout loads successfully, so most
 * helpers either check for null or swallow exceptions.
 */
public abstract class LoginActivityBase extends BaseActivity {
	private FrameLayout mSplash;
	private LinearLayout mLoginLayout;
	private EditText mCallsignField;
	private EditText mPasswordField;
	private TextView mRestorePasswordButton;
	private Button mLoginButton;
	private ProgressBar mProgress;
	private RadioGroup mLanguages;
	private TimerTask mProgressTask;
	// Bumped on every change so that a pending delayed enable of the restore button can detect it is stale
	private int enableRestorePasswordTag;
	/**
	 * Static so the typed text outlives this instance: restart() sets these just before
	 * relaunching with the "restart" extra, and onPostCreate reads them once and clears them.
	 * Every finish or forward path also clears them.
	 */
	private static CharSequence restoreCallsign;
	private static CharSequence restorePassword;

	public LoginActivityBase() {
		setBackAction = false;
		enableLogout = false;
		CitiesMapsActivity.stub();
		OperMessageActivity.stub();
		MoneyTransferCliActivity.stub();
		enableRestorePasswordTag = 1;
	}

	/**
	 * Called again after a failed login and after a password request, because
	 * setProgressVisibility(true) removes every action-bar action.
	 */
	private void addSwitchThemeAction() {
		if (mActionBar != null) {

			mActionBar.addAction(new BaseActivity.SwitchThemeAction());

		}
	}

	@Override
	protected boolean bind() {
		return false;
	}

	/**
	 * Purging drops the cancelled task from the timer queue. Nulling the field makes any run of
	 * the old task see that it is no longer current and cancel itself.
	 */
	private void cancelProgressTask() {
		if (mProgressTask != null) {
			mProgressTask.cancel();
			XTimer.purge();
			mProgressTask = null;
		}
	}

	/**
	 * Scales the bar by time so each server step spans time units and ProgressTask can fill it
	 * smoothly. Example: progress=1, max=4, time=30 gives a bar max of 120 and a position of 30,
	 * with ticks every second after the first second. When the work is finished (progress >= max)
	 * or no time is given, the bar is hidden instead.
	 */
	private void displayProgress(int progress, int max, int time) {
		if (progress < max && time > 0) {
			cancelProgressTask();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
				mProgress.setMax(max * time);
				mProgress.setProgress(progress * time);
				XTimer.schedule(mProgressTask = new ProgressTask(progress, max, time), 1000L, 1000L);
			}
		} else {
			hideProgress();
		}
	}

	@Override
	public IDriverService getDriverService() {
		return null;
	}

	private void hideProgress() {
		cancelProgressTask();
		if (mProgress != null) {
			mProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Back does not navigate anywhere; it stops the whole application through stop().
	 */
	@Override
	public void onBackPressed() {
		stop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Three cases: the app is stopping, the app is already launched, or a normal start with the
	 * login layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (DriverApplication.isStopping) {
			super.onCreate(savedInstanceState, false);
			finish();
			restoreCallsign = null;
			restorePassword = null;
		} else if (DriverApplication.isLaunched) {
			super.onCreate(savedInstanceState, false);
			restoreCallsign = null;
			restorePassword = null;
			// Posted, so starting MainActivity and finishing happen after onCreate has returned.
			XHandler.post(new Runnable() {
				@Override
				public void run() {
					startMainActivity();
					finish();
				}
			});
		} else {
			super.onCreate(savedInstanceState);
			// If the layout cannot be set, only a startup error dialog is shown. onPostCreate then
			// binds nothing, because it checks setContentViewSuccess.
			if (!tryToSetContentView(R.layout.login, false)) {
				showStartupErrorDialog();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the repeating timer task so it does not outlive the activity.
		hideProgress();
	}

	@Override
	public void onDriverStatus() {
	}

	/**
	 * Entry point for the button, the keyboard Send/Enter handlers and auto-login. Values are
	 * trimmed before the check, so whitespace alone counts as empty. A callsign that differs from
	 * the stored one is flagged as new and sent with cityId 0, otherwise -1. Example: stored "A12"
	 * and typed " A12 " trim to equal values, so cityId is -1.
	 */
	public void onLoginButtonClicked(View v) {
		final String callsign = mCallsignField.getText().toString().trim();
		final String password = mPasswordField.getText().toString().trim();
		if (callsign.length() > 0 && password.length() > 0) {
			boolean newCallsign = !callsign.equals(getPrefs().getString("callsign", null));
			// Passing true swaps the button text to the logging-in string while the request runs.
			setFieldsEnabled(false, true);
			setProgressVisibility(true);
			new LoginHelper(newCallsign, callsign, password, newCallsign ? 0 : -1).Auth();
		} else {
			showErrorDialog(R.string.EnterCallsignAndPassword);
		}
	}

	/**
	 * Repeats the onCreate decisions for an existing instance; in the normal case it does nothing.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (DriverApplication.isStopping) {
			finish();
			restoreCallsign = null;
			restorePassword = null;
		} else if (DriverApplication.isLaunched) {
			XHandler.post(new Runnable() {
				@Override
				public void run() {
					startMainActivity();
					finish();
				}
			});
			restoreCallsign = null;
			restorePassword = null;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (setContentViewSuccess) {
			// Final locals are captured by the anonymous listeners below, while the same views are
			// also kept in fields for the other methods.
			final FrameLayout mSplash = (FrameLayout) findViewById(R.id.splash);
			final LinearLayout mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
			final EditText mCallsignField = (EditText) findViewById(R.id.callsign);
			final EditText mPasswordField = (EditText) findViewById(R.id.password);
			final TextView mRestorePasswordButton = (TextView) findViewById(R.id.restorepasswordbutton);
			final Button mLoginButton = (Button) findViewById(R.id.loginbutton);
			final ProgressBar mProgress = (ProgressBar) findViewById(R.id.progress);
			final TextView mLanguage = (TextView) findViewById(R.id.language);
			final RadioGroup mLanguages = (RadioGroup) findViewById(R.id.languages);

			this.mSplash = mSplash;
			this.mLoginLayout = mLoginLayout;
			this.mCallsignField = mCallsignField;
			this.mPasswordField = mPasswordField;
			this.mRestorePasswordButton = mRestorePasswordButton;
			this.mLoginButton = mLoginButton;
			this.mProgress = mProgress;
			this.mLanguages = mLanguages;

			addSwitchThemeAction();

			setActionBarTitleRaw(R.string.LoginTitle);

			// The IME Next action moves focus to the password field and places the caret at the
			// end.
			mCallsignField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_NEXT) {
						mPasswordField.requestFocus();
						mPasswordField.setSelection(mPasswordField.length());
						return true;
					} else {
						return false;
					}
				}
			});
			// The IME Send action submits exactly as a button click would.
			mPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEND) {
						onLoginButtonClicked(mLoginButton);
						return true;
					} else {
						return false;
					}
				}
			});
			// Hardware Enter is consumed on both down and up but acts only on down, so one press
			// triggers once. KEYCODE_NUMPAD_ENTER only exists from Honeycomb on, hence the version
			// check. Focus moves only when a callsign has been typed.
			mCallsignField.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (mCallsignField == null || mCallsignField.length() > 0) {
								mPasswordField.requestFocus();
								mPasswordField.setSelection(mPasswordField.length());
							}
						}
						return true;
					} else {
						return false;
					}
				}
			});
			// Enter in the password field submits on key down.
			mPasswordField.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							onLoginButtonClicked(mLoginButton);
						}
						return true;
					} else {
						return false;
					}
				}
			});
			mRestorePasswordButton.setOnClickListener(new RemindPasswordClick());
			// A layout without the language group also hides its label.
			if (mLanguages == null) {
				if (mLanguage != null) {
					mLanguage.setVisibility(View.GONE);
				}
			} else {
				try {
					final Resources res = getResources();
					final float size = res.getDimension(R.dimen.names_text);
					final int margin = res.getDimensionPixelSize(R.dimen.padding);
					final String[] languages = res.getStringArray(R.array.languages);
					final String[] languageCodes = res.getStringArray(R.array.language_codes);
					// One button is made per name/code pair, up to the shorter array. Pairs with
					// an empty entry are skipped but still use index i as the button id, so
					// checkedId maps straight back to languageCodes[i]. Example: 3 names and 2
					// codes give 2 candidates.
					if (languages != null && languageCodes != null && languages.length > 0 && languageCodes.length > 0) {
						final int count = Math.min(languages.length, languageCodes.length);
						RadioButton button;
						ViewGroup.LayoutParams lp;
						for (int i = 0; i < count; ++i) {
							if (!TextUtils.isEmpty(languages[i])
									&& !TextUtils.isEmpty(languageCodes[i])) {

								button = new RadioButton(this);
								button.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
								DriverApplication.setNormalTypeface(true, new TextView[]{button});
								button.setId(i);
								button.setText(languages[i]);
								button.setSingleLine();
								button.setEllipsize(TextUtils.TruncateAt.END);
								// Prefix match, so a regional code such as "pt_BR" is pre-checked
								// when the stored language is "pt".
								if (languageCodes[i].startsWith(Preferences.language)) {
									button.setChecked(true);
								}
								mLanguages.addView(button);
								// Margins are set only after addView, because the parent assigns
								// the layout params at that point.
								lp = button.getLayoutParams();
								if (lp instanceof ViewGroup.MarginLayoutParams) {
									((ViewGroup.MarginLayoutParams) lp).setMargins(0, margin, margin, 0);
									button.setLayoutParams(lp);
								}
							}
						}
					}
					DriverApplication.setNormalTypeface(true, new TextView[]{mLanguage});
					// The listener is attached in a posted runnable, so check changes made during
					// this creation pass happen before the listener exists and cause no locale
					// switch or restart.
					XHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mLanguages != null) {
								mLanguages.setOnCheckedChangeListener(new LanguageCheckChange(languageCodes));
							}
						}
					});
				} catch (Throwable t) {
					if (mLanguage != null) {
						mLanguage.setVisibility(View.GONE);
					}
					mLanguages.setVisibility(View.GONE);
				}
			}

			final Intent intent = getIntent();
			boolean restart;
			if (intent == null) {
				restart = false;
			} else {
				// The extra is removed so that a later recreation with the same intent is not
				// taken for a restart.
				restart = intent.hasExtra("restart");
				intent.removeExtra("restart");
			}

			DriverApplication.setNormalTypeface(true, new TextView[]{mCallsignField, mPasswordField});
			DriverApplication.setBoldTypeface(new TextView[]{mRestorePasswordButton, mLoginButton});

			// A fresh start fills the form either from the values carried over by restart() or
			// from preferences.
			if (savedInstanceState == null) {
				final CharSequence callsign = restoreCallsign;
				final CharSequence password = restorePassword;
				// A relaunch from restart() with carried text shows the form directly and never
				// auto-logs in.
				if (restart && (callsign != null || password != null)) {
					updateVisibility(mSplash, View.GONE);
					updateVisibility(mLoginLayout, View.VISIBLE);

					mCallsignField.setText(callsign == null ? "" : callsign);
					mPasswordField.setText(password == null ? "" : password);

					setFieldsEnabled(true);
				} else {
					final SharedPreferences prefs = getPrefs();
					// Both keys must exist. On a restart the form is shown; otherwise the splash
					// hides the form while an automatic login runs.
					if (prefs.contains("callsign") && prefs.contains("password")) {
						mCallsignField.setText(prefs.getString("callsign", ""));
						mPasswordField.setText(prefs.getString("password", ""));
						if (restart) {
							updateVisibility(mSplash, View.GONE);
							updateVisibility(mLoginLayout, View.VISIBLE);

							setFieldsEnabled(true);
						} else {
							updateVisibility(mSplash, View.VISIBLE);
							updateVisibility(mLoginLayout, View.GONE);

							mCallsignField.setSelection(mCallsignField.length());
							mPasswordField.setSelection(mPasswordField.length());

							tryToLogin();
						}
					} else {
						updateVisibility(mSplash, View.GONE);
						updateVisibility(mLoginLayout, View.VISIBLE);

						setFieldsEnabled(true);
					}
				}

			} else {
				updateVisibility(mSplash, View.GONE);
				updateVisibility(mLoginLayout, View.VISIBLE);

				mCallsignField.setText(savedInstanceState.getCharSequence("callsign"));
				mPasswordField.setText(savedInstanceState.getCharSequence("password"));
				mCallsignField.setSelection(mCallsignField.length());
				mPasswordField.setSelection(mPasswordField.length());

				setFieldsEnabled(true);
			}

			// Disables the restore button when the callsign becomes empty and enables it when the
			// callsign gets text. Each toggle bumps the tag, so a pending delayed enable from
			// scheduleEnableRestorePassword is discarded.
			mCallsignField.addTextChangedListener(new AbsTextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					if (mRestorePasswordButton != null) {
						final int length = s.length();
						if (mRestorePasswordButton.isEnabled()) {
							if (length <= 0) {
								++enableRestorePasswordTag;
								mRestorePasswordButton.setEnabled(false);
							}
						} else {
							if (length > 0) {
								++enableRestorePasswordTag;
								mRestorePasswordButton.setEnabled(true);
							}
						}
					}
				}
			});

			// Cleared here so the carried-over values are used only once.
			restoreCallsign = null;
			restorePassword = null;
		}
	}

	/**
	 * Keys match the ones read back in onPostCreate when the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCallsignField != null) {
			outState.putCharSequence("callsign", mCallsignField.getText());
		}
		if (mPasswordField != null) {
			outState.putCharSequence("password", mPasswordField.getText());
		}
	}

	@Override
	protected void tryToLaunchExtra(Intent intent) {
	}

	/**
	 * Relaunches this screen with the same intent plus the "restart" extra, carrying the current
	 * field text through the static fields. If the activity cannot be started, the carried text is
	 * dropped and the application is stopped, with the flag passed to stop chosen by
	 * ApplicationContext.onAlarm().
	 */
	@Override
	public void restart() {
		finish();

		final EditText callsign = mCallsignField;
		final EditText password = mPasswordField;

		restoreCallsign = callsign == null ? null : callsign.getText();
		restorePassword = password == null ? null : password.getText();

		if (!tryToStartActivity(getIntent().putExtra("restart", true))) {
			restoreCallsign = null;
			restorePassword = null;
			if (ApplicationContext.onAlarm()) {
				DriverApplication.stop(this, false);
			} else {
				DriverApplication.stop(this, true);
			}
		}
	}

	/**
	 * Captures a freshly bumped tag. After 5 seconds the button is enabled only if nothing else
	 * bumped the tag in between. Example: the tag becomes 5 here; the user clears the callsign,
	 * making it 6; the runnable sees 6 != 5 and does nothing.
	 */
	private void scheduleEnableRestorePassword() {
		final int tag = ++this.enableRestorePasswordTag;
		XHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (enableRestorePasswordTag == tag && mRestorePasswordButton != null) {
					++enableRestorePasswordTag;
					mRestorePasswordButton.setEnabled(true);
				}
			}
		}, 5000L);
	}

	private void setFieldsEnabled(boolean enabled) {
		setFieldsEnabled(enabled, false);
	}

	/**
	 * Enabling schedules the delayed restore-button enable, focuses the empty callsign field or
	 * else the password field (caret at end), resets the button text and asks for the soft
	 * keyboard after one second. Disabling bumps the tag and disables the restore button at once.
	 * Language buttons follow the same state. Any exception, such as from views not yet bound, is
	 * swallowed.
	 */
	private void setFieldsEnabled(boolean enabled, boolean changeTitle) {
		try {
			final EditText callsign = mCallsignField;
			final EditText password = mPasswordField;
			final Button loginButton = mLoginButton;
			callsign.setEnabled(enabled);
			password.setEnabled(enabled);
			loginButton.setEnabled(enabled);
			if (enabled) {
				scheduleEnableRestorePassword();
				if (callsign.length() <= 0) {
					callsign.requestFocus();
				} else {
					password.requestFocus();
					password.setSelection(password.length());
				}
				loginButton.setText(R.string.LogIn);
				XHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.showSoftInput(callsign, InputMethodManager.SHOW_IMPLICIT);
							imm.showSoftInput(password, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				}, 1000L);
			} else {
				++enableRestorePasswordTag;
				if (mRestorePasswordButton != null) {
					mRestorePasswordButton.setEnabled(false);
				}
				if (changeTitle) {
					loginButton.setText(R.string.LoggingIn);
				}
			}
			if (mLanguages != null) {
				int count = mLanguages.getChildCount();
				View child;
				// Walks the children from last to first; the order does not affect the result.
				for (--count; count >= 0; --count) {
					child = mLanguages.getChildAt(count);
					if (child != null) {
						child.setEnabled(enabled);
					}
				}
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Showing progress clears every action-bar action, which is why callers add the theme action
	 * back when work ends.
	 */
	@Override
	public void setProgressVisibility(boolean visible) {
		super.setProgressVisibility(visible);
		if (visible && mActionBar != null) {
			mActionBar.removeAllActions();
		}
	}

	/**
	 * Goes through the base onDriverMessage path as a titled error dialog with links made
	 * clickable.
	 */
	private void showErrorDialog(String msg) {
		final DialogInfo dialog = new DialogInfo();
		dialog.title = getString(R.string.ErrorExcl);
		dialog.message = msg;
		dialog.linkify = true;
		onDriverMessage(dialog);
	}

	private void showErrorDialog(int msgID) {
		showErrorDialog(getString(msgID));
	}

	/**
	 * Passes on the "launch" extra once, removing it from this intent so it is not forwarded
	 * twice. CLEAR_TASK exists only from Honeycomb on; together with NEW_TASK it leaves
	 * MainActivity as the only activity in its task.
	 */
	private void startMainActivity() {
		final Intent intent = new Intent(this, MainActivity.class);
		final Intent intent2 = getIntent();
		if (intent2 != null && intent2.hasExtra("launch")) {
			intent.putExtra("launch", intent2.getSerializableExtra("launch"));
			intent2.removeExtra("launch");
		}
		int flags;
		flags = intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			flags |= Intent.FLAG_ACTIVITY_CLEAR_TASK;
		}
		intent.setFlags(flags);
		tryToStartActivity(intent);
	}

	/**
	 * Finishes and shuts down the application. When ApplicationContext.onAlarm() is false, it also
	 * sends a LogOut request whose completion only defers to the base handler.
	 */
	@Override
	public void stop() {
		finish();
		restoreCallsign = null;
		restorePassword = null;
		if (ApplicationContext.onAlarm()) {
			DriverApplication.stop(this, false);
		} else {
			DriverApplication.stop(this, true);
			new DriverHelper<Void>(this, Void.class) {
				@Override
				protected void TaskCompleted(Void result, EventArgs eventArgs) {
					super.TaskCompleted(result, eventArgs);
				}
			}.LogOut();
		}
	}

	/**
	 * Wrapped so that a failing automatic login cannot break onPostCreate.
	 */
	private void tryToLogin() {
		try {
			onLoginButtonClicked(mLoginButton);
		} catch (Throwable t) {
		}
	}

	/**
	 * checkedId is the radio button id, which onPostCreate set to the array index. A code that
	 * cannot be turned into a Locale shows a retry toast. Otherwise the locale is saved and
	 * applied, and restart() is posted so the screen relaunches in the new language with the typed
	 * text kept.
	 */
	private class LanguageCheckChange implements RadioGroup.OnCheckedChangeListener {
		private final String[] languageCodes;

		public LanguageCheckChange(String[] codes) {
			languageCodes = codes;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Locale locale = null;
			try {
				locale = XLocale.getLocale(languageCodes[checkedId]);
			} catch (Throwable t) {
			}
			if (locale == null) {
				XToast.show(LoginActivityBase.this, R.string.ErrorTryAgain, false);
			} else {
				Preferences.setLocale(LoginActivityBase.this, locale);
				DriverApplication.resetLocale(LoginActivityBase.this, true);
				XHandler.post(new Runnable() {
					@Override
					public void run() {
						LoginActivityBase.this.restart();
					}
				});
			}
		}
	}

	/**
	 * Registers itself on construction and unregisters on completion. Progress tracking is
	 * switched on so onProgress drives the bar.
	 */
	private class LoginHelper extends DriverHelper<LoginResponse> {
		private final String callsign;
		private final String password;
		private final boolean newCallsign;
		private final int cityId;

		public LoginHelper(boolean newCallsign, String callsign, String password, int cityId) {
			super(LoginActivityBase.this, LoginResponse.class);
			this.newCallsign = newCallsign;
			this.callsign = callsign;
			this.password = password;
			this.cityId = cityId;
			setTrackProgress(true);
			registerHelper(this);
		}

		public void Auth() {
			Auth(callsign, password, cityId, null);
		}

		@Override
		protected void TaskCompleted(LoginResponse result, EventArgs eventArgs) {
			// A result that arrives after the activity is destroyed is ignored entirely.
			if (!isDestroyed) {
				unregisterHelper(this);
				hideProgress();
				boolean success;
				// Success needs a transport success, a non-null response and result.success > 0.
				// The value 2 resets the stored profile just as a new callsign does.
				if (eventArgs.Success && result != null && result.success > 0) {
					final SharedPreferences prefs = getPrefs();

					if (newCallsign || result.success == 2) {
						DriverApplication.resetProfile(prefs);
					}
					writeLoginData(prefs, result, callsign, password);

					DriverApplication.isLoggedIn = true;
					final Intent intent = new Intent(LoginActivityBase.this, MainActivity.class);

					intent.putExtra("login", result);

					int flags;
					flags = intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						flags |= Intent.FLAG_ACTIVITY_CLEAR_TASK;
					}
					intent.setFlags(flags);

					success = tryToStartActivity(intent);

					// isLaunched makes later onCreate or onNewIntent calls forward straight to
					// MainActivity.
					if (success) {
						DriverApplication.isLaunched = true;
						finish();
						restoreCallsign = null;
						restorePassword = null;
					} else {
						setFieldsEnabled(true);
					}
				} else {
					// On failure the splash from auto-login is replaced by the form, so the user
					// can correct the credentials.
					updateVisibility(mSplash, View.GONE);
					updateVisibility(mLoginLayout, View.VISIBLE);

					setFieldsEnabled(true);

					// The server's own message is preferred; otherwise the text depends on whether
					// the failure was a server fault or a connection error.
					if (result == null || TextUtils.isEmpty(result.message)) {
						showErrorDialog(eventArgs.ServerFault ? R.string.ServerFaultText : R.string.ConnectionErrorText);
					} else {
						showErrorDialog(result.message);
					}

					addSwitchThemeAction();

					success = false;

					// AuthFailed is reported only when helloIsOk() returns true.
					if (helloIsOk()) {
						AuthFailed(callsign, eventArgs, result);
					}
				}
				setProgressVisibility(false);
			}
		}

		@Override
		protected void onProgress(int progress, int max, int nextStepMaxTime) {
			displayProgress(progress, max, nextStepMaxTime);
		}
	}

	/**
	 * Ticks every second and moves the bar through the current step in proportion to the time
	 * elapsed since the task was created.
	 */
	private class ProgressTask extends NormalTimerTask {
		private final int progress;
		private final int max;
		private final int time;
		private final long startMS;

		public ProgressTask(int progress, int max, int time) {
			super(1000L);
			this.progress = progress;
			this.max = max;
			this.time = time;
			startMS = SystemClock.elapsedRealtime();
		}

		@Override
		public void normalRun() {
			long currentMS = SystemClock.elapsedRealtime();
			// Rounds the current time to the nearest whole second. Example: 12,340 ms becomes
			// 12,000 and 12,760 becomes 13,000.
			long ms = currentMS % 1000L;
			// Round to the nearest whole second
			if (ms > 0) {
				if (ms <= 500L) {
					currentMS -= ms;
				} else {
					currentMS += (1000L - ms);
				}
			}
			final long finalCurrentMS = currentMS;
			XHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isPaused) {
						// A task that has been replaced or cancelled (it is no longer
						// mProgressTask) stops itself on its next tick.
						if (mProgressTask != ProgressTask.this) {
							try {
								cancel();
								XTimer.purge();
							} catch (Throwable t) {
							}
						} else if (mProgress != null && time > 0) {
							int max = mProgress.getMax();
							// Clamps the elapsed milliseconds to the range [0, time], then places
							// the bar at (progress + elapsed/time) of max steps. Example:
							// progress=1, max=4, time=30000 with a bar max of 120000; after 15000
							// ms the bar is at 1.5 × 120000 / 4 = 45000.
							long subProgress = Math.min(Math.max(0L, finalCurrentMS - startMS), time);
							if (subProgress == time) {
								mProgress.setProgress((progress + 1) * max / ProgressTask.this.max);
							}
							mProgress.setProgress((int) ((progress + ((double) (subProgress)) / ((double) time)) * max / ((double) ProgressTask.this.max)));
						}
					}
				}
			});
		}
	}

	/**
	 * Disables the form while the user chooses how to receive the password. An empty callsign only
	 * shows a toast. The dialog cannot be cancelled by touching outside it; item index 1 sends
	 * "CALL" and any other item sends "SMS".
	 */
	private class RemindPasswordClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mCallsignField != null) {
				setFieldsEnabled(false);
				hideCurrentDialog();
				try {
					final String callsign = mCallsignField.getText().toString();
					if (TextUtils.isEmpty(callsign)) {
						XToast.show(LoginActivityBase.this, R.string.EnterCallsign, false);
						setFieldsEnabled(true);
					} else {
						final AlertDialog.Builder b = new AlertDialog.Builder(getDialogThemeContext());
						b.setCancelable(false);
						// Set by every explicit path, so the dismiss listener re-enables the
						// fields only when none of them ran.
						final boolean[] handled = new boolean[1];
						b.setTitle(getString(R.string.RestorePasswordQst, callsign));
						b.setItems(R.array.SendPassModes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handled[0] = true;
								setFieldsEnabled(false);
								setProgressVisibility(true);
								new SendPassHelper().SendPass(callsign, which == 1 ? "CALL" : "SMS");
								continueShowingDialogs();
							}
						});
						b.setNeutralButton(R.string.CancelCaps, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handled[0] = true;
								setFieldsEnabled(true);
								continueShowingDialogs();
							}
						});
						b.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								handled[0] = true;
								setFieldsEnabled(true);
								continueShowingDialogs();
							}
						});
						// The dialog is kept as mServiceDialog, which lets hideCurrentDialog close
						// it later.
						final AlertDialog dialog = b.show();
						mServiceDialog = dialog;
						XDialog.setTypeface(dialog);
						XDialog.setHWAccel(dialog);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (handled[0]) {
									return;
								}
								setFieldsEnabled(true);
								continueShowingDialogs();
							}
						});
					}
				} catch (Throwable t) {
					setFieldsEnabled(true);
				}
			}
		}
	}

	/**
	 * After the base completion handling, hides the progress, restores the theme action removed
	 * while progress was shown, and re-enables the form.
	 */
	private class SendPassHelper extends ToastDriverHelper {
		public SendPassHelper() {
			super(LoginActivityBase.this);
		}

		@Override
		protected void TaskCompleted(String result, EventArgs eventArgs) {
			super.TaskCompleted(result, eventArgs);
			setProgressVisibility(false);
			addSwitchThemeAction();
			setFieldsEnabled(true);
		}
	}
}
