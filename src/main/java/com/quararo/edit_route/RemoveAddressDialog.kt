package com.quararo.edit_route

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.priravik.driver.R

/** Asks before a point is removed from the route; the listener gets the point's key (its position) when confirmed. */
class RemoveAddressDialog : DialogFragment() {

    interface Listener {
        fun onRemoveConfirmed(keyId: Int)
    }

    /** not kept when the screen is made again: the dialog then closes without removing */
    private var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val keyId = requireArguments().getInt(KEY_ID)
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.edit_route_remove_message)
            .setPositiveButton(R.string.edit_route_remove) { _, _ -> listener?.onRemoveConfirmed(keyId) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null)
            dismissAllowingStateLoss()
    }

    companion object {
        private const val KEY_ID = "key_id"
        private const val TAG = "remove_address"

        fun show(fragmentManager: FragmentManager, keyId: Int, listener: Listener) {
            RemoveAddressDialog().apply {
                arguments = bundleOf(KEY_ID to keyId)
                this.listener = listener
            }.show(fragmentManager, TAG)
        }
    }
}
