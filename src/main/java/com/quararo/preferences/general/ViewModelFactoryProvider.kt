/*
 * Hands ViewModelLazy a fresh extras-based factory wrapping the given function each time it asks
 * for one.
 */
package com.quararo.preferences.general

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelFactoryProvider<VM: ViewModel>(
    private val function: (CreationExtras) -> VM?,
): () ->  ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        ExtrasViewModelFactory(function)
}
