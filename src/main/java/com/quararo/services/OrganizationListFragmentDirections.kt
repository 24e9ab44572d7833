/*
 * Builds NavDirections for the list's two actions. toOrganization carries the id under
 * "organizationId", the key OrganizationViewModel.Factory reads from its SavedStateHandle;
 * toCreate carries no arguments.
 */
package com.quararo.services

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/** The actions of the organizations list (res/navigation/services_graph.xml), as Safe Args would write them. */
class OrganizationListFragmentDirections private constructor() {

    /**
     * As a data class, directions with equal ids are equal.
     */
    private data class ToOrganization(val organizationId: Long) : NavDirections {
        override val actionId: Int = R.id.toOrganization
        override val arguments: Bundle
            get() = Bundle().apply { putLong("organizationId", organizationId) }
    }

    companion object {
        fun toOrganization(organizationId: Long): NavDirections = ToOrganization(organizationId)

        fun toCreate(): NavDirections = ActionOnlyNavDirections(R.id.toCreate)
    }
}
