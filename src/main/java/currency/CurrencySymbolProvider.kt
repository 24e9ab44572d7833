package currency

/** The currency of the driver's money (the login reply's, ApplicationContext.currencySymbol); empty when the server named none. */
fun interface CurrencySymbolProvider {
    operator fun invoke(): String
}
