package feedback

import android.os.Bundle
import base.BaseActivity
import com.priravik.driver.R

/**
 * The feedback to the support service (opened from the support screen): the host of feedback_graph,
 * the subjects (com.quararo.feedback.types.FeedbackTypesFragment), then a conversation
 * (com.quararo.feedback.chat.FeedbackChatFragment). Its extras are the subjects' arguments.
 */
class FeedbackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
    }
}
