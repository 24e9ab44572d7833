package com.quararo.preferences.citymaps.online

/** The diff of a list of one kind of item (recycler.AdapterBuilder.diffCallback): rows are the same item when the check says so. */
typealias ItemsSameCheck<T> = adapters.DiffCallbackBuilder<T>
