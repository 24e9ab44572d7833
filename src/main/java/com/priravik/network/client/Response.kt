package com.priravik.network.client

/** A reply of the server: its text (null if it sent none) and its headers. */
class Response internal constructor(
    private val body: String?,
    private val headers: Map<String, List<String>>
) {
    fun body(): String? = body

    fun headers(): Map<String, List<String>> = headers
}
