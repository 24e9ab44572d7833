package resources

import com.priravik.driver.R

/** Strings of the newer money transfer to a client (com.quararo.money_transfer_to_client). */
object StringRes {
    val moneyTransferToClientTitle = R.string.money_transfer_to_client_title
    val invalidOrderIdFormat = R.string.money_transfer_invalid_order
    val invalidSumFormat = R.string.money_transfer_invalid_sum
}
