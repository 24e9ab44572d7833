package com.quararo.login.callsign;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import javax.inject.Inject;

import branding.LoginSettings;
import links.TermsLinkFormatter;

/**
 * The newer login screens' base (CallsignLoginActivity): what they take from the application's
 * component, setting the layout up, and the hooks of what follows a login.
 */
public abstract class BaseLoginActivity extends base.BaseActivity {

    @Inject
    protected CallsignViewModel.Factory viewModelFactory;

    @Inject
    protected LoginSettings loginSettings;

    @Inject
    protected LoginAnalytics analytics;

    @Inject
    protected dagger.Lazy<LoginSuccessHandler> loginSuccessHandler;

    @Inject
    protected TermsLinkFormatter linkFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the help button shows only while there is a help page to open
        app.AppConfig.helpUrl = new LoginLinks(this).help();
    }

    /**
     * Sets the layout as the screen's content; false, with nothing set, when it cannot be made.
     * fullscreen hides the status bar; keepScreenOn keeps the screen on while this one shows.
     */
    protected boolean setupContentView(int layoutId, boolean fullscreen, boolean keepScreenOn) {
        try {
            setContentView(layoutId);
        } catch (RuntimeException e) {
            logging.Logger.tag(getClass().getSimpleName()).error(e, "setContentView failed");
            return false;
        }
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return true;
    }

    /** The layout could not be made: said, and the screen closes. */
    protected void onSetupFailed() {
        Toast.makeText(this, com.priravik.driver.R.string.default_error_message, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * The login is done and nothing more is to be asked before the app goes on (the old main
     * screen asks for the permissions it needs itself); a screen moves on from here.
     */
    public void onSuccessPermissionsResult() {
    }

    /** Whether a change of constraints needs a layout asked for: before Android 7 applyTo may not ask for one. */
    protected boolean isLayoutRequestNeeded() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    /** Makes the screen anew (as after a change of language). */
    public void restart() {
        recreate();
    }

    /**
     * Driver cards read by NFC: the dispatch server has no card login, so nothing is read (the
     * view model never turns reading on).
     */
    protected void startNfcReading() {
    }

    protected void stopNfcReading() {
    }
}
