package ui

import android.view.View
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet whose content changed shows all of it: the sheet is expanded to its new height. */
fun DialogFragment.adjustDialogHeight() {
    val dialog = dialog as? BottomSheetDialog ?: return
    val sheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
    sheet.requestLayout()
    dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
}
