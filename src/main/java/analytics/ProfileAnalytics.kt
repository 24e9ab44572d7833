/*
 * Sends profile screen events through tracking.Analytics; each Boolean argument only picks between
 * two event names and is not sent itself.
 */
package analytics

/** The profile screen's events (com.priravik.screen.profile_impl.DriverInfoActivity), sent the old app's way. */
class ProfileAnalytics(private val analytics: tracking.Analytics) {
    fun confirmClicked() = analytics.track("bProfileConfirm")
    fun phoneDialogShown() = analytics.track("sProfilePhone")
    /**
     * A hasPhone of true reports an edit, and false reports an add.
     */
    fun bankPhoneDialogShown(hasPhone: Boolean) = analytics.track(if (hasPhone) "sProfileBankPhoneEdit" else "sProfileBankPhoneAdd")
    fun bankPhoneInputStarted() = analytics.track("cProfileBankPhone")
    /**
     * A valid of false reports the invalid-photo event instead.
     */
    fun photoClicked(valid: Boolean) = analytics.track(if (valid) "bProfilePhoto" else "bProfilePhotoInvalid")
}
