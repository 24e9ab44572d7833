package feedback

import com.priravik.remote.dto.order.Address

/**
 * The order a feedback message is about: its id, addresses and the text of its completion date.
 */
data class FeedbackOrder(val id: Long, val addresses: List<Address>, val dateComplete: String)
