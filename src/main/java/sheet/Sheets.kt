package sheet

import com.google.android.material.bottomsheet.BottomSheetBehavior

/** The bottom sheet shows (expanded). */
fun BottomSheetBehavior<*>.showSheet() {
    isHideable = true
    state = BottomSheetBehavior.STATE_EXPANDED
}

/** The bottom sheet goes below the screen's edge. */
fun BottomSheetBehavior<*>.hideSheet() {
    isHideable = true
    state = BottomSheetBehavior.STATE_HIDDEN
}
