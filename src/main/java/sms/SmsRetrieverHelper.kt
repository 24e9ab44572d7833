package sms

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Starts listening for the SMS with the login code (Google's SmsRetriever client). Its library is
 * not in this build (app.SmsSupport.isAvailable() is false, so nothing starts it): start() fails.
 */
class SmsRetrieverHelper private constructor() {

    fun start(): Task<Void> = Tasks.forException(UnsupportedOperationException("the SMS Retriever API is not in this build"))

    companion object {
        @JvmStatic
        fun getClient(context: Context): SmsRetrieverHelper = SmsRetrieverHelper()
    }
}
