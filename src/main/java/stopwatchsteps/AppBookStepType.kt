package stopwatchsteps

/** The steps of the way from the app's start to taking an order, whose times the stopwatch keeps. */
enum class AppBookStepType {
    OrdersList
}
