package currency

import com.priravik.driver.app.ApplicationContext

/** The currency symbol of the login (the old app's ApplicationContext.currencySymbol); "" when none. */
class GetCurrencySymbol {
    operator fun invoke(): String = ApplicationContext.currencySymbol.orEmpty()

    /** the same as invoke */
    fun execute(): String = invoke()
}
