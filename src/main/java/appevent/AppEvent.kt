package appevent

/** The app's events as screens report them (the order detail's buttons report none). */
class AppEvent
