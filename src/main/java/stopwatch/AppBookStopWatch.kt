package stopwatch

import android.content.Context
import android.os.SystemClock
import stopwatchsteps.AppBookStepType

/**
 * How long after the app's start the driver first reached each step (AppBookStepType): the first
 * time is kept and reported (tracking.Analytics, "tStep" with the step and the milliseconds).
 */
object AppBookStopWatch {

    private val reached = HashMap<AppBookStepType, Long>()

    /** the process's start (before Android 7: when the stopwatch was first used) */
    private val start = if (android.os.Build.VERSION.SDK_INT >= 24) android.os.Process.getStartElapsedRealtime() else SystemClock.elapsedRealtime()

    @JvmStatic
    fun trackStep(@Suppress("UNUSED_PARAMETER") context: Context, step: AppBookStepType) {
        if (reached.containsKey(step))
            return
        val millis = SystemClock.elapsedRealtime() - start
        reached[step] = millis
        tracking.Analytics().logEventWithParams("tStep", tracking.EventParams.of(step.name, millis.toString()))
    }
}
