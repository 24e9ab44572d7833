package utils

/** Has at least one item. */
fun Collection<*>?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()
