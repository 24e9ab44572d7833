package res

import com.priravik.driver.R

/** The messages of the assigned-order controller's price details. */
object Strings {
    /** no answer from the server */
    val networkError = R.string.ConnectionErrorText
    val genericError = R.string.ErrorTryAgain
}
