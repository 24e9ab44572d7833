package com.priravik.network.client

import java.io.IOException

/** The server answered with an error status (500: it failed; 400: it refused the arguments). */
open class HttpException(val code: Int, message: String?) : IOException("HTTP $code" + if (message.isNullOrEmpty()) "" else ": $message")

/** 401: the server no longer knows the session; the driver has to log in again. */
class SessionExpiredException : HttpException(401, null)
