package com.quararo.preferences.fontscale

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.priravik.driver.app.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.SingleLiveEvent
import model.FontScale

/**
 * The font size screen: the size chosen is kept where the old settings keep it (the
 * "font_scale_3" preference and Preferences.fontScale3), so the old screens scale their texts by
 * it and the newer ones (base.BaseActivity.attachContext) are made with it. Reset goes back to
 * the normal size and closes the screen.
 */
class FontScaleViewModel(application: Application) : ViewModel() {

    /** the size shown, and whether it is being saved */
    data class State(val fontScale: FontScale, val saving: Boolean) {
        fun isVisible(): Boolean = saving
    }

    private val prefs = application.getSharedPreferences("Preferences", Context.MODE_PRIVATE)

    private val state = MutableLiveData(State(FontScale.of(prefs.getFloat(KEY, 1f)), false))
    private val errors = SingleLiveEvent<Throwable>()
    private val closeEvents = SingleLiveEvent<Unit>()

    fun uiState(): LiveData<State> = state

    fun errors(): LiveData<Throwable> = errors

    fun closeEvents(): LiveData<Unit> = closeEvents

    fun setFontScale(fontScale: FontScale) {
        save(fontScale) {}
    }

    fun reset() {
        save(FontScale.DEFAULT) { closeEvents.setValue(Unit) }
    }

    private fun save(fontScale: FontScale, then: () -> Unit) {
        state.value = State(fontScale, true)
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    if (!prefs.edit().putFloat(KEY, fontScale.scale()).commit())
                        throw IllegalStateException("the preferences were not written")
                }
                Preferences.fontScale3 = fontScale.scale()
                state.value = State(fontScale, false)
                then()
            } catch (e: IllegalStateException) {
                state.value = State(FontScale.of(prefs.getFloat(KEY, 1f)), false)
                errors.setValue(e)
            }
        }
    }

    private companion object {
        const val KEY = "font_scale_3"
    }
}
