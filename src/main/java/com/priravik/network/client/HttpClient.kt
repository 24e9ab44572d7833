package com.priravik.network.client

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.priravik.driver.R
import com.priravik.driver.data.MobileNetworkHelper
import com.priravik.driver.data.StaticHelper
import com.priravik.driver.util.XLocale
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The newer classes' way to the dispatch server: the same exchange as DriverHelper's, a GET of {server}{Command}?{arguments}&token=…&lang=…&vcode=…&time=…{location}{cells}, to the
 * server of the "server_url" preference (else the "server_url" resource), with the session token
 * of the last login. Runs off the main thread.
 */
class HttpClient(context: Context) {

    private val context = context.applicationContext

    /**
     * The server's reply to the command; an error status throws HttpException (401:
     * SessionExpiredException), no connection an IOException.
     */
    suspend fun send(action: String, request: RequestBuilder): Response = withContext(Dispatchers.IO) {
        val args = StringBuilder()
        for ((name, value) in request.params)
            if (value != null)
                args.append('&').append(name).append('=').append(Uri.encode(value.toString()))
        val query = (args.toString() + commonParams()).replaceFirst(Regex("^&"), "")
        val url = URL(serverUrl() + action + "?" + query)
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT
            connection.readTimeout = TIMEOUT
            connection.requestMethod = request.method.name
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val body = stream?.use { input ->
                ByteArrayOutputStream().also { input.copyTo(it) }.toString("UTF-8")
            }
            when {
                code == 401 -> throw SessionExpiredException()
                code >= 300 -> throw HttpException(code, body)
            }
            Response(body, connection.headerFields.filterKeys { it != null })
        } finally {
            connection.disconnect()
        }
    }

    /** The reply's text (empty when it has none) to the command with its arguments. */
    suspend fun body(action: String, vararg params: Pair<String, Any?>): String =
        send(action, RequestBuilder().apply { params(*params) }).body() ?: ""

    /** what a command does with the common part of its decoded reply */
    fun handler(): ResponseHandler = ResponseHandler()

    private fun prefs() = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE)

    private fun serverUrl(): String {
        val url = prefs().getString("server_url", null)
        return if (TextUtils.isEmpty(url)) context.getString(R.string.server_url) else url!!
    }

    private fun commonParams(): String {
        val sb = StringBuilder()
        prefs().getString("token", null)?.let { sb.append("&token=").append(Uri.encode(it)) }
        sb.append("&lang=").append(Uri.encode(XLocale.get3Language(Locale.getDefault()).toString()))
        try {
            sb.append("&vcode=").append(context.packageManager.getPackageInfo(context.packageName, 0).versionCode)
        } catch (t: Throwable) {
        }
        sb.append("&time=").append(StaticHelper.getRequestTime().str)
        sb.append(StaticHelper.locationParams())
        sb.append(MobileNetworkHelper.getMobileCells(context))
        return sb.toString()
    }

    private companion object {
        const val TIMEOUT = 30000
    }
}
