/*
 * Shows the driver's photo large in an alert dialog whose only button closes it, filled from
 * DriverState's photo as it is when the dialog is created.
 */
package com.priravik.screen.profile_impl

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.priravik.driver.R
import extensions.loadImage
import state.DriverState

/** The profile's photo, large (opened by DriverInfoActivity's photo row). */
class DriverPhotoDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val image = ImageView(requireContext()).apply {
            id = R.id.photo
            // Lets the view's bounds follow the image's aspect ratio instead of stretching it.
            adjustViewBounds = true
            // The full-size URL comes before the preview URL; both are null when DriverState has
            // no photo.
            loadImage(arrayOf(DriverState.photo?.sourceUrl, DriverState.photo?.previewUrl), R.drawable.ic_avatar_placeholder, false)
        }
        return AlertDialog.Builder(requireContext()).setView(image).setPositiveButton(R.string.close, null).create()
    }
}
