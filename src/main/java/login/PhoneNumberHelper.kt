package login

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import sim.SimManager

/**
 * Offers the phone's own number as a hint for the phone input: requestPhoneHint delivers it to the
 * fragment as an activity result, which handleActivityResult reads.
 */
class PhoneNumberHelper(private val fragment: Fragment, private val simManager: SimManager) {

    fun requestPhoneHint() {
        val number = simManager.phoneNumber() ?: return
        @Suppress("DEPRECATION")
        fragment.onActivityResult(REQUEST_HINT, Activity.RESULT_OK, Intent().putExtra(EXTRA_PHONE, number))
    }

    /** The hinted number, or null for a result that is not the hint's. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): String? =
        if (requestCode == REQUEST_HINT && resultCode == Activity.RESULT_OK) data?.getStringExtra(EXTRA_PHONE) else null

    private companion object {
        const val REQUEST_HINT = 4301
        const val EXTRA_PHONE = "phone"
    }
}
