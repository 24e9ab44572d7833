package base

import android.view.View
import androidx.annotation.LayoutRes
import app.FontHelper

/**
 * The base of the feedback conversation (com.quararo.feedback.chat.FeedbackChatFragment): a newer
 * fragment (BaseFragment) whose messages are shown above anchorView (its bottom panel).
 */
abstract class BaseFeedbackFragment(@LayoutRes layout: Int) : BaseFragment(layout) {

    abstract val anchorView: View

    /** The app's typefaces on the view tree, with the font scale of the preferences when fontScale. */
    fun setVisible(fontScale: Boolean, view: View) = FontHelper.applyFontsDeep(fontScale, arrayOf(view))
}
