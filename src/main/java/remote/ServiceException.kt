package remote

/** The server refused the request; the message is its text for the driver (may be blank). */
open class ServiceException(message: String?) : Exception(message)
