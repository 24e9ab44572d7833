package com.priravik.network.client

/** A command's method and its arguments (a null value is left out, as DriverHelper does). */
class RequestBuilder {

    internal var method = HttpMethod.GET
        private set
    internal val params = LinkedHashMap<String, Any?>()

    fun method(method: HttpMethod) {
        this.method = method
    }

    fun params(vararg params: Pair<String, Any?>) {
        this.params.putAll(params)
    }
}
