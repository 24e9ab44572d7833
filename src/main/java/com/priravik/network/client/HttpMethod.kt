package com.priravik.network.client

/** How a command is sent; the commands of the newer classes are GETs. */
enum class HttpMethod {
    GET
}
