package com.priravik.driver.feature.order.actions

/**
 * One action the current order allows, as the server lists it (GetOrderActions): its type and, when
 * the server gives one, its own label.
 */
data class OrderAction(val type: ActionType, val text: String? = null) {

    /** The kinds of action; a status change (Arrive, Start, Finish, Pay) and a note carry their value. */
    sealed class ActionType {
        object Accept : ActionType()
        object Reject : ActionType()
        object Back : ActionType()
        object Call : ActionType()
        object Chat : ActionType()
        object Close : ActionType()
        object Delay : ActionType()
        object Navigate : ActionType()
        object Photo : ActionType()
        object Report : ActionType()
        object Wait : ActionType()
        object Reschedule : ActionType()
        /** value: the status the order goes to (StatusListener sends it) */
        data class Arrive(val value: String) : ActionType()
        data class Start(val value: String) : ActionType()
        data class Finish(val value: String) : ActionType()
        data class Pay(val value: String) : ActionType()
        /** value: the note's text */
        data class Note(val value: String) : ActionType()

        companion object {
            /** The type the server names (its "type" and "value"), or null for one this app does not know. */
            fun from(name: String, value: String): ActionType? = when (name) {
                "accept" -> Accept
                "reject" -> Reject
                "back" -> Back
                "call" -> Call
                "chat" -> Chat
                "close" -> Close
                "delay" -> Delay
                "navigate" -> Navigate
                "photo" -> Photo
                "report" -> Report
                "wait" -> Wait
                "reschedule" -> Reschedule
                "arrive" -> Arrive(value)
                "start" -> Start(value)
                "finish" -> Finish(value)
                "pay" -> Pay(value)
                "note" -> Note(value)
                else -> null
            }
        }
    }
}
