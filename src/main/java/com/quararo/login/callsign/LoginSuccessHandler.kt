package com.quararo.login.callsign

import android.content.Intent
import com.priravik.driver.app.DriverApplication

/**
 * What follows a login on a login screen: the login reply goes with the intent the screen was
 * given ("login_intent", the old main screen's) as its "login" extra, as the old login hands it to
 * the main screen, and the screen moves on (onSuccessPermissionsResult: the old main screen asks
 * for the permissions it needs itself). Once the screen has closed on it the app counts as launched,
 * as after the old login.
 */
class LoginSuccessHandler(private val repository: CallsignRepository) {

    /**
     * refreshToken and refreshProfile: whether the push token and the profile are to be sent again
     * after this login; the old main screen's driver service does both after any login, so nothing
     * more is done for them here.
     */
    fun handle(activity: BaseLoginActivity, refreshToken: Boolean, refreshProfile: Boolean) {
        val intent = activity.intent
        @Suppress("DEPRECATION")
        val loginIntent = intent.getParcelableExtra<Intent>("login_intent") ?: Intent()
        repository.lastLogin?.let { loginIntent.putExtra("login", it) }
        intent.putExtra("login_intent", loginIntent)
        activity.onSuccessPermissionsResult()
        if (activity.isFinishing)
            DriverApplication.isLaunched = true
    }
}
