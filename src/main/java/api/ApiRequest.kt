package api

import android.content.Context
import com.google.gson.Gson
import com.priravik.network.client.HttpClient
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.coroutines.cancellation.CancellationException

/**
 * A command to the server (action, with getParams()) whose JSON reply is read as T (the type the
 * subclass names) and handed to onResult; onStart may decline to send it. Run by execute.
 */
abstract class ApiRequest<T>(val action: String) {

    open fun getParams(): Map<String, String> = emptyMap()

    /** Called before the request is sent; false: it is not sent. */
    open fun onStart(): Boolean = true

    /** The reply (null when it failed or was empty) and how the request ended. */
    abstract fun onResult(result: T?, info: ApiResult)

    /** T, as the subclass names it */
    private fun resultType(): Type {
        var type: Type? = javaClass.genericSuperclass
        var cls: Class<*>? = javaClass
        while (type !is ParameterizedType || type.rawType != ApiRequest::class.java) {
            cls = cls!!.superclass
            type = cls.genericSuperclass
        }
        return type.actualTypeArguments[0]
    }

    /** Sends the request and reads its reply; the caller's thread is the one onResult runs on. */
    suspend fun execute(context: Context) {
        if (!onStart())
            return
        val result: T? = try {
            val body = HttpClient(context).body(action, *getParams().toList().toTypedArray())
            if (body.isEmpty()) null else Gson().fromJson<T>(body, resultType())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onResult(null, ApiResult(false, e))
            return
        }
        onResult(result, ApiResult(true, null))
    }
}
