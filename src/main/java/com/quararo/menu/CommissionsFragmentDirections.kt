package com.quararo.menu

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.priravik.driver.R

/** The actions of CommissionsFragment in the commissions graph (res/navigation/commissions_graph.xml), as Safe Args makes them. */
class CommissionsFragmentDirections private constructor() {
    companion object {
        fun actionToDetails(): NavDirections = ActionOnlyNavDirections(R.id.action_to_details)

        fun actionToPayments(): NavDirections = ActionOnlyNavDirections(R.id.action_to_payments)
    }
}
