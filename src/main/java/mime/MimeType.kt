package mime

/** A body's content type, as sent in the Content-Type header. */
enum class MimeType(private val value: String) {
    Default("application/octet-stream"),
    Json("application/json; charset=utf-8");

    fun value(): String = value
}
