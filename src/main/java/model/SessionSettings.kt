package model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** The session a login opened: whether the driver may work, and its settings in the old Auth reply's form (token, "u", ...). */
@Serializable
class SessionSettings(
    val isLoginAllowed: Boolean = false,
    val login: JsonObject = JsonObject(emptyMap()),
)
