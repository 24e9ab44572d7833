package moneytransfer

/**
 * The amount the driver typed, as the server takes it (trimmed, a ',' as the decimal point); null
 * when it is not a positive finite number (the money transfers to a driver and to a client).
 */
fun transferAmount(text: String?): String? =
    text?.trim()?.replace(',', '.')?.takeIf { s -> s.toDoubleOrNull()?.let { it > 0 && it.isFinite() } == true }
