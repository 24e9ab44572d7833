package com.quararo.feedback.types

import android.os.Bundle
import androidx.navigation.NavArgs

/** The subjects' arguments (feedback_graph): the order the feedback is about (0: none), and what it is. */
data class FeedbackTypesFragmentArgs(val referenceId: Long, val referenceType: String?, val details: String?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = FeedbackTypesFragmentArgs(
            bundle.getLong("referenceId"), bundle.getString("referenceType"), bundle.getString("details"))
    }
}

object FeedbackTypesFragmentDirections {

    /** On to a conversation on the subject (typeId): the thread feedbackId, 0 for a new one. */
    fun actionFeedbackTypesToFeedback(referenceId: Long, typeId: Long, feedbackId: Long, referenceType: String?, details: String?) =
        object : androidx.navigation.NavDirections {
            override val actionId = com.priravik.driver.R.id.action_feedback_types_to_feedback
            override val arguments = Bundle().apply {
                putLong("referenceId", referenceId)
                putLong("typeId", typeId)
                putLong("feedbackId", feedbackId)
                putString("referenceType", referenceType)
                putString("details", details)
            }
        }
}
