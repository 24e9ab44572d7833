package model

import kotlinx.serialization.Serializable

/**
 * The server's answer to a phone login ("PhoneLogin"): the driver logged in (callsign and the
 * session's settings), or, when the phone belongs to drivers of several organizations, the
 * organizations to pick one from (organizations set, callsign empty).
 */
@Serializable
class LoginResponse(
    val success: Boolean = false,
    val message: String? = null,
    val callsign: String = "",
    val sessionSettings: SessionSettings = SessionSettings(),
    val organizations: List<Organizations.Item>? = null,
)
