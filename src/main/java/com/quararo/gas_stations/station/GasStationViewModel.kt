/*
 * Loads the station's details once in init and keeps the picked pump and fuel only as ids, looking
 * them up in details each time through pump() and fuel(). Each input handler sets sum and liters,
 * writes the derived text back, and ends in validate, which sets inputError and
 * startButtonEnabled. The start click either emits a warning, answered by onWarningConfirmed, or
 * calls start. start holds requestProgress for the request and emits refuelStarted.
 */
package com.quararo.gas_stations.station

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quararo.gas_stations.logic.GasStationsRepository
import com.quararo.gas_stations.logic.InputError
import com.quararo.gas_stations.logic.StartRefuelWarning
import format.PriceFormatter
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import remote.ServiceException
import session.AppSession
import stationui.FuelType
import stationui.GasPump
import stationui.GasPumpItem
import stationui.FuelTypeItem
import stationui.Price
import java.util.Locale

/**
 * A station's pumps and fuels and the driver's fuel card: pick a pump, a fuel, enter the sum or the
 * litres (each gives the other at the fuel's price), start the refuel. The sum must be at least
 * MIN_SUM and within the card's balance, the litres at most MAX_LITERS. Before it starts, the
 * driver confirms a refuel away from the station or during an order.
 */
