package sessionfactory

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.priravik.driver.responses.LoginResponse
import model.SessionSettings
import session.SessionData

/** Reads the session a login reply opened: the old Auth reply's form that its settings carry. */
class SessionDataFactory {

    private val gson = Gson()

    fun create(settings: SessionSettings): SessionData {
        val json = JsonParser.parseString(settings.login.toString()) as JsonObject
        val token = json.get("token")?.takeUnless { it.isJsonNull }?.asString
        return SessionData(token, gson.fromJson(json, LoginResponse::class.java))
    }
}
