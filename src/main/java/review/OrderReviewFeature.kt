package review

import android.content.Context
import android.content.Intent
import com.quararo.order_review_impl.OrderReviewActivity

/** The order review screen as other screens open it. */
class OrderReviewFeature {
    fun createIntent(context: Context, orderId: Long): Intent = OrderReviewActivity.createIntent(context, orderId)
}
