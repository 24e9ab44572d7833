/*
 * Supplies ViewModel creation extras, using the given producer's result when it returns one and
 * otherwise the activity's default extras. A null producer, as the order review screen passes,
 * always yields the defaults.
 */
package com.quararo.order_review_impl

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class ExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        val extras = extrasProducer?.invoke()
        if (extras != null) return extras
        return activity.defaultViewModelCreationExtras
    }
}
