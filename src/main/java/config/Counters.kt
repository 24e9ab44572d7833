package config

/** Counts kept across starts of the app (LaunchCountInitializer counts the launches). */
object Counters {

    /** how many times the app's process has started, this start included (0 before startup has run) */
    @JvmStatic
    @Volatile
    var launchCount = 0
        internal set
}
