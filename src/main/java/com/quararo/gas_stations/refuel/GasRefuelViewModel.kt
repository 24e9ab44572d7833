/*
 * Loads the refuel named by the navigation arguments, shows it as labelled rows, and confirms it
 * through the repository. Every call runs through request, which sends a server refusal to
 * messages and any other failure to errors. A confirmation loads the refuel again, so the rows and
 * status follow what the server then reports.
 */
package com.quararo.gas_stations.refuel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.driver.R
import com.quararo.gas_stations.logic.GasStationsRepository
import format.PriceFormatter
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import model.RefuelState
import remote.ServiceException
import java.util.Locale

/**
 * The refuel just started (its "refuelId" argument): its pump, fuel, sum and litres, and the fuel
 * card's balance; the driver confirms it when the tank is filled, and the sum leaves the card.
 */
class GasRefuelViewModel(
    private val repository: GasStationsRepository,
    private val context: Context,
    handle: SavedStateHandle,
) : ViewModel() {

    /**
     * The arguments come from GasStationFragmentDirections.actionToRefueling. A missing one falls
     * back to empty text or false.
     */
    private val refuelId: String = handle.get<String>("refuelId").orEmpty()
    private val stationName: String = handle.get<String>("stationName").orEmpty()
    private val parking: Boolean = handle.get<Boolean>("parking") ?: false
    private val formatter = PriceFormatter()

    /**
     * Until the first load ends, the header has the argument's station name and false, and there
     * are no rows.
     */
    private val mutableState = MutableLiveData(RefuelState(RefuelState.Header(stationName, false), false, emptyList()))
    val state: LiveData<RefuelState> = mutableState
    val errors: LiveData<Exception> = SingleLiveEvent()
    val messages: LiveData<String> = SingleLiveEvent()

    init {
        load()
    }

    private fun load() = request {
        val refuel = repository.refuel(refuelId)
        // listOfNotNull drops the parking row when there is no parking, which leaves six rows
        // instead of seven.
        val items = listOfNotNull(
            RefuelState.Info(context.getString(R.string.gas_refuel_pump), refuel.pump.toString()),
            RefuelState.Info(context.getString(R.string.gas_refuel_fuel), refuel.fuel),
            RefuelState.Info(context.getString(R.string.gas_refuel_liters), String.format(Locale.ROOT, "%.2f", refuel.liters)),
            RefuelState.Info(context.getString(R.string.gas_refuel_sum), formatter.format(refuel.sum)),
            RefuelState.Info(context.getString(R.string.gas_refuel_balance), formatter.format(refuel.balance)),
            RefuelState.Info(context.getString(R.string.gas_refuel_status),
                context.getString(if (refuel.status == "done") R.string.gas_refuel_done else R.string.gas_refuel_started)),
            if (parking) RefuelState.Info(context.getString(R.string.gas_refuel_parking), context.getString(R.string.gas_refuel_parking_text)) else null,
        )
        // The server's station name replaces the argument's. The second value is true only while
        // the status is exactly "started".
        mutableState.value = RefuelState(RefuelState.Header(refuel.station, true), refuel.status == "started", items)
    }

    /** The driver confirms the refuel is done. */
    fun confirmRefuel() = request {
        repository.confirm(refuelId)
        (messages as MutableLiveData).value = context.getString(R.string.gas_refuel_confirmed)
        // Reloading reads the status the server reports after the confirmation.
        load()
    }

    private fun request(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: ServiceException) {
                (messages as MutableLiveData).value = e.message ?: context.getString(R.string.ErrorTryAgain)
            } catch (e: Exception) {
                (errors as MutableLiveData).value = e
            }
        }
    }

    /**
     * Builds the model with the screen's SavedStateHandle, which is how the navigation arguments
     * reach its fields.
     */
    class Factory(private val repository: GasStationsRepository, private val context: Context) {
        fun create(handle: SavedStateHandle) = GasRefuelViewModel(repository, context, handle)
    }
}
