/*
 * Builds and runs the driver app's main settings screen on top of DriverPreferenceActivity.
 * onCreate inflates the preference XML, and onPostCreate calls initPreferences, which binds each
 * entry to its value in the static Preferences or ApplicationContext fields and attaches a
 * listener that writes changes back. Many listeners call setToRestart or set result code 102, so
 * the caller knows to rebuild its UI. A few entries start other activities for results 203 and
 * 206, and onActivityResult handles those codes. The shared mDialog field holds whichever dialog
 * is open, so each new dialog first dismisses the old one. Tapping the action bar title seven
 * times rebuilds the screen with entries that are otherwise removed.
 */
package com.priravik.driver.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.app.SimpleDialogBuilder;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.LoginResponse;
import com.priravik.driver.ui.utils.Compat;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.DeviceInfo;
import com.priravik.driver.util.Ref;
import com.priravik.driver.util.XArray;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XLocale;
import com.priravik.driver.widgets.ListPreference;
import com.priravik.driver.widgets.SeekBarPreference;

import java.util.List;
import java.util.Locale;

public class PreferencesActivity extends DriverPreferenceActivity implements IHelperContext, StaticValues {
	public static Class clazz = PreferencesActivity.class;
	
	// Number of title taps; at 7 the hidden preferences are shown
	private int doNotHidePrefs = 0;

	@Override
	public IDriverService getDriverService() {
		return null;
	}

