package navargs

import android.os.Bundle
import androidx.navigation.NavArgs

/** The organization picker's arguments (login_graph's select_organization_fragment): the login's session, its phone. */
class AnalyticsViewModel(val sessionId: String) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            AnalyticsViewModel(requireNotNull(bundle.getString("phone")) { "Required argument \"phone\" is missing" })
    }
}
