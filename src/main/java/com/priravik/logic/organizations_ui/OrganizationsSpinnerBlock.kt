/*
 * Adapter for a spinner of organizations: the closed spinner and its drop-down rows both reuse
 * ArrayAdapter's TextView and replace its text.
 */
package com.priravik.logic.organizations_ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import organizations.OrganizationItem

/** The organizations of a spinner: each shown as its name and the driver's balance there, in the currency. */
class OrganizationsSpinnerBlock(context: Context, private val currencySymbol: String) :
    ArrayAdapter<OrganizationItem>(context, android.R.layout.simple_spinner_item) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    /**
     * E.g. name A, balance 12 and symbol x give "A (12 x)"; an empty symbol gives "A (12)", and a
     * null item an empty line.
     */
    private fun text(item: OrganizationItem?) =
        if (item == null) "" else (item.name + " (" + item.balance + (if (currencySymbol.isEmpty()) "" else " $currencySymbol") + ")")

    /**
     * The platform layout's root is a TextView, so the cast holds; setting the text after super
     * replaces the item's toString.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getView(position, convertView, parent) as TextView).apply { text = text(getItem(position)) }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getDropDownView(position, convertView, parent) as TextView).apply { text = text(getItem(position)) }
}
