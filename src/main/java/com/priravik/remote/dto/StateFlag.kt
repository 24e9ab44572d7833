package com.priravik.remote.dto

/**
 * The server's switches of the app's behaviour. SelectMapAfterOrderAccept: an accepted order opens
 * the choice of the navigation app for its address instead of the order. The stand-in sends none,
 * so each stays off.
 */
enum class StateFlag {
    SelectMapAfterOrderAccept;

    @Volatile
    var enabled = false

    fun isEnable(): Boolean = enabled
}
