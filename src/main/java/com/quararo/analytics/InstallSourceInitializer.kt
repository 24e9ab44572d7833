/*
 * Runs at app startup through androidx.startup, with no other initializers required first. It gets
 * the app component from the given context and records the install source in a coroutine.
 */
package com.quararo.analytics

import android.content.Context
import androidx.startup.Initializer
import di.AppComponent
import kotlinx.coroutines.launch
import locator.ComponentLocator as ComponentHolder

class InstallSourceInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        trackInstallSource(context = context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    fun trackInstallSource(context: Context) {
        val component = ComponentHolder.get(context) as AppComponent
        // Because the write runs in a coroutine on the component's scope, create returns without
        // waiting for the store.
        component.scope.launch {
            component.installSourceStore.record("")
        }
    }
}
