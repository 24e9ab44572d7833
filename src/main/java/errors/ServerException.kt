package errors

/** The server refused the request; serverMessage is its text for the driver (may be empty). */
class ServerException(val serverMessage: String?) : Exception(serverMessage)
