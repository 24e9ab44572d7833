package model

/** A way to cash out through the payment provider (com.quararo.kaspro.cashout). */
data class CashOutMethod(val id: String, val title: String)