	/**
	 * Result 203 comes from CitySelectActivity. It forwards the data to the caller with code 102
	 * and closes this screen. Result 206 comes from CitiesMapsActivity. It only refreshes the maps
	 * summary and flags a restart. Any other code, or a result that is not RESULT_OK, goes to the
	 * base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case 203:
				setResult(102, data);
				displayCitiesMaps(findPreference("cities_maps"));
				finish();
				break;

			case 206:
				displayCitiesMaps(findPreference("cities_maps"));
				setToRestart();
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data); 
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inflateError is a flag inherited from the base class. When it is set, nothing is
		// inflated, and onPostCreate skips all setup as well.
		if(!inflateError)
			tryToAddPreferencesFromResource(R.xml.preferences);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if(!inflateError) {
			final SharedPreferences prefs = getPrefs();
			final PreferenceScreen screen = getPreferenceScreen();
			
			if(mActionBar != null) {
				mActionBar.setTitleRaw(R.string.Preferences);

				// isAdm returns false, so this listener is always installed.
				if(!isAdm()) {
					mActionBar.setOnTitleClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The seventh tap clears the screen, inflates the XML again and reruns
							// initPreferences. A full rebuild is needed because the earlier pass
							// has already removed entries from the hierarchy. Taps after the
							// seventh do nothing.
							if(doNotHidePrefs < 7) {
								++doNotHidePrefs;
								if(doNotHidePrefs == 7) {
									screen.removeAll();
									tryToAddPreferencesFromResource(R.xml.preferences);
									initPreferences(prefs, screen);
								}
							}
						}
					});
				}
			}

			initPreferences(prefs, screen);
		}
	}

	private static boolean isAdm() {
		return false;
	}

	protected String getMarketPackageName() {
		return getPackageName();
	}

	/**
	 * Wires up every entry on the screen in turn. The later checks rely on doNotHidePrefs, so a
	 * second call after the title taps keeps more entries. It expects the XML from
	 * R.xml.preferences to be inflated, because the findPreference results are used without null
	 * checks.
	 */
	@SuppressWarnings("deprecation")
	private void initPreferences(
			final SharedPreferences prefs,
			final PreferenceScreen screen) {
		final boolean hasGPSReceiver = DeviceInfo.hasGpsReceiver(this),
				enableLocation = ApplicationContext.enableLocation;

		final Preference mCallsignPreference = findPreference("callsign");
		mCallsignPreference.setSummary(ApplicationContext.callsign == null ? "" : ApplicationContext.callsign);
		mCallsignPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The dialog is posted through XHandler rather than shown inside the click
				// callback. SimpleDialogBuilder.Dead is swallowed, so a failed show leaves the
				// screen unchanged.
				XHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if(mDialog != null) {
								XDialog.dismiss(mDialog);
								mDialog = null;
							}

							mDialog = new SimpleDialogBuilder(PreferencesActivity.this,
									R.string.Preferences, R.string.ForgetCallsignText, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Confirming the dialog forgets the saved login.
											// Callsign and password are removed from the stored
											// preferences, the profile is reset, the service is
											// unbound, and the activity ends with result 101. The
											// unbind call is wrapped because it throws if the
											// service was never bound.
											if(!setToRestart)
												setToRestart = true;

											final SharedPreferences.Editor editor = getPrefs().edit();
											editor.remove("callsign");
											editor.remove("password");
											editor.commit();

											ApplicationContext.callsign = null;
											DriverApplication.resetProfile(prefs, false);

											try {
												PreferencesActivity.super.getApplicationContext().unbindService(PreferencesActivity.this);
											} catch(Throwable e) {}

											setResult(101);

											finish();
										}
									}).tryToShow();
						} catch(SimpleDialogBuilder.Dead ex) {
						}
					}
				});
				return true;
			}
		});

		final Preference mCityPreference = findPreference("city");
		// The stored city name is shown as the summary. When no name is stored, the default string
		// is used.
		String cityName = prefs.getString("cityname", null);
		if(cityName == null)
			cityName = getString(R.string._default);
		mCityPreference.setSummary(cityName);
		mCityPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivityForResult(new Intent(PreferencesActivity.this, CitySelectActivity.class), 203);
				return true;
			}
		});

		// Preferences.language can be shorter than an entry in language_codes. The first code that
		// starts with it is used as the list value. For example, a stored "en" selects the first
		// code beginning with "en". When nothing matches, the raw value is kept.
		String languagePrefValue = Preferences.language;
		if(Preferences.language != null) {
			try {
				final Resources r = getResources();
				final String[] language_codes = r.getStringArray(R.array.language_codes);
				if(language_codes != null) {
					for(int i = 0; i < language_codes.length; ++i) {
						if(language_codes[i] != null && language_codes[i].startsWith(Preferences.language)) {
							languagePrefValue = language_codes[i];
							break;
						}
					}
				}
			} catch(Throwable er) {}
		}

		// These Ref holders keep the list value and summary from before any change. Every path
		// that does not finish the activity uses them to put the old language back. They are
		// filled right after initStringPreference returns.
		final Ref<String> languageSrcValue = new Ref<String>();
		final Ref<CharSequence> languageSrcSummary = new Ref<CharSequence>();
		final ListPreference languagePref = initStringPreference(languagePrefValue,
				"language", null, null, new StringRunnable2() {
					@Override
					public void onChange(final android.preference.ListPreference preference, final String newValue) {
						// Picking the language already shown does nothing. A different one opens a
						// confirmation dialog. OK re-authenticates with the server in the new
						// language, while Cancel restores the old value.
						if(newValue != null && !newValue.equals(languageSrcValue.obj)) {
							if(mDialog != null) {
								XDialog.dismiss(mDialog);
								mDialog = null;
							}

							try {
								AlertDialog.Builder alert = new AlertDialog.Builder(PreferencesActivity.this)
								.setMessage(R.string.ApplySelectedLanguageQst).setCancelable(false);

								Compat.setPositiveButton(alert, "OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The list is disabled and the progress indicator shown
										// while Reauth runs. TaskCompleted undoes both on every
										// path except success, which finishes the activity
										// instead.
										final ListView list = getListView();
										if(list != null)
											list.setEnabled(false);

										if(mActionBar != null)
											mActionBar.setProgressVisibility(true);

										final Locale locale = XLocale.getLocale(newValue);
										if(locale == null) {
											XToast.show(PreferencesActivity.this, R.string.ErrorTryAgain, false);
										} else {
											new DriverHelper<LoginResponse>(PreferencesActivity.this, LoginResponse.class) {
												@Override
												protected void TaskCompleted(LoginResponse response, EventArgs args) {
													// The result is ignored if the activity was
													// destroyed while the request ran.
													if(!PreferencesActivity.this.isDestroyed) {
														if(args.Success && response != null) {
															// A positive success value switches to the new
															// locale. Application context and login data are
															// reset from the response, and the cached "zones"
															// and "orders" are dropped. Locale and tile sources
															// are reset, and the login response is passed back
															// with force_update. The return skips the restore
															// code below.
															if(response.success > 0) {
																final SharedPreferences prefs = getPrefs();

																ApplicationContext.reset(prefs);

																writeLoginData(prefs, response, null, null);

																final SharedPreferences.Editor editor = prefs.edit();
																editor.remove("zones");
																editor.remove("orders");
																editor.commit();

																Preferences.setLocale(PreferencesActivity.this, locale);
																DriverApplication.resetLocale(PreferencesActivity.this, true);
																DriverApplication.resetTileSources();

																Intent intent = new Intent();
																intent.putExtra("login", response);
																intent.putExtra("force_update", true);
																PreferencesActivity.this.setToRestart(intent);

																PreferencesActivity.this.finish();
																return;
															} else if(TextUtils.isEmpty(response.message)) {
																showError(args);
															} else {
																try {
																	if(mDialog != null) {
																		XDialog.dismiss(mDialog);
																		mDialog = null;
																	}

																	AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesActivity.this);
																	builder.setTitle(R.string.ErrorExcl).setMessage(response.message).setNeutralButton("OK", new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			mDialog = null;
																		}
																	});

																	mDialog = builder.show();
																	XDialog.setTypeface(mDialog);
																	XDialog.tryToLinkify(mDialog);

																	XDialog.setHWAccel(mDialog);
																} catch(Throwable er) {}
															}
														} else {
															showError(args);
														}

														// Every outcome that reaches here, including server
														// errors, restores the list to the language shown
														// before the change.
														preference.setValue(languageSrcValue.obj);
														preference.setSummary(languageSrcSummary.obj);

														if(list != null)
															list.setEnabled(true);

														if(mActionBar != null)
															mActionBar.setProgressVisibility(false);
													}
												}
											}.Reauth(-1, locale.getLanguage());
										}
									}
								});

								Compat.setNegativeButton(alert, R.string.CancelCaps, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										preference.setValue(languageSrcValue.obj);
										preference.setSummary(languageSrcSummary.obj);
									}
								});

								mDialog = alert.show();
								XDialog.setTypeface(false, mDialog);
								XDialog.tryToHideTopPanel(mDialog);

								XDialog.setHWAccel(mDialog);
							} catch(Throwable er) {
								XToast.show(PreferencesActivity.this, R.string.ErrorTryAgain, false);
							}
						}
					}
		});
		languageSrcValue.obj = languagePref.getValue();
		languageSrcSummary.obj = languagePref.getSummary();

		try {
			final Resources.Theme theme = getTheme();
			TypedValue tv = new TypedValue();
			// Two theme attributes are used. From Honeycomb on, the resource is set through
			// setIcon. On older versions the other attribute is used with setOldIcon. A zero
			// resourceId means the theme does not define the attribute, and then no icon is set.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				theme.resolveAttribute(R.attr.taximaximIconLanguage, tv, true);
				if(tv.resourceId != 0) {
					languagePref.setIcon(tv.resourceId);
				}
			} else {
				theme.resolveAttribute(R.attr.taximaximIconLanguagePref, tv, true);
				if(tv.resourceId != 0) {
					languagePref.setOldIcon(tv.resourceId);
				}
			}
		} catch(Throwable er) {}

		final Preference citiesMaps = findPreference("cities_maps");
		citiesMaps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					startActivityForResult(new Intent(PreferencesActivity.this, CitiesMapsActivity.class), 206);
				} catch(Throwable er) {
					XToast.show(PreferencesActivity.this, R.string.ErrorTryAgain, false);
				}
				return true;
			}
		});
		displayCitiesMaps(citiesMaps);

		initUrlPreference("cabinet", screen, "http://company.example/drivercabinet/");

		// The store entry is kept only if the market intent resolves to an enabled activity whose
		// package, lowercased, is listed in GOOGLE_PLAY_STORE_PACKAGES. In every other case,
		// including an exception or an empty package name, storeIntent ends up null and the entry
		// is removed.
		Intent storeIntent = null;
		String packageName = getMarketPackageName();
		if(!TextUtils.isEmpty(packageName)) {
			try {
				storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));

				List<ResolveInfo> lri = getPackageManager().queryIntentActivities(storeIntent, PackageManager.GET_ACTIVITIES);
				boolean found = false;
				if(lri != null) {
					for(ResolveInfo ri : lri) {
						if(ri != null && ri.activityInfo != null) {
							// The enabled check runs only from Honeycomb on. On older versions
							// every resolved activity is a candidate.
							if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
								if(!ri.activityInfo.isEnabled())
									continue;
							}
							if(ri.activityInfo.packageName != null &&
									XArray.indexOf(GOOGLE_PLAY_STORE_PACKAGES, ri.activityInfo.packageName.toLowerCase()) >= 0) {
								found = true;
								break;
							}
						}
					}
				}

				// FLAG_ACTIVITY_NEW_TASK is added so the store opens in its own task.
				if(found)
					storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				else
					storeIntent = null;
			} catch(Throwable er) {
				storeIntent = null;
			}
		}
		final Preference mStorePreference = findPreference("store");
		if(storeIntent == null) {
			screen.removePreference(mStorePreference);
		} else {
			final Intent finalStoreIntent = storeIntent;
			mStorePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				private final Intent intent = finalStoreIntent;

				@Override
				public boolean onPreferenceClick(Preference preference) {
					try {
						startActivity(intent);
					} catch(Throwable er) {
						XToast.show(PreferencesActivity.this, R.string.CanNotStartApplicationTryAgain, false);
					}
					return true;
				}
			});
		}

		initUrlPreference("forum", screen, "http://forum.company.example/");

		// keepScreenOn, manageBrightness and vibrate pass through callBaseActivityOnResume, so the
		// shared BaseActivity resume step runs again with the new value. Other check boxes only
		// set the static field or flag a restart.
		initCheckBoxPreference(Preferences.keepScreenOn, "keepscreenon", "keepscreenon", false,
				new CheckBoxRunnable() {
					@Override public void onChange(boolean value) {
						Preferences.keepScreenOn = value;
						callBaseActivityOnResume();
					}
				});

		initCheckBoxPreference(Preferences.manageBrightness, "managebrightness", "managebrightness", true,
				new CheckBoxRunnable() {
					@Override public void onChange(boolean value) {
						Preferences.manageBrightness = value;
						callBaseActivityOnResume();
					}
				});

		initCheckBoxPreference(Preferences.vibrate, "vibrate", "vibrate", true,
				new CheckBoxRunnable() {
					@Override public void onChange(boolean value) {
						Preferences.vibrate = value;
						callBaseActivityOnResume();
					}
				});

		initCheckBoxPreference(Preferences.confirmOrderDriving, "confirm_order_driving", "confirm_order_driving", true,
				new CheckBoxRunnable() {
					@Override public void onChange(boolean value) {
						Preferences.confirmOrderDriving = value;
					}
				});

		initAlarmButtonPreference();

		// Hiding the map view also changes the cities-maps entry. displayCitiesMaps disables that
		// entry and shows the EnableMaps text whenever Preferences.visibileMapView is false.
		initCheckBoxPreference(Preferences.visibileMapView, "visible_map_view", "map_view_visible", true,
				new CheckBoxRunnable() {
					@Override public void onChange(boolean value) {
						Preferences.setMapViewVisibile(PreferencesActivity.this, value);
						if(citiesMaps != null)
							displayCitiesMaps(citiesMaps);
						setToRestart();
					}
				});

		// The box is checked when the current theme is the ActionBarIcon style. Toggling it
		// switches between ActionBarIcon and ActionBarItem and requires a restart.
		initCheckBoxPreference(Preferences.theme == com.priravik.driver3.R.style.ActionBarIcon, "theme", null, false,
				new CheckBoxRunnable() {
					@Override public void onChange(boolean value) {
						Preferences.setTheme(PreferencesActivity.this, value ? com.priravik.driver3.R.style.ActionBarIcon : com.priravik.driver3.R.style.ActionBarItem);
						setToRestart();
					}
				});

		Resources r = getResources();
		// When the resource flag says the day/night button is always shown, the option is
		// disabled. Otherwise the choice is stored as an int, 1 or 0, under "day_night_button"
		// next to the static field.
		if(r.getBoolean(R.bool.day_night_button_always)) {
			disableCheckBoxPreference("day_night_button", false, true,
					(PreferenceCategory)findPreference("display"));
		} else {
			initCheckBoxPreference(Preferences.dayNightButton > 0, "day_night_button", null, false,
					new CheckBoxRunnable() {
						@Override public void onChange(boolean value) {
							setToRestart();

							Preferences.dayNightButton = value ? 1 : 0;

							getPrefs().edit().putInt("day_night_button", Preferences.dayNightButton).commit();
						}
					});
		}

		if(DeviceInfo.shouldDisplayMenuButton(this)) {
			initCheckBoxPreference(Preferences.menuEverywhere, "menu_everywhere", "menu_everywhere", false,
					new CheckBoxRunnable() {
						@Override public void onChange(boolean value) {
							Preferences.menuEverywhere = value;
							if(!setToRestart)
								setToRestart();
						}
					});
		} else {
			disableCheckBoxPreference("menu_everywhere", false, true,
					(PreferenceCategory)findPreference("display"));
		}

		initCheckBoxPreference(Preferences.tabsAlbumRight, "tabs_album_right", "tabs_album_right", false,
				new CheckBoxRunnable() {
					@Override public void onChange(boolean value) {
						Preferences.tabsAlbumRight = value;
						setToRestart();
					}
				});

		PackageManager pm = getPackageManager();
		// The zoom controls option is offered on multitouch devices, and also when the package
		// manager is null. On other devices it is disabled.
		if(pm == null || pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
			initCheckBoxPreference(Preferences.zoomControls, "zoom_controls", "zoom_controls", false,
					new CheckBoxRunnable() {
						@Override public void onChange(boolean value) {
							Preferences.zoomControls = value;
							setToRestart();
						}
					});
		} else {
			disableCheckBoxPreference("zoom_controls", false, true,
					(PreferenceCategory)findPreference("display"));
		}

		initIntegerPreference(Preferences.moreTabInfoButtons, "more_tab_info_buttons", "change_status_buttons2",
				-1, -1,
				new IntegerRunnable() {
					@Override public void onChange(int value) {
						Preferences.moreTabInfoButtons = value;
						setToRestart();
					}
				});

		// && binds tighter than ||. The entry is therefore removed while fewer than seven title
		// taps have happened, or whenever zones_orders_grid_land is false. It is shown only after
		// the taps and only with that resource flag set.
		if(!isAdm() && doNotHidePrefs < 7 || !r.getBoolean(R.bool.zones_orders_grid_land)) {
			((PreferenceCategory)findPreference("display")).removePreference(
					findPreference("zones_two_columns_order"));
		} else {
			initIntegerPreference(Preferences.listsTwoColumnsOrder, "zones_two_columns_order", "zones_two_columns_order",
					0, 0,
					new IntegerRunnable() {
						@Override public void onChange(int value) {
							Preferences.listsTwoColumnsOrder = value;
						}
					},
					true, true);
		}

		if(!isAdm() && doNotHidePrefs < 7) {
			((PreferenceCategory)findPreference("display")).removePreference(findPreference("zeros"));
		} else {
			initCheckBoxPreference(Preferences.zeros, "zeros", "zeros", false,
					new CheckBoxRunnable() {
						@Override public void onChange(boolean value) {
							Preferences.zeros = value;
							setToRestart();
						}
					});			
		}

		initIntegerPreference(Preferences.zoneHeight, "zones_item_size", "zone_height", 3, 0,
				new IntegerRunnable() {
					@Override
					public void onChange(int value) {
						Preferences.zoneHeight = value;
					}
				},
				true, true);

		final android.preference.ListPreference fontScalePref = (android.preference.ListPreference)findPreference("font_scale");

		// The current scale is mapped to a list index. An exact match wins. Otherwise the first
		// entry larger than the scale is used, and if none is larger, the last entry. For entries
		// 0.85, 1.0, 1.15 and a stored 0.9, the index is 1. Entries that fail to parse are stored
		// as Float.MIN_VALUE.
		final CharSequence[] fontScalesSrc = fontScalePref.getEntryValues();
		if(fontScalesSrc != null && fontScalesSrc.length > 0) {
			final float[] fontScales = new float[fontScalesSrc.length];
			int index = -1;
			int indexExact = -1;
			final float fontScaleSrc = Preferences.fontScale3;

			for(int i = 0; i < fontScalesSrc.length; ++i) {
				try {
					fontScales[i] = Float.valueOf(fontScalesSrc[i].toString());

					if(indexExact == -1) {
						if(fontScaleSrc == fontScales[i]) {
							indexExact = i;
						} else if(index == -1 && fontScaleSrc < fontScales[i]) {
							index = i;
						}
					}
				} catch(Throwable er) {
					fontScales[i] = Float.MIN_VALUE;
				}
			}

			if(indexExact == -1) {
				if(index == -1)
					index = fontScales.length - 1;
			} else {
				index = indexExact;
			}

			fontScalePref.setValueIndex(index);
			fontScalePref.setSummary(fontScalePref.getEntries()[index]);

			// The listener saves the scale as "font_scale_3" itself and then returns false. The
			// framework therefore does not persist the raw value, and the index and summary are
			// set by hand. The first change in a session sets result 102 and flags a restart.
			fontScalePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					try {
						final float newFontScale = Float.valueOf(newValue.toString());

						Preferences.fontScale3 = newFontScale;

						getPrefs().edit().putFloat("font_scale_3", newFontScale).commit();

						if(!setToRestart) {
							setResult(102);
							setToRestart = true;
						}

						// An exact match stops the loop. Otherwise each larger entry overwrites
						// index, so the last larger entry is kept. With no match and no larger
						// entry, index falls back to 0. For entries 0.85, 1.0, 1.15 and a value of
						// 1.0, index is 1.
						int index = -1;
						for(int i = 0; i < fontScales.length; ++i) {
							if(newFontScale == fontScales[i]) {
								index = i;
								break;
							}
							if(newFontScale < fontScales[i])
								index = i;
						}

						if(index == -1)
							index = 0;

						fontScalePref.setValueIndex(index);
						fontScalePref.setSummary(fontScalePref.getEntries()[index]);

						mActionBar.updateTypeFace();
					} catch(Throwable er) {}

					return false;
				}
			});
		}

		initCheckBoxPreference(Preferences.fontScaleDialogs3, "font_scale_dialogs", "font_scale_dialogs_3", false,
				new CheckBoxRunnable() {
					@Override public void onChange(boolean value) {
						Preferences.fontScaleDialogs3 = value;
					}
				});

		initStringPreference(Preferences.audioStreamType, "audio_stream_type", "audio_stream_type",
				null,
				new StringRunnable() {
					@Override public void onChange(String value) {
						Preferences.audioStreamType = value;
						// The running service, when bound, is told to apply the new stream type at
						// once.
						if(mService != null)
							mService.updateAudioStreamType(1);
					}
				});

		// Shows the step as a percentage, for example 7 as "70%". Step 0 shows the NoSound text,
		// except on the floating thumb while dragging.
		final SeekBarPreference.Display audioVolumeDisplay = new SeekBarPreference.Display() {
			@Override public String fromValue(int value, boolean floatingThumb) {
				return value <= 0 && !floatingThumb ?
						getString(R.string.NoSound) :
							value*10 + "%";
			}
		};
		// The bar runs from 0 to 10. The start position is the stored volume times ten, rounded. A
		// stored 0.75 gives 7.5 + 0.5 = 8.
		initSeekBarPreference(
				0, 10, (int)(Preferences.audioVolume * 10f + 0.5f), 10,
				"audio_volume", null,
				new SeekBarRunnable() {
					@Override
					public void onChange(final SeekBarPreference preference, final int newValue) {
						// Each step is a tenth of full volume. saver updates the summary and
						// static field, then stores the float. The key is removed instead when the
						// value equals 1. Finally it asks the service to play a sound event, so
						// the new level can be heard.
						final float fNewValue = newValue * 0.1f;

						final Runnable saver = new Runnable() {
							@Override
							public void run() {
								if(preference != null)
									preference.setSummary(audioVolumeDisplay.fromValue(newValue, false));

								Preferences.audioVolume = fNewValue;

								final SharedPreferences.Editor editor = getPrefs().edit();
								if(fNewValue == 1)
									editor.remove("audio_volume");
								else
									editor.putFloat("audio_volume", fNewValue);
								editor.commit();

								if(mService != null)
									mService.fireSoundEvent(1, false);
							}
						};

						// Moving to step 0 asks for confirmation before saving. Cancel moves the
						// bar back to the stored volume, rounded the same way as at startup.
						if(newValue < 1) {
							try {
								if(mDialog != null) {						
									XDialog.dismiss(mDialog);
									mDialog = null;
								}

								AlertDialog.Builder alert = new AlertDialog.Builder(PreferencesActivity.this)
								.setMessage(R.string.ConfirmLowAudioVolume).setCancelable(false);

								Compat.setPositiveButton(alert, R.string.Save, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										saver.run();
									}
								});

								Compat.setNegativeButton(alert, R.string.CancelCaps, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										preference.setValue((int)(Preferences.audioVolume * 10f + 0.5f));

										XDialog.dismiss(dialog);
									}
								});

								mDialog = alert.show();
								XDialog.setTypeface(false, mDialog);
								XDialog.tryToHideTopPanel(mDialog);
							} catch(Throwable er) {}
						} else {
							saver.run();
						}
					}
				},
				audioVolumeDisplay);

		final Preference events = findPreference("events");
		events.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override public boolean onPreferenceClick(Preference preference) {
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							startActivity(new Intent(PreferencesActivity.this, SoundPreferencesActivity.class));
						} catch(Throwable er) {
							XToast.show(PreferencesActivity.this, R.string.ErrorTryAgain, false);
						}
					}
				};

				// While Preferences.showSoundEventsWarning is set, SoundPreferencesActivity opens
				// only after the user confirms the ringtone warning. Otherwise it opens directly.
				if(Preferences.showSoundEventsWarning) {
					try {
						if(mDialog != null) {
							XDialog.dismiss(mDialog);
							mDialog = null;
						}

						mDialog = new SimpleDialogBuilder(PreferencesActivity.this, 0, R.string.RingtonesWarning,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										runnable.run();
									}
								}).tryToShow();
						XDialog.tryToHideTopPanel(mDialog);
					} catch(SimpleDialogBuilder.Dead ex) {
					} catch(Throwable er) {
						XToast.show(PreferencesActivity.this, R.string.ErrorTryAgain, false);
					}
				} else {
					runnable.run();
				}

				return true;
			}
		});

		initCheckBoxPreference(Preferences.copyChatText, "copy_chat_text", "copy_chat_text", false,
				new CheckBoxRunnable() {
					@Override public void onChange(boolean value) {
						Preferences.copyChatText = value;
						setToRestart();
					}
				});

		initStringPreference(Preferences.addressInChat, "address_in_chat", "address_in_chat",
				null,
				new StringRunnable() {
					@Override public void onChange(String value) {
						Preferences.addressInChat = value;
						setToRestart();
					}
				});

		final boolean openglAvailable = DriverApplication.isOpenglAvailable();
		// The hardware acceleration option needs OpenGL and Honeycomb or later. On other devices
		// it is disabled, and the summary tells whether the device cannot manage the option or
		// does not support it.
		if(openglAvailable && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			final CheckBoxPreference compatHWA = initCheckBoxPreference(Preferences.hardwareAcceleration,
					"compat_hardware_acceleration", null, false,
					new CheckBoxRunnable2() {
						@Override public void onChange(final CheckBoxPreference preference, boolean value) {
							// Turning it on requires confirming the warning. Cancelling the dialog
							// unchecks the box again. Turning it off applies at once.
							if(value) {
								SimpleDialogBuilder builder = new SimpleDialogBuilder(PreferencesActivity.this,
										R.string.WarningExcl, R.string.HardwareAccelerationWarning,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												set(true);
											}
										});
								builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override public void onCancel(DialogInterface dialog) {
										preference.setChecked(false);
									}
								});
								try {
									builder.tryToShow();
								} catch(Throwable er) {}
							} else {
								set(value);
							}
						}

						// Saves the setting. On the first change in a session it sets result 102
						// and flags a restart.
						private void set(boolean value) {
							Preferences.setHardwareAcceleration(PreferencesActivity.this, value);
							if(!setToRestart) {
								setResult(102);
								setToRestart = true;
							}
						}
					});
			compatHWA.setSummary(R.string.HardwareAccelerationSummary);
		} else {
			disableCheckBoxPreference("compat_hardware_acceleration", false, false, null,
					getString(openglAvailable ? R.string.UnmanageableOnThisDevice : R.string.UnavailableOnThisDevice));
		}

		initGPSPreference(enableLocation, hasGPSReceiver);

		initCheckBoxPreference(Preferences.showToastWhenMinimized,
				"compat_notify_when_minimized", "show_toast_when_minimized", true,
				new CheckBoxRunnable() {
					@Override public void onChange(boolean value) {
						Preferences.showToastWhenMinimized = value;
						// The same box also sets Preferences.detectLaunchers. The
						// showToastWhenMinimizedIsSet flag records that the user has chosen a
						// value. "do_not_detect_launchers" is removed when the box is checked and
						// written otherwise.
						Preferences.showToastWhenMinimizedIsSet = true;

						Preferences.detectLaunchers = value;

						SharedPreferences.Editor editor = getPrefs().edit();
						if(value) {
							editor.remove("do_not_detect_launchers");
						} else {
							editor.putBoolean("do_not_detect_launchers", false);
						}
						editor.commit();
					}
				});

		initCheckBoxPreference(Preferences.compatAnimation,
				"compat_animation", "compat_animation", true,
				new CheckBoxRunnable() {
					@Override public void onChange(boolean value) {
						Preferences.compatAnimation = value;
					}
				});

		initCheckBoxPreference(Preferences.compatDialogsButtons,
				"compat_dialogs_buttons", "compat_dialogs_buttons", false,
				new CheckBoxRunnable() {
					@Override public void onChange(boolean value) {
						Preferences.compatDialogsButtons = value;
					}
				});

		// Drag and drop is offered from Honeycomb on. It defaults to on from Ice Cream Sandwich.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			initCheckBoxPreference(Preferences.compatDragNDrop,
					"compat_drag_n_drop", "drag_n_drop", Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH,
					new CheckBoxRunnable() {
						@Override public void onChange(boolean value) {
							Preferences.compatDragNDrop = value;
						}
					});
		} else {
			disableCheckBoxPreference("compat_drag_n_drop", false, true,
					(PreferenceCategory)findPreference("compatibility"));
		}
	}

	/**
	 * DriverApplication.updateGPSPreference is called first so ApplicationContext.enableLocation
	 * is current before the GPS entry is rebuilt. Both alarm button callbacks use this after
	 * changing the alarm setting.
	 */
	private void updateGPSPreference(boolean hasGPSReceiver) {
		DriverApplication.updateGPSPreference(this);
		initGPSPreference(ApplicationContext.enableLocation, hasGPSReceiver);
	}

	/**
	 * The alarm button is usable only when panic is available, always-use-GPS is on, and the
	 * device has a GPS receiver. Each failing condition disables the box with its own summary.
	 * When panic is unavailable, the entry is passed with the display category and no summary. The
	 * method runs again whenever always-use-GPS changes, so the checks must leave the entry in the
	 * right state from any earlier state.
	 */
	private void initAlarmButtonPreference() {
		final boolean availablePanic = ApplicationContext.availablePanic > 0;
		final boolean hasGPSReceiver = DeviceInfo.hasGpsReceiver(this);

		if(availablePanic) {
			if(Preferences.alwaysUseGps) {
				if(hasGPSReceiver) {
					final CheckBoxPreference pref =
							initCheckBoxPreference(Preferences.alarmButton,
									"alarm_button", null, false,
									new CheckBoxRunnable2() {
										// Turning the alarm button on requires confirming a
										// warning. Cancel, or a failure to show the dialog,
										// unchecks the box. Either direction then rebuilds the GPS
										// entry, because the alarm button forces GPS, and flags a
										// restart.
										@Override public void onChange(final CheckBoxPreference preference, boolean value) {
											if(value) {
												if(mDialog != null) {
													XDialog.dismiss(mDialog);
													mDialog = null;
												}

												try {
													AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesActivity.this);
													builder.setTitle(R.string.WarningExcl)
													.setMessage(R.string.AlarmButtonWarningMsg);

													Compat.setPositiveButton(builder, "OK", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															Preferences.setAlarmButton(PreferencesActivity.this, true);
															updateGPSPreference(hasGPSReceiver);
															setToRestart();
														}
													});

													Compat.setNegativeButton(builder, R.string.Cancel, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															preference.setChecked(false);
														}
													});

													builder.setCancelable(false);

													mDialog = builder.show();
													XDialog.setTypeface(Preferences.fontScaleDialogs3, mDialog);
													XDialog.setHWAccel(mDialog);
												} catch(Throwable er) {
													preference.setChecked(false);
												}
											} else {
												Preferences.setAlarmButton(PreferencesActivity.this, false);
												updateGPSPreference(hasGPSReceiver);
												setToRestart();
											}
										}
									});
					// These reset the enabled state and summary, which an earlier call may have
					// set while disabling the box.
					pref.setEnabled(true);
					pref.setSelectable(true);
					pref.setSummary(null);

					// During an active alarm, the box is locked at its current value with the
					// AlarmNoDisableInAlarm summary.
					if(ApplicationContext.onAlarm()) {
						disableCheckBoxPreference("alarm_button", Preferences.alarmButton,
								false, null).setSummary(R.string.AlarmNoDisableInAlarm);
					}
				} else {		
					disableCheckBoxPreference("alarm_button", false, false, null)
					.setSummary(R.string.NoGPSSummary);
				}
			} else {		
				disableCheckBoxPreference("alarm_button", false, false, null)
				.setSummary(R.string.EnableGPSForAlarmButton);
			}
		} else {
			disableCheckBoxPreference("alarm_button", false, false,
					(PreferenceCategory)findPreference("display"));
		}
	}

	private void initGPSPreference(boolean enableLocation, boolean hasGPSReceiver) {
		final CheckBoxPreference pref;
		// GPS is forced on when requireGPS is above 1, the alarm button is on, or an alarm is
		// active. The box is then disabled and checked. When location is off in the current city,
		// or there is no receiver, it is disabled and unchecked. The summary favors the missing
		// receiver over the other reasons.
		final boolean enforceGPS = (ApplicationContext.requireGPS > 1 ||
				Preferences.alarmButton || ApplicationContext.onAlarm());
		if(enforceGPS ||
				!enableLocation || !hasGPSReceiver) {
			pref = disableCheckBoxPreference("compat_always_use_gps", enforceGPS, false, null);
			if(hasGPSReceiver) {
				if(enforceGPS) {
					pref.setSummary(R.string.GPSMustBeEnabledSummary);
				} else {
					pref.setSummary(R.string.GeolocationIsDisabledInCurrentCity);
				}
			} else {
				pref.setSummary(R.string.NoGPSSummary);
			}
		} else {
			// In the normal case, changing always-use-GPS rebuilds the alarm button entry, because
			// that entry depends on it, and notifies DriverApplication.
			pref = initCheckBoxPreference(Preferences.alwaysUseGps,
					"compat_always_use_gps", "always_use_gps", true,
					new CheckBoxRunnable() {
						@Override public void onChange(boolean value) {
							Preferences.alwaysUseGps = value;
							initAlarmButtonPreference();
							DriverApplication.updateGPSPreference(PreferencesActivity.this);
						}
					});
			pref.setEnabled(true);
			pref.setSelectable(true);
			pref.setSummary(null);
		}
	}

	/**
	 * Builds the maps summary from the online or offline source name. When a night source is set,
	 * the text becomes two lines, such as "AtDay: OnlineMapSource: name" followed by "AtNight:
	 * OfflineMapSource: night name". The entry is disabled with a single reason line when the SD
	 * card is missing or the map view is hidden. The SD card reason takes priority. A null
	 * preference is ignored.
	 */
	@SuppressWarnings("deprecation")
	private void displayCitiesMaps(Preference preference) {
		if(preference != null) {
			final StringBuilder line = new StringBuilder();

			if(DeviceInfo.isSDCardAvailable() && Preferences.visibileMapView) {
				preference.setEnabled(true);

				String titleSrc;

				if(Preferences.useOnlineMapsSource) {
					titleSrc = DriverApplication.getTileSourceName(this, false);
					line.append(getString(R.string.OnlineMapSource));
					if(titleSrc != null) {
						line.append(": ").append(titleSrc);
					}
				} else {
					titleSrc = Preferences.offlineMapsSourceName;
					line.append(getString(R.string.OfflineMapSource));
					if(titleSrc != null) {
						line.append(": ").append(titleSrc);
					}
				}

				if(Preferences.offlineMapsSourceNight != null) {
					line.insert(0, ": ").insert(0, getString(R.string.AtDay));

					line.append('\n').append(getString(R.string.AtNight)).append(": ").append(getString(R.string.OfflineMapSource));
					titleSrc = Preferences.offlineMapsSourceNameNight;
					if(titleSrc != null) {
						line.append(": ").append(titleSrc);
					}
				}

				preference.setSummary(line);
			} else {
				preference.setSummary(line.append(
						getString(
								!DeviceInfo.isSDCardAvailable() ?
										R.string.SDCardIsUnavailable :
											R.string.EnableMaps)
						));
				preference.setEnabled(false);
			}
		}
	}

	/**
	 * Runs BaseActivity's static resume step on this activity after a display setting changes.
	 */
	private void callBaseActivityOnResume() {
		BaseActivity.onResume(this);
	}
}
