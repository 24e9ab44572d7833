package base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import bottomsheet.BottomSheetFragmentCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import injection.Injector

/**
 * The newer bottom sheets' base: the layout as the sheet's content, the fields set from the
 * application's component when attached, and the sheet's callback (provideBottomSheetCallback) on its
 * behaviour.
 */
abstract class BaseBottomSheetFragment(@LayoutRes private val layout: Int) : BottomSheetDialogFragment() {

    override fun onAttach(context: Context) {
        Injector.inject(this)
        super.onAttach(context)
    }

    open fun provideBottomSheetCallback(): BottomSheetFragmentCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout, container, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        provideBottomSheetCallback()?.let { dialog.behavior.addBottomSheetCallback(it) }
        return dialog
    }
}
