package currentorder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.priravik.databinding.FragmentCurrentOrderOldBinding
import com.priravik.databinding.ViewStatusPanelBinding
import com.priravik.driver.R
import com.priravik.driver.feature.main.ArrivalNotificationViewModel

/** The status line of the current order: a notice shown until hidden; reset forgets its text. */
class StatusView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun show(notice: CharSequence) {
        text = notice
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    fun reset() {
        text = null
    }
}

/** The current order's price; a tap runs the price click. */
class PriceView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun setPriceClick(onClick: (View) -> Unit) {
        setOnClickListener(onClick)
    }
}

/** The order (its text and price, or that there is none) and the panels of its state (ControlGroup, from appstate.AppState). */
fun FragmentCurrentOrderOldBinding.showCurrentOrder(fragment: Fragment, state: CurrentOrderViewModel.State) {
    val order = state.order
    currentOrderPanel.orderText.text = order?.orderText ?: fragment.getString(R.string.no_current_order)
    currentOrderPanel.priceView.text = order?.orderPrice
    currentOrderPanel.priceView.visibility = if (order == null) View.GONE else View.VISIBLE
    currentOrderPanel.controlGroup.updatePanel()
    currentOrderPanel.controlGroup.updateProgressPanel()
}

/** The status line shows the arrival notice while there is one. */
fun bindStatusPanel(panel: ViewStatusPanelBinding, fragment: Fragment, viewModel: ArrivalNotificationViewModel) {
    viewModel.notice.observe(fragment.viewLifecycleOwner) { notice ->
        if (notice == null)
            panel.statusView.hide()
        else
            panel.statusView.show(notice)
    }
}
