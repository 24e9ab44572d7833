/*
 * Gives ViewModelLazy the activity's view model store, read at the moment it is requested.
 */
package com.quararo.preferences.general

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
