/*
 * Loads the tariffs once at creation, keeps one checked at a time, and applies the checked one;
 * success fires closeEvent, failure fires error.
 */
package tariff

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import commissions.CommissionsRepository
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import model.TariffParams

/**
 * Changes the tariff of the commission plan (com.quararo.menu.ChangeTariffFragment): the tariffs
 * from the server, one picked, and applied (CommissionTariffSet); then the screen closes.
 */
class ChangeTariffViewModel(private val repository: CommissionsRepository) : ViewModel() {

    private val _options = MutableLiveData<TariffParams?>()
    val options: LiveData<TariffParams?> = _options

    val closeEvent: LiveData<Unit> = SingleLiveEvent()

    /** the server's refusal or a failed request */
    val error: LiveData<Throwable> = SingleLiveEvent()

    init {
        viewModelScope.launch {
            try {
                // The server's checked flags set the starting choice; a failure leaves options
                // null, so selecting and applying then do nothing.
                _options.value = TariffParams(repository.tariffs().items.map { TariffParams.Option(it.id, it.name, it.checked) })
            } catch (e: Exception) {
                (error as SingleLiveEvent).value = e
            }
        }
    }

    fun onOptionSelected(option: TariffParams.Option) {
        val params = _options.value ?: return
        // Rebuilds the list with only the option whose id matches the picked one checked, e.g.
        // picking b over [a checked, b] gives [a, b checked].
        _options.value = TariffParams(params.items.map { it.copy(isChecked = it.id == option.id) })
    }

    fun onApplyClick() {
        // With nothing loaded or nothing checked, apply does nothing and no request is sent.
        val checked = _options.value?.items?.firstOrNull { it.isChecked } ?: return
        viewModelScope.launch {
            try {
                repository.setTariff(checked.id)
                (closeEvent as SingleLiveEvent).value = Unit
            } catch (e: Exception) {
                (error as SingleLiveEvent).value = e
            }
        }
    }
}
