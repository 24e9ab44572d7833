package com.quararo.login.callsign

import android.content.Context
import api.InternalException
import com.priravik.driver.app.DriverApplication
import com.priravik.driver.data.DriverHelper
import com.priravik.driver.responses.LoginResponse
import com.priravik.network.client.HttpClient
import com.priravik.network.client.HttpException
import errors.ServerException

/**
 * The callsign login against the dispatch server: its "Auth" command, as the old login
 * (LoginActivityBase) sends it, and the reply stored as the old login stores it.
 */
class CallsignRepository(context: Context, private val httpClient: HttpClient) {

    private val prefs = context.applicationContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE)

    /** the reply of the last login made here, for the main screen (LoginSuccessHandler) */
    @Volatile
    var lastLogin: LoginResponse? = null
        private set

    /** the callsign of the last login on this device, or null */
    val savedCallsign: String?
        get() = prefs.getString("callsign", null)

    /**
     * Logs in: Auth with the callsign, the password and the city (0, the server's, for a callsign
     * other than the last one; -1, keep it, for the same). The server's refusal throws
     * ServerException with its message, an error status ServerException with none, a reply that is
     * not a login InternalException, no connection an IOException. A login is stored (callsign,
     * password, session token and the reply's settings, as after the old login; a new callsign, or
     * success 2, starts from a fresh profile) and the driver is logged in.
     */
    suspend fun login(callsign: String, password: String): LoginResponse {
        val newCallsign = callsign != savedCallsign
        val body = try {
            httpClient.body(
                "Auth",
                "callsign" to callsign,
                "password" to password,
                "cityid" to if (newCallsign) 0 else -1
            )
        } catch (e: HttpException) {
            throw ServerException(null)
        }
        val reply = try {
            DriverHelper.storeLoginReply(prefs, body, callsign, password)
        } catch (e: RuntimeException) {
            throw InternalException("not a login reply: $body", e)
        }
        if (reply.success <= 0)
            throw ServerException(reply.message)
        DriverApplication.isLoggedIn = true
        lastLogin = reply
        return reply
    }
}
