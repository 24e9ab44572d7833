package com.priravik.screen.support_impl

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.remote.dto.SupportItemTypeDto
import common.launchSafely
import items.SupportItem
import livedata.SingleLiveEvent
import support.SupportRepository

/**
 * The support screen: its items from the server, and what a tapped item does (actions): the
 * feedback item opens the feedback screen, an outside link is started as it is (a scheme other than
 * http(s) names an app, as tel: the phone), any other item's link opens inside the app.
 */
class SupportViewModel(private val repository: SupportRepository) : ViewModel() {

    data class State(val isLoading: Boolean, val items: List<SupportItem>)

    private val _state = MutableLiveData(State(true, emptyList()))
    val state: LiveData<State> = _state

    val actions = SingleLiveEvent<SupportItem>()

    val errors = SingleLiveEvent<Throwable?>()

    init {
        viewModelScope.launchSafely({
            _state.value = State(false, emptyList())
            errors.value = it
        }) {
            _state.value = State(false, repository.items().map { dto ->
                val link = dto.value
                val scheme = link.substringBefore(':', "").lowercase()
                SupportItem(dto.title, dto.subTitle, SupportItem.Action(
                    isScreen = dto.type == SupportItemTypeDto.FEEDBACK,
                    isExternal = dto.type == SupportItemTypeDto.OUTSIDE_LINK,
                    isApp = scheme != "http" && scheme != "https",
                    link = link))
            })
        }
    }

    fun onItemClicked(item: SupportItem) {
        actions.value = item
    }
}
