package com.quararo.services

import domain.DetailItem
import domain.Organization
import domain.Transaction

/** The rows of an organization's details (OrganizationFragment); stableId tells rows of all kinds apart. */
sealed class ListItem {

    abstract fun stableId(): String

    /** the title of the transactions' section */
    object EmptyRow : ListItem() {
        override fun stableId() = "transactions"
    }

    data class LinkRow(val detail: DetailItem) : ListItem() {
        override fun stableId() = "detail:" + detail.kind + ":" + detail.title
    }

    /** the driver's membership, with the edits offered */
    data class EditRow(val organization: Organization, val options: List<Option>) : ListItem() {
        enum class Option { Pause, Remove }

        override fun stableId() = "edit"
    }

    data class TransactionRow(val transaction: Transaction) : ListItem() {
        override fun stableId() = "transaction:" + transaction.id
    }
}
