package texts

import com.priravik.driver.R

/** Strings of the newer money transfer to a driver (com.priravik.screen.money_transfer_to_driver). */
object Strings {
    val moneyTransferTitle = R.string.money_transfer_to_driver_title
    val loginFormatError = R.string.money_transfer_invalid_login
    val sumFormatError = R.string.money_transfer_invalid_sum
    val serviceFormatError = R.string.money_transfer_invalid_service
}
