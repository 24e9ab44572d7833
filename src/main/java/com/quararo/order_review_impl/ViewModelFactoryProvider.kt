/*
 * Adapts a (CreationExtras) -> ViewModel function into the factory-producing lambda that
 * ViewModelLazy expects. The returned factory ignores the requested class and casts whatever the
 * function builds. The cast is unchecked, so the function must return an instance of the class
 * being requested.
 */
package com.quararo.order_review_impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelFactoryProvider(private val creator: (CreationExtras) -> ViewModel) :
    () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory = ViewModelFactoryCreator(creator)

    private class ViewModelFactoryCreator(private val creator: (CreationExtras) -> ViewModel) :
        ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
            creator(extras) as T
    }
}
