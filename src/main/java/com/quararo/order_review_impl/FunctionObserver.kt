/*
 * Wraps a plain function as a LiveData Observer. Equality and hash delegate to the wrapped
 * function, so two wrappers around the same function instance compare equal and hash alike.
 */
package com.quararo.order_review_impl

import androidx.lifecycle.Observer

class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) = function(value)

    override fun equals(other: Any?): Boolean {
        val otherFunction =
            if (other is FunctionObserver<*>) other.function else return false
        return function == otherFunction
    }

    override fun hashCode() = function.hashCode()
}
