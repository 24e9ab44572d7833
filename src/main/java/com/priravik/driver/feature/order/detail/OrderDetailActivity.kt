/*
 * Hosts OrderDetailFragment in a bare FrameLayout: createIntent packs the extras, the activity
 * passes them unchanged as the fragment's arguments, and OrderDetailViewModel reads the order id
 * back under EXTRA_ORDER_ID.
 */
package com.priravik.driver.feature.order.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import app.R
import base.BaseActivity

/** The host of the order detail (OrderDetailFragment): the intent's extras are the fragment's arguments. */
class OrderDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container needs a fixed id so the fragment manager can put the restored fragment
        // back into it after the activity is recreated.
        val container = FrameLayout(this).apply { id = R.id.order_detail_container }
        setContentView(container)
        // After recreation the fragment manager restores the fragment itself; adding it again here
        // would put a second copy on the screen.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .add(container.id, OrderDetailFragment::class.java, intent.extras)
                .commit()
    }

    companion object {
        const val EXTRA_ORDER_ID = "orderId"

        fun createIntent(
            context: Context,
            originScreen: String,
            orderId: Long,
            locationUid: String,
            scrollToCommentsSection: Boolean
        ): Intent = Intent(context, OrderDetailActivity::class.java)
            .putExtra("originScreen", originScreen)
            .putExtra(EXTRA_ORDER_ID, orderId)
            .putExtra("locationUid", locationUid)
            .putExtra("scrollToCommentsSection", scrollToCommentsSection)
    }
}
