package feedback

import android.content.Context
import android.content.Intent
import com.priravik.screen.support_impl.SupportActivity

object FeedbackUtils {

    /** Opens the support screen (feedback to the support service). */
    @JvmStatic
    fun open(context: Context) {
        context.startActivity(Intent(context, SupportActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
