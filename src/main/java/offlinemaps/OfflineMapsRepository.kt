package offlinemaps

import android.content.Context
import com.priravik.driver.app.StorageHelper
import com.priravik.network.client.HttpClient
import com.priravik.remote.dto.citymaps.OfflineMap
import com.priravik.remote.dto.citymaps.OfflineMapsResponse
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import json.JsonProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import storage.StorageDirectory

/**
 * The offline city maps: those the server offers ("OfflineMaps") and their files on the device,
 * in "PriravikDriver/maps" of a storage, where the old maps screen puts them too.
 */
class OfflineMapsRepository(context: Context, private val httpClient: HttpClient) {

    /** The server refused: text is its message to the driver. */
    class RefusedException(val text: String) : Exception(text)

    /** A download did not give the file the server offers. */
    class BrokenFileException : IOException("the file downloaded is not the one offered")

    private val context = context.applicationContext

    suspend fun maps(): List<OfflineMap> {
        val body = httpClient.body("OfflineMaps")
        val reply = JsonProvider.json().parseToJsonElement(body).jsonObject
        val success = reply["s"]?.jsonPrimitive?.let { it.booleanOrNull ?: it.intOrNull?.let { s -> s != 0 } } ?: false
        if (!success)
            throw RefusedException(reply["m"]?.jsonPrimitive?.contentOrNull ?: "")
        val maps = JsonProvider.json().decodeFromString<OfflineMapsResponse>(body).maps
        return maps.filter { it.fileName.isNotEmpty() && it.url.isNotEmpty() }
    }

    /** the storages a map can be downloaded to, the device's own first */
    fun storages(): List<StorageDirectory> =
        StorageHelper.getStorages(false).orEmpty().map { StorageDirectory(it.file, !it.removable) }

    private fun file(storage: StorageDirectory, map: OfflineMap) = File(storage.directory, MAPS + map.fileName)

    /** the map's file on the device (in one of the storages), if there is one */
    fun localFile(map: OfflineMap, storages: List<StorageDirectory> = storages()): File? =
        storages.map { file(it, map) }.firstOrNull { it.isFile }

    /** Where the map stands on the device (its storages): not there, there, or there in another form than offered. */
    fun state(map: OfflineMap, storages: List<StorageDirectory> = storages()): OfflineMapState {
        val file = localFile(map, storages) ?: return OfflineMapState.Idle
        return if (file.length() == map.size) OfflineMapState.Ready else OfflineMapState.Outdated
    }

    /**
     * Downloads the map's file to the storage (over a file the map had there), telling progress
     * the bytes so far; the file is kept only when it is the one offered (its size and MD5).
     */
    suspend fun download(map: OfflineMap, storage: StorageDirectory, progress: (Long) -> Unit): File = withContext(Dispatchers.IO) {
        val target = file(storage, map)
        val part = File(target.path + ".part")
        target.parentFile?.mkdirs()
        val connection = URL(map.url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT
            connection.readTimeout = TIMEOUT
            if (connection.responseCode != HttpURLConnection.HTTP_OK)
                throw IOException("HTTP " + connection.responseCode)
            val digest = MessageDigest.getInstance("MD5")
            var bytes = 0L
            connection.inputStream.use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(BUFFER)
                    while (true) {
                        ensureActive()
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        digest.update(buffer, 0, n)
                        bytes += n
                        progress(bytes)
                    }
                }
            }
            val md5 = digest.digest().joinToString("") { "%02x".format(it) }
            if (bytes != map.size || map.md5.isNotEmpty() && !map.md5.equals(md5, true))
                throw BrokenFileException()
            if (!part.renameTo(target) && !(target.delete() && part.renameTo(target)))
                throw IOException("the file can't be written")
            target
        } finally {
            connection.disconnect()
            part.delete()
        }
    }

    /** Deletes the map's files from the device; false when one could not be deleted. */
    fun delete(map: OfflineMap): Boolean = storages().map { file(it, map) }.filter { it.exists() }.all { it.delete() }

    private companion object {
        const val MAPS = "PriravikDriver/maps/"
        const val TIMEOUT = 30000
        const val BUFFER = 16 * 1024
    }
}
