package com.quararo.login.phone.entercode

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The code screen's arguments (login_graph's enter_code_fragment): the phone the code was sent to,
 * when a new one may be asked for (ms since the epoch), and a text to show instead of the phone.
 */
class EnterCodeArgs(val phone: String, val sid: String, val resendEndTime: Long, val message: String?) : NavArgs {

    fun toBundle() = Bundle().apply {
        putString("phone", phone)
        putString("sid", sid)
        putLong("resendEndTime", resendEndTime)
        putString("message", message)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EnterCodeArgs {
            bundle.classLoader = EnterCodeArgs::class.java.classLoader
            val phone = requireNotNull(bundle.getString("phone")) { "Required argument \"phone\" is missing" }
            return EnterCodeArgs(phone, bundle.getString("sid") ?: "", bundle.getLong("resendEndTime"), bundle.getString("message"))
        }
    }
}
