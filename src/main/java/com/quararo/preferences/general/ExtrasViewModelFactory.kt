/*
 * Creates each view model by passing the creation extras to the wrapped function and casting the
 * result; the requested class is unused.
 */
package com.quararo.preferences.general

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

internal class ExtrasViewModelFactory<VM: ViewModel>(
    private val function: (CreationExtras) -> VM?,
): ViewModelProvider.Factory {
    override fun <T: ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return function(extras) as T
    }
}
