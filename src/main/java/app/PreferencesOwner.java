package app;

import android.content.SharedPreferences;

/** A screen that holds the app's preferences (base.BaseActivity: the old app's "Preferences"). */
public interface PreferencesOwner {

    SharedPreferences getPreferences();
}
