/*
 * Returns the activity's own ViewModelStore, so view models requested through it live as long as
 * that activity's store.
 */
package com.quararo.order_review_impl

import androidx.lifecycle.ViewModelStore
import androidx.activity.ComponentActivity

internal class ViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {

    override fun invoke(): ViewModelStore = activity.viewModelStore
}
