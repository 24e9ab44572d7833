package com.quararo.login.phone.enterphone

import android.os.Bundle
import androidx.navigation.NavDirections
import com.priravik.driver.R
import com.quararo.login.phone.entercode.EnterCodeArgs

/** The phone screen's moves in login_graph. */
class EnterPhoneFragmentDirections private constructor() {

    private class ActionEnterPhoneToConfirm(private val args: EnterCodeArgs) : NavDirections {
        override val actionId = R.id.action_enter_phone_to_confirm
        override val arguments: Bundle get() = args.toBundle()
    }

    companion object {
        /** On to the code sent to phone (sid: its id), which may be asked for again at resendEndTime. */
        fun actionEnterPhoneToConfirm(phone: String, sid: String, resendEndTime: Long): NavDirections =
            ActionEnterPhoneToConfirm(EnterCodeArgs(phone, sid, resendEndTime, null))
    }
}
