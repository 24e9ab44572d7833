/*
 * Builds the NavDirections for the commission list's three actions. Info and history carry no
 * arguments. Details puts the commission's id and its period strings into a Bundle under fixed
 * keys, which the destination reads back by the same names.
 */
package com.quararo.commission.info

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.priravik.driver.R

/** The actions of CommissionListFragment in the commissions graph (res/navigation/commissions_graph.xml), as Safe Args makes them. */
class CommissionListFragmentDirections private constructor() {

    /**
     * The Bundle keys must match the argument names the destination reads. As a data class, two
     * instances with the same values compare equal.
     */
    private data class ActionOpenDetails(val commissionId: Long, val start: String, val title: String, val end: String) : NavDirections {
        override val actionId: Int get() = R.id.action_open_details
        override val arguments: Bundle
            get() = Bundle().apply {
                putLong("commissionId", commissionId)
                putString("start", start)
                putString("title", title)
                putString("end", end)
            }
    }

    companion object {
        fun actionOpenInfo(): NavDirections = ActionOnlyNavDirections(R.id.action_open_info)

        fun actionOpenHistory(): NavDirections = ActionOnlyNavDirections(R.id.action_open_history)

        fun actionOpenDetails(commissionId: Long, start: String, title: String, end: String): NavDirections =
            ActionOpenDetails(commissionId, start, title, end)
    }
}
