package com.priravik.driver.domain.model

/**
 * The code of an order option (order.Option's "OptionType"; the serial name there is this class's
 * name). No code of the app names a value, so none is listed: Gson reads an unknown code as null.
 */
enum class OptionCode
