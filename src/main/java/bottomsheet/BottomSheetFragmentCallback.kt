package bottomsheet

import android.view.View
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** A bottom sheet fragment's callback on its sheet's states; by default it does nothing. */
open class BottomSheetFragmentCallback(protected val fragment: DialogFragment) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) = Unit

    override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
}
