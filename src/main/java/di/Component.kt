package di

import android.content.Context
import locator.ComponentLocator

/** The application's component (locator.ComponentLocator) as the dependencies the caller needs. */
inline fun <reified T> Context.component(): T = ComponentLocator.get(this) as T
