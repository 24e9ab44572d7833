package orderview

import androidx.core.view.isVisible
import com.priravik.driver.R
import databinding.ViewFeedbackOrderBinding
import feedback.FeedbackOrder

/** The order a feedback message is about: its number, completion date and addresses (none: the view stays empty). */
fun bindOrder(binding: ViewFeedbackOrderBinding, order: FeedbackOrder?) {
    binding.tvOrderNumber.text = order?.let {
        binding.root.context.getString(R.string.feedback_order, it.id) +
                if (it.dateComplete.isNotEmpty()) ", " + it.dateComplete else ""
    }
    val addresses = order?.addresses.orEmpty().mapNotNull { it.mainAddress?.takeIf { a -> a.isNotEmpty() } }
    binding.tvOrderAddresses.text = addresses.joinToString(" → ")
    binding.tvOrderAddresses.isVisible = addresses.isNotEmpty()
}
