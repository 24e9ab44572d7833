package com.quararo.kaspro.cashout

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.priravik.driver.R

/** The actions of CashOutKasproMethodsFragment in the cash-out graph (res/navigation/kaspro_graph.xml), as Safe Args makes them. */
class CashOutKasproMethodsFragmentDirections private constructor() {
    companion object {
        fun actionToToken(): NavDirections = ActionOnlyNavDirections(R.id.action_to_token)
    }
}
