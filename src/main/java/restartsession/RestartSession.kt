package restartsession

import android.content.Context
import com.priravik.driver.app.ApplicationContext
import com.priravik.driver.data.DriverHelper
import com.priravik.network.client.HttpClient
import com.priravik.network.client.RequestBuilder
import session.RestartReason
import session.RestartSessionResult
import session.RestartSessionUseCase
import session.SessionData
import session.SessionDataUseCase

/**
 * Opens the session again in another city, as the old city screen does: Reauth with the city's id;
 * a login is stored as after the old login (the app's state reset, the login's data, the city, no
 * zones or orders of the old city) and becomes the session's; a refusal gives the server's message.
 */
class RestartSession(context: Context, private val httpClient: HttpClient) : RestartSessionUseCase {

    private val context = context.applicationContext

    override suspend fun restart(reason: RestartReason): RestartSessionResult {
        val params = (reason as RestartSessionType).params
        val reply = httpClient.send("Reauth", RequestBuilder().apply { params("cityid" to params.cityId) }).body()
        val prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
        val login = com.google.gson.Gson().fromJson(reply, com.priravik.driver.responses.LoginResponse::class.java)
        if (login.success <= 0)
            return RestartSessionResult.Failure(login.message)
        ApplicationContext.reset(prefs)
        DriverHelper.storeLoginReply(prefs, reply, prefs.getString("callsign", "")!!, prefs.getString("password", "")!!)
        prefs.edit().putString("cityid", params.cityId.toString()).remove("zones").remove("orders").commit()
        SessionDataUseCase()(SessionData(prefs.getString("token", null), login))
        return RestartSessionResult.Success(login)
    }
}
