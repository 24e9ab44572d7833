package com.quararo.edit_route

/** Where a point stands on the route: its start (the pickup), a point on the way, or its end. */
enum class MarkType {
    Start,
    Middle,
    Finish,
}
