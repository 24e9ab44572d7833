package login

import auth.SendCodeResult
import com.priravik.network.client.HttpClient
import json.JsonProvider
import kotlinx.serialization.Serializable
import model.LoginResponse
import utils.ClientInfo

/**
 * The server's side of logging in with a phone number: a code sent to the phone ("PhoneCode"),
 * checked ("PhoneCodeCheck"), and the login with it ("PhoneLogin").
 */
class PhoneLoginRepository(private val httpClient: HttpClient) {

    /** The server refused: text is its message to the driver (unknown phone, wrong code, ...). */
    class RefusedException(val text: String) : Exception(text)

    @Serializable
    private class CodeReply(
        val success: Boolean = false,
        val message: String? = null,
        val sid: String = "",
        val timeout: Long = 0,
        val resendAfter: Long = 0,
    )

    /** Asks for a code for the phone (the first one, or again once the resend timer is over). */
    suspend fun sendCode(phone: String): SendCodeResult {
        val reply = get<CodeReply>("PhoneCode", "phone" to phone)
        if (!reply.success)
            throw RefusedException(reply.message ?: "")
        return SendCodeResult(reply.timeout, reply.sid, System.currentTimeMillis() + reply.resendAfter * 1000)
    }

    /** Checks the code the driver typed; a wrong or expired code throws RefusedException with why. */
    suspend fun checkCode(phone: String, code: String) {
        val reply = get<CodeReply>("PhoneCodeCheck", "phone" to phone, "code" to code)
        if (!reply.success)
            throw RefusedException(reply.message ?: "")
    }

    /** Logs in with the phone and its code (or the password), in the organization picked (if any). */
    suspend fun login(phone: String, code: String?, password: String?, organization: String?, client: ClientInfo?): LoginResponse {
        val reply = get<LoginResponse>(
            "PhoneLogin", "phone" to phone, "code" to code, "password" to password,
            "organization" to organization, "device" to client?.device
        )
        if (!reply.success)
            throw RefusedException(reply.message ?: "")
        return reply
    }

    private suspend inline fun <reified T> get(command: String, vararg params: Pair<String, Any?>): T {
        val body = httpClient.body(command, *params)
        return JsonProvider.json().decodeFromString<T>(body)
    }
}
