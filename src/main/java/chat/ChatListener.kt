package chat

import android.view.View
import com.quararo.chat_list.OrderChatActivity
import router.ActionRouter

/** The order's chat with the dispatcher (OrderChatActivity, channel "order-<id>"). */
class ChatListener(private val router: ActionRouter) : View.OnClickListener {
    override fun onClick(v: View?) = OrderChatActivity.Companion.start(router.context, "order-" + router.orderId)
}
