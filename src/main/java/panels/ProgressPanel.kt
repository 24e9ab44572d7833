package panels

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.priravik.driver.R
import com.priravik.remote.dto.UpdateExResponse
import time.Clock

/**
 * The progress line of the order's state (ControlGroup): its text with the minutes its timer has
 * left (server seconds), the timer's expired text once it is over, or the minutes its stopwatch has run.
 */
class ProgressPanel(private val clock: Clock = Clock.SYSTEM) {

    private var view: TextView? = null

    fun isShown(): Boolean = view != null

    fun show(container: ViewGroup, context: Context) {
        view = TextView(context).also {
            val padding = dimens.DimensionUtils.dpToPx(context, 8)
            it.setPadding(padding, padding, padding, padding)
            container.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    fun update(panel: UpdateExResponse.ProgressStatusPanel) {
        val line = view ?: return
        val now = clock.now() / 1000
        val stopwatch = panel.stopwatchStartTime
        line.text = when {
            panel.timerEndTime > now -> line.context.getString(R.string.progress_minutes_left, panel.statusText, (panel.timerEndTime - now + 59) / 60)
            panel.timerEndTime > 0 && panel.timerExpiredText != null -> panel.timerExpiredText
            stopwatch != null && stopwatch > 0 -> line.context.getString(R.string.progress_minutes_left, panel.statusText, (now - stopwatch) / 60)
            else -> panel.statusText
        }
    }

    fun hide() {
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        view = null
    }
}
