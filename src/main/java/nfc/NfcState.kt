package nfc

/** Whether the login screen reads a driver card by NFC now (CallsignLoginActivity starts or stops reading). */
data class NfcState(val isEnabled: Boolean)
