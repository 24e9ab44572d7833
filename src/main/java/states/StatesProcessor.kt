package states

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.SystemClock
import com.priravik.driver.app.DriverApplication
import com.priravik.network.client.HttpClient
import com.priravik.network.client.RequestBuilder
import com.priravik.remote.dto.nextaddress.AddressesState
import com.priravik.remote.dto.nextaddress.PointState
import com.priravik.remote.dto.nextaddress.PointType
import json.JsonProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.KSerializer
import timber.log.Timber

/**
 * The states of the current order's route points (AddressesState from the server's
 * GetAddressesState). While a route is followed, a repeating alarm sends alertIntent
 * (AddressStatesBroadcast's, immutable), whose service hands it here: the driver's last position
 * (DriverApplication.lastLocation) is checked against the point watched, the first one reached and
 * not yet left, else the first not yet reached: within its inner radius it is VISITED, beyond its
 * outer radius a visited point is LEFT. Each change goes to the server (SetAddressesState).
 */
class StatesProcessor(context: Context, private val httpClient: HttpClient, private val alertIntent: () -> PendingIntent) {

    private val context = context.applicationContext
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var state: AddressesState? = null

    /** counts the calls of track (guarded by this) */
    private var generation = 0

    /** the states of the route being followed (null: none) */
    fun state(): AddressesState? = state

    /** Follows the order's route from now on (an empty id: none). */
    fun track(orderId: String) {
        val run = synchronized(this) {
            alarms().cancel(alertIntent())
            state = null
            ++generation
        }
        if (orderId.isEmpty() || orderId == "0")
            return
        scope.launch {
            try {
                val body = httpClient.send("GetAddressesState", RequestBuilder().apply { params("ID" to orderId) }).body()
                @Suppress("UNCHECKED_CAST")
                val route = JsonProvider.json().decodeFromString(AddressesState.Companion.serializer() as KSerializer<AddressesState>, body!!)
                synchronized(this@StatesProcessor) {
                    if (run == generation) {
                        alarms().setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + CHECK_MS, CHECK_MS, alertIntent())
                        state = route
                    }
                }
            } catch (t: Throwable) {
                Timber.w(t, "no point states of order %s", orderId)
            }
        }
    }

    /** The alarm's check (from AddressStatesService, on its worker thread). */
    fun process(intent: Intent) {
        val current = state ?: return
        val location = DriverApplication.lastLocation ?: return
        val point = watched(current)?.takeIf { it.hasLocation } ?: return
        val distance = FloatArray(1)
        Location.distanceBetween(location.latitude, location.longitude, point.latitude!!, point.longitude!!, distance)
        when {
            point.isNotVisited() && distance[0] <= radius(point.pointInnerRadius, INNER_M) -> point.pointType = PointType.VISITED
            point.isVisited() && distance[0] > radius(point.pointOuterRadius, OUTER_M) -> point.pointType = PointType.LEFT
            else -> return
        }
        if (watched(current) == null)
            alarms().cancel(alertIntent())
        runBlocking {
            try {
                httpClient.send("SetAddressesState", RequestBuilder().apply {
                    params(
                        "ID" to current.orderId,
                        "version" to current.orderVersion,
                        "states" to current.states.joinToString(",") { it.pointType.name }
                    )
                })
            } catch (t: Throwable) {
                Timber.w(t, "point states of order %s not sent", current.orderId)
            }
        }
    }

    private fun watched(state: AddressesState): PointState? =
        state.states.firstOrNull { it.isVisited() } ?: state.states.firstOrNull { it.isNotVisited() }

    private fun radius(given: Int, default: Float) = if (given > 0) given.toFloat() else default

    private fun alarms() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private companion object {
        /** how often the position is checked while a route is followed */
        const val CHECK_MS = 15_000L
        /** how near a point the driver has reached it, and how far they have left it, in metres */
        const val INNER_M = 100f
        const val OUTER_M = 200f
    }
}
