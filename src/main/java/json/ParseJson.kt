@file:JvmName("ParseJson")

package json

import com.google.gson.Gson
import java.lang.reflect.Type

private val gson = Gson()

/** Decodes the server's JSON reply (UTF-8) to the given type, as the old client's Gson does. */
fun ByteArray.parseJson(type: Type): Any? = gson.fromJson<Any?>(String(this, Charsets.UTF_8), type)