class GasStationViewModel(
    private val repository: GasStationsRepository,
    private val handle: SavedStateHandle,
    private val defaultText: String,
) : ViewModel() {

    private val stationId: String = handle.get<String>("stationId").orEmpty()
    private val title: String = handle.get<String>("title").orEmpty()
    /**
     * Stays null until the load ends. Meanwhile validate uses a balance of 0.0, so any sum fails,
     * e.g. 50.0 gives InputError.Sum.
     */
    private var details: GasStationsRepository.StationDetails? = null
    private var pumpId: String? = null
    private var fuelId: String? = null
    private var sum: Double? = null
    private var liters: Double? = null
    private val formatter = PriceFormatter()

    val gasPumps = MutableLiveData<List<GasPumpItem>>()
    val fuelTypes = MutableLiveData<List<FuelTypeItem>>()
    val virtualCardBalance: LiveData<String> = MutableLiveData(defaultText)
    val sumText = MutableLiveData<String>()
    val litersText = MutableLiveData<String>()
    val startButtonEnabled = MutableLiveData(false)
    val inputError = MutableLiveData<InputError?>()
    val error: LiveData<Throwable> = SingleLiveEvent()
    val refuelStarted: LiveData<Triple<String, String, Boolean>> = SingleLiveEvent()
    val message: LiveData<String> = SingleLiveEvent()
    val requestProgress = MutableLiveData(false)
    val progress = MutableLiveData(true)
    val warning: LiveData<StartRefuelWarning> = SingleLiveEvent()

    init {
        viewModelScope.launch {
            try {
                val station = repository.station(stationId)
                details = station
                (virtualCardBalance as MutableLiveData).value = formatter.format(station.balance)
                showPumps()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                (error as MutableLiveData).value = e
            } finally {
                // Cleared whether the load succeeds or fails.
                progress.value = false
            }
        }
    }

    private fun pump() = details?.pumps?.firstOrNull { it.id == pumpId }

    private fun fuel() = pump()?.fuels?.firstOrNull { it.id == fuelId }

    private fun showPumps() {
        gasPumps.value = details?.pumps.orEmpty().map { GasPumpItem(GasPump(it.id, it.number, it.available), it.id == pumpId) }
    }

    private fun showFuels() {
        fuelTypes.value = pump()?.fuels.orEmpty().map {
            FuelTypeItem(FuelType(it.id, it.name, Price(it.price, formatter.format(it.price))), it.id == fuelId)
        }
    }

    /** A new pump: its only fuel is picked, the amounts start again. */
    fun onGasPumpSelected(id: String) {
        pumpId = id
        // A pump with a single fuel has it picked. Two or more leave none picked until the driver
        // chooses one.
        fuelId = pump()?.fuels?.singleOrNull()?.id
        sum = null
        liters = null
        sumText.value = ""
        litersText.value = ""
        showPumps()
        showFuels()
        validate()
    }

    fun onFuelTypeSelected(id: String) {
        fuelId = id
        showFuels()
        // The kept sum is repriced, so litres typed earlier are replaced by litres derived from
        // the sum at the new fuel's price.
        onSumChanged(sum)
    }

    fun onSumChanged(value: Double?) {
        sum = value
        val price = fuel()?.price
        // Example: 500.0 at 52.3 is 9.5602…, rounded to 9.56 litres. With no fuel picked, the
        // litres are cleared.
        liters = if (value == null || price == null) null else round(value / price)
        litersText.value = liters?.let { text(it) } ?: ""
        validate()
    }

    fun onLitersChanged(value: Double?) {
        liters = value
        val price = fuel()?.price
        // Example: 10 litres at 52.3 gives a sum of 523.0.
        sum = if (value == null || price == null) null else round(value * price)
        sumText.value = sum?.let { text(it) } ?: ""
        validate()
    }

    private fun validate() {
        val balance = details?.balance ?: 0.0
        val sum = sum
        val liters = liters
        val error = when {
            // The sum is checked first, so 120 litres at 50.0 with a balance of 5000.0 gives
            // InputError.Sum, not Liters.
            sum != null && (sum < MIN_SUM || sum > balance) -> InputError.Sum
            liters != null && liters > MAX_LITERS -> InputError.Liters
            else -> null
        }
        inputError.value = error
        // The button stays off while a start request is running.
        startButtonEnabled.value = pumpId != null && fuel() != null && sum != null && sum > 0 && error == null && requestProgress.value != true
    }

    /** Starts the refuel, or first asks the driver to confirm where it needs that. */
    fun onStartRefuelingClick() {
        val here = app.LocationHolder.lastLocation
        // A missing latitude argument means the station has no location. A missing longitude is
        // taken as 0.
        val station = handle.get<Float>("latitude")?.let { lat ->
            Location("").apply { latitude = lat.toDouble(); longitude = (handle.get<Float>("longitude") ?: 0f).toDouble() }
        }
        val warning = when {
            // distanceTo is in metres, and an unknown position of the driver or the station counts
            // as away. Primary is checked first, so a driver who is both away and on an order sees
            // only Primary.
            here == null || station == null || here.distanceTo(station) > NEAR_METERS -> StartRefuelWarning.Primary
            AppSession.hasCurrentOrder -> StartRefuelWarning.Secondary
            else -> null
        }
        if (warning != null) (this.warning as MutableLiveData).value = warning else start()
    }

    fun onWarningConfirmed(stationId: String) {
        // A confirmation for another station's id is ignored.
        if (stationId == this.stationId) start()
    }

    private fun start() {
        // Without a pump and a fuel, nothing starts and nothing is reported.
        val pump = pumpId ?: return
        val fuel = fuelId ?: return
        requestProgress.value = true
        // validate runs after requestProgress is set, so the button turns off before the request
        // goes out.
        validate()
        viewModelScope.launch {
            try {
                // Both amounts are passed, but the repository sends the litres only when the sum
                // is null.
                val started = repository.start(stationId, pump, fuel, sum, liters)
                (refuelStarted as MutableLiveData).value = Triple(title, started.id, started.parking)
            } catch (e: CancellationException) {
                throw e
            } catch (e: ServiceException) {
                (message as MutableLiveData).value = e.message ?: defaultText
            } catch (e: Exception) {
                (error as MutableLiveData).value = e
            } finally {
                requestProgress.value = false
                validate()
            }
        }
    }

    /**
     * Rounds half up to cents: 9.5602 × 100 is 956.02, Math.round gives 956, which divides back to
     * 9.56.
     */
    private fun round(value: Double) = Math.round(value * 100) / 100.0

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the device's language.
     */
    private fun text(value: Double) = String.format(Locale.ROOT, "%.2f", value)

    class Factory(private val repository: GasStationsRepository) {
        fun create(handle: SavedStateHandle, defaultText: String) = GasStationViewModel(repository, handle, defaultText)
    }

    companion object {
        const val MIN_SUM = 1.0
        const val MAX_LITERS = 100.0
        const val NEAR_METERS = 500f
    }
}
