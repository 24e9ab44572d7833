package com.priravik.viewmodel.extensions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/** A factory (for `by viewModels { }`) whose view model is the one create makes, whatever class is asked for. */
fun <VM : ViewModel> viewModelExtrasFactory(create: () -> VM): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = create() as T
}

/** The activity's view model, made by create when the activity has none yet. */
inline fun <reified VM : ViewModel> androidx.activity.ComponentActivity.viewModel(noinline create: () -> VM): Lazy<VM> =
    androidx.lifecycle.ViewModelLazy(VM::class, { viewModelStore }, { viewModelExtrasFactory(create) })
