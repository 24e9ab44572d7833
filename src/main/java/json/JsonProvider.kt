package json

import kotlinx.serialization.json.Json

/** The JSON the newer client decodes the server's replies with; keys a DTO does not name are skipped. */
object JsonProvider {

    private val json = Json { ignoreUnknownKeys = true }

    @JvmStatic
    fun json(): Json = json
}
