package com.priravik.screen.login_impl

import android.os.Bundle
import androidx.navigation.NavDirections
import com.priravik.driver.R

/** login_graph's global moves. */
class LoginGraphDirections private constructor() {

    private class ActionSelectOrganization(private val phone: String) : NavDirections {
        override val actionId = R.id.action_select_organization
        override val arguments: Bundle get() = Bundle().apply { putString("phone", phone) }
    }

    companion object {
        /** On to picking the organization to log in to with phone. */
        fun actionSelectOrganization(phone: String): NavDirections = ActionSelectOrganization(phone)
    }
}
