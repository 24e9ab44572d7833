/*
 * Every request goes through run, which sets the loading flag, performs the request, refetches the
 * whole commission list and rebuilds the screen items through show. show also records toPay, which
 * a payment click reads later, so a payment is only possible after a successful load. onEvent
 * turns clicks into one-shot News for the fragment, or into a pay request that reloads the list
 * afterwards. Failures go out as one-shot errors.
 */
package com.quararo.commission.info

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.driver.R
import com.priravik.remote.dto.commission.CommissionDto
import commissions.CommissionsRepository
import commissions.Link
import items.ButtonItem
import items.CardItem
import items.HeaderItem
import items.SectionItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent

/**
 * The commissions in detail (CommissionListFragment): each period's commission, paid or not, and
 * the oldest one not paid with the button that pays it from the balance (CommissionPay); a card
 * opens its period, the header the info and the payments made.
 */
class CommissionListViewModel(private val application: Application, private val repository: CommissionsRepository) : ViewModel() {

    /**
     * items holds mixed row types for one adapter: a header, one card per commission, and then a
     * section and a button when something is unpaid.
     */
    data class State(val isLoading: Boolean = false, val isContentVisible: Boolean = false, val items: List<Any> = emptyList())

    sealed class Event {
        data class ItemClicked(val item: CardItem) : Event()
        object InfoClicked : Event()
        object HistoryClicked : Event()
        object PaymentClicked : Event()
        object SupportClicked : Event()
        data class LinkClicked(val link: Link) : Event()
    }

    data class Commission(val id: Long, val title: String)

    data class Period(val start: String, val end: String)

    sealed class News {
        object OpenInfo : News()
        object OpenHistory : News()
        data class OpenDetails(val commission: Commission, val period: Period) : News()
        data class OpenLink(val link: Link) : News()
    }

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state

    /**
     * Declared as LiveData but created as a SingleLiveEvent; the casts in onEvent depend on that
     * to post values.
     */
    val news: LiveData<News> = SingleLiveEvent()

    val error: LiveData<Throwable?> = SingleLiveEvent()

    /** the oldest period not paid, which the button pays */
    private var toPay: CommissionDto? = null

    init {
        // An empty request, so creation just loads and shows the list.
        run { }
    }

    /** Runs the request, then shows the periods again. */
    private fun run(request: suspend () -> Unit) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            try {
                request()
                // The list is refetched after every request, so a payment's result shows without a
                // separate refresh.
                show(repository.commissions().commissions)
            } catch (e: Exception) {
                (error as SingleLiveEvent).value = e
            } finally {
                // Runs after both success and failure, so the spinner never stays on.
                _state.value = _state.value.copy(isLoading = false)
            }
        }
    }

    private fun show(commissions: List<CommissionDto>) {
        // Takes the first unpaid entry in server order. For [A paid, B unpaid, C unpaid], B is
        // chosen, and the cards run C, B, A.
        toPay = commissions.firstOrNull { !it.paid }
        val items = ArrayList<Any>()
        // The header's flag is true when the server returned no commissions.
        items.add(HeaderItem(application.getString(R.string.commissions_title), commissions.isEmpty()))
        for (c in commissions.asReversed())
            items.add(CardItem(c.id, c.title, c.start, c.end, c.sum, c.paid))
        toPay?.let {
            items.add(SectionItem(application.getString(R.string.commission_to_pay_period, it.title, it.sum)))
            items.add(ButtonItem(application.getString(R.string.commission_pay)))
        }
        // copy keeps the current isLoading value, which run's finally clears afterwards.
        _state.value = _state.value.copy(isContentVisible = true, items = items)
    }

    fun onEvent(event: Event) {
        when (event) {
            is Event.ItemClicked -> (news as SingleLiveEvent).value =
                News.OpenDetails(Commission(event.item.id, event.item.title), Period(event.item.start, event.item.end))
            Event.InfoClicked -> (news as SingleLiveEvent).value = News.OpenInfo
            Event.HistoryClicked -> (news as SingleLiveEvent).value = News.OpenHistory
            // Does nothing before the first load or when everything is paid; otherwise it pays and
            // then reloads through run.
            Event.PaymentClicked -> toPay?.let { c -> run { repository.pay(c.id) } }
            // the server offers no support row here
            Event.SupportClicked -> Unit
            is Event.LinkClicked -> (news as SingleLiveEvent).value = News.OpenLink(event.link)
        }
    }
}
