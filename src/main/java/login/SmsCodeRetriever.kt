package login

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/**
 * Reads the login code from the SMS that brings it, as Google's SMS Retriever delivers it (the
 * SMS_RETRIEVED broadcast with the message's text): the first 4 to 6 digits in a row are the code.
 */
class SmsCodeRetriever(private val activity: Activity, private val onCode: (String) -> Unit) {

    private var receiver: BroadcastReceiver? = null

    fun start() {
        if (receiver != null)
            return
        val r = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val message = intent.extras?.getString(EXTRA_SMS_MESSAGE) ?: return
                CODE.find(message)?.let { onCode(it.value) }
            }
        }
        ContextCompat.registerReceiver(activity, r, IntentFilter(SMS_RETRIEVED), "com.google.android.gms.auth.api.phone.permission.SEND", null, ContextCompat.RECEIVER_EXPORTED)
        receiver = r
    }

    fun stop() {
        receiver?.let { activity.unregisterReceiver(it) }
        receiver = null
    }

    companion object {
        const val SMS_RETRIEVED = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"
        const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"
        private val CODE = Regex("(?<!\\d)\\d{4,6}(?!\\d)")
    }
}
