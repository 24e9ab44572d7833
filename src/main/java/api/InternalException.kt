package api

/** The server's reply could not be read (not the form the app expects). */
class InternalException(message: String?, cause: Throwable? = null) : Exception(message, cause)
