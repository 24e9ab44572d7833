package watchers

/** A TextWatcher that does nothing: its users override what they need. */
typealias SimpleTextWatcher = com.priravik.driver.util.AbsTextWatcher
