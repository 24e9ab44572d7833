/*
 * Settings screen for audio notifications: the stream type, a master volume slider, one ringtone
 * per event and two check boxes, each bound to a static field in Preferences. Every change handler
 * copies the new value into its field and, when the service is bound, tells mService to apply it.
 * The volume slider works in tenths, and moving it to zero first asks for confirmation. Each
 * ringtone change then recomputes whether all nine event sounds are empty and passes that to
 * Preferences.setShowSoundEventsWarning. The preference XML is added in onCreate and the handlers
 * are bound in onPostCreate, both only when inflateError is false.
 */
package com.priravik.driver.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.priravik.driver.R;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.ui.utils.Compat;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.widgets.SeekBarPreference;

public class SoundPreferencesActivity extends DriverPreferenceActivity {
	/**
	 * True only when each of the nine event sound fields is null or empty; soundAlarm is not part
	 * of the check.
	 */
	private static boolean allSoundsAreDefault() {
		return TextUtils.isEmpty(Preferences.soundStatusChanged) && TextUtils.isEmpty(Preferences.soundStatusChangeZone) &&
				TextUtils.isEmpty(Preferences.soundMessage) && TextUtils.isEmpty(Preferences.soundOrderNew) &&
				TextUtils.isEmpty(Preferences.soundOrderOffered) && TextUtils.isEmpty(Preferences.soundOrderAssigned) &&
				TextUtils.isEmpty(Preferences.soundOrderNotAccepted) && TextUtils.isEmpty(Preferences.soundDriverLate) &&
				TextUtils.isEmpty(Preferences.soundClientLate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference XML is added only after a successful inflate; onPostCreate checks the
		// same flag before binding the handlers.
		if (!inflateError) {
			tryToAddPreferencesFromResource(R.xml.sound_preferences);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (!inflateError) {
			if (mActionBar != null) {
				mActionBar.setTitleRaw(R.string.AudioNotifications);
			}
			// mService is null-checked here and in every handler below, since the service may not
			// be bound while the screen is open.
			initStringPreference(Preferences.audioStreamType, "audio_stream_type", "audio_stream_type", null, new StringRunnable() {
				@Override
				public void onChange(String newValue) {
					Preferences.audioStreamType = newValue;
					if (mService != null) {
						mService.updateAudioStreamType(1);
					}
				}
			});
			// Formats a slider step as text: the wide form of step 0 is the NoSound string, and
			// every other case is step times ten plus "%", so step 7 gives "70%" and narrow step 0
			// gives "0%".
			final SeekBarPreference.Display audioVolumeDisplay = new SeekBarPreference.Display() {
				@Override
				public String fromValue(int value, boolean narrow) {
					return value <= 0 && !narrow ? getString(R.string.NoSound) : (value * 10) + "%";
				}
			};
			// The stored float volume is turned into a slider step by multiplying by 10 and adding
			// 0.5 before truncating, so 0.75 gives 8 and 0.7 gives 7.
			initSeekBarPreference(0, 10, (int) (Preferences.audioVolume * 10 + 0.5f), 10, "audio_volume", null, new SeekBarRunnable() {
				@Override
				public void onChange(final SeekBarPreference preference, final int newValue) {
					// Converts the step back to a float volume, so step 7 becomes about 0.7 and
					// step 10 becomes 1.0f.
					final float fNewValue = newValue * 0.1f;
					// Does the whole save: updates the summary, the static field and the stored
					// preference, then asks the service for a sound event through fireSoundEvent.
					// It runs at once for steps 1 to 10, and for step 0 only after Save is
					// pressed.
					Runnable saver = new Runnable() {
						@Override
						public void run() {
							if (preference != null) {
								preference.setSummary(audioVolumeDisplay.fromValue(newValue, false));
							}
							Preferences.audioVolume = fNewValue;
							SharedPreferences.Editor editor = getPrefs().edit();
							// Full volume removes the key instead of storing 1.0f.
							if (fNewValue == 1.0f) {
								editor.remove("audio_volume");
							} else {
								editor.putFloat("audio_volume", fNewValue);
							}
							// commit writes the change synchronously, so it is stored before the
							// service is called.
							editor.commit();
							if (mService != null) {
								mService.fireSoundEvent(1, false);
							}
						}
					};
					// Step 0 (newValue below 1) is not saved until the driver confirms it in a
					// dialog.
					if (newValue < 1) {
						// Any dialog still open is dismissed first so only one confirmation is on
						// screen.
						if (mDialog != null) {
							XDialog.dismiss(mDialog);
							mDialog = null;
						}
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(SoundPreferencesActivity.this);
							builder.setMessage(R.string.ConfirmLowAudioVolume);
							builder.setCancelable(false);
							Compat.setPositiveButton(builder, R.string.Save, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									saver.run();
								}
							});
							Compat.setNegativeButton(builder, R.string.Cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel moves the slider back to the step derived from the
									// unchanged Preferences.audioVolume, using the same rounding
									// as the initial value.
									preference.setValue((int) (Preferences.audioVolume * 10 + 0.5f));
									XDialog.dismiss(dialog);
								}
							});
							// The dialog is kept in mDialog so a later move to zero can dismiss it
							// before opening a new one.
							mDialog = builder.show();
							XDialog.setTypeface(false, mDialog);
							XDialog.tryToHideTopPanel(mDialog);
							XDialog.setHWAccel(mDialog);
						} catch (Throwable th) {
						}
					} else {
						// Steps 1 to 10 are saved immediately, without confirmation.
						saver.run();
					}
				}
			}, audioVolumeDisplay);
			// sound_status_changed
			initRingtonePreference(Preferences.soundStatusChanged, null, "ringring", "sound_status_changed", "sound_status_changed", new RingtoneRunnable() {
				@Override
				public void onChange(String newValue) {
					// Each ringtone handler below follows this order: store the new value, reload
					// that event's sound in the service, then call super.onChange. The field must
					// be set first so the warning check sees the new value.
					Preferences.soundStatusChanged = newValue;
					if (mService != null)
						mService.loadSound(1, true);
					super.onChange(newValue);
				}
			});
			// sound_status_change_zone
			initRingtonePreference(Preferences.soundStatusChangeZone, null, "ringring", "sound_status_change_zone", "sound_status_change_zone", new RingtoneRunnable() {
				@Override
				public void onChange(String newValue) {
					Preferences.soundStatusChangeZone = newValue;
					if (mService != null)
						mService.loadSound(2, true);
					super.onChange(newValue);
				}
			});
			// sound_message
			initRingtonePreference(Preferences.soundMessage, null, "ericsson", "sound_message", "sound_message", new RingtoneRunnable() {
				@Override
				public void onChange(String newValue) {
					Preferences.soundMessage = newValue;
					if (mService != null)
						mService.loadSound(3, true);
					super.onChange(newValue);
				}
			});
			// sound_order_new
			initRingtonePreference(Preferences.soundOrderNew, null, "tadaa", "sound_order_new", "sound_order_new", new RingtoneRunnable() {
				@Override
				public void onChange(String newValue) {
					Preferences.soundOrderNew = newValue;
					if (mService != null)
						mService.loadSound(6, true);
					super.onChange(newValue);
				}
			});
			// sound_order_offered
			initRingtonePreference(Preferences.soundOrderOffered, null, "mermaid", "sound_order_offered", "sound_order_offered", new RingtoneRunnable() {
				@Override
				public void onChange(String newValue) {
					Preferences.soundOrderOffered = newValue;
					if (mService != null)
						mService.loadSound(5, true);
					super.onChange(newValue);
				}
			});
			// sound_order_assigned
			initRingtonePreference(Preferences.soundOrderAssigned, null, "mario", "sound_order_assigned", "sound_order_assigned", new RingtoneRunnable() {
				@Override
				public void onChange(String newValue) {
					Preferences.soundOrderAssigned = newValue;
					if (mService != null)
						mService.loadSound(4, true);
					super.onChange(newValue);
				}
			});
			// sound_order_not_accepted
			initRingtonePreference(Preferences.soundOrderNotAccepted, null, "warn", "sound_order_not_accepted", "sound_order_not_accepted", new RingtoneRunnable() {
				@Override
				public void onChange(String newValue) {
					Preferences.soundOrderNotAccepted = newValue;
					if (mService != null)
						mService.loadSound(9, true);
					super.onChange(newValue);
				}
			});
			// sound_driver_late
			initRingtonePreference(Preferences.soundDriverLate, null, "warn", "sound_driver_late", "sound_driver_late", new RingtoneRunnable() {
				@Override
				public void onChange(String newValue) {
					Preferences.soundDriverLate = newValue;
					if (mService != null)
						mService.loadSound(7, true);
					super.onChange(newValue);
				}
			});
			// sound_client_late
			initRingtonePreference(Preferences.soundClientLate, null, "warn", "sound_client_late", "sound_client_late", new RingtoneRunnable() {
				@Override
				public void onChange(String newValue) {
					Preferences.soundClientLate = newValue;
					if (mService != null)
						mService.loadSound(8, true);
					super.onChange(newValue);
				}
			});
			// sound_alarm
			initRingtonePreference(Preferences.soundAlarm, null, "warn", "sound_alarm", "sound_alarm", new RingtoneRunnable() {
				@Override
				public void onChange(String newValue) {
					// The alarm handler still recomputes the warning flag, although soundAlarm
					// does not affect it.
					Preferences.soundAlarm = newValue;
					if (mService != null)
						mService.loadSound(10, true);
					super.onChange(newValue);
				}
			});
			// common
			initCheckBoxPreference(Preferences.soundAutoMove, "sound_auto_move", "sound_auto_move", true, new CheckBoxRunnable() {
				@Override
				public void onChange(boolean newValue) {
					// The check boxes only update their static field; the service is not notified.
					Preferences.soundAutoMove = newValue;
				}
			});
			initCheckBoxPreference(Preferences.soundNewOrdersInZones, "sound_new_orders_in_zones", "sound_new_orders_in_zones", false, new CheckBoxRunnable() {
				@Override
				public void onChange(boolean newValue) {
					Preferences.soundNewOrdersInZones = newValue;
				}
			});
		}
	}

	/**
	 * Shares its name with the parent's RingtoneRunnable interface and serves as the base of every
	 * ringtone handler above. Its onChange only refreshes the sound-events warning flag.
	 */
	private class RingtoneRunnable implements DriverPreferenceActivity.RingtoneRunnable {
		@Override
		public void onChange(String newValue) {
			Preferences.setShowSoundEventsWarning(SoundPreferencesActivity.this, allSoundsAreDefault());
		}
	}
}
