package restartsession

import citychange.CityChangeParams
import session.RestartReason

/** A city change that the session is opened again for: picked by the driver (Manual) or by the app (Auto). */
sealed class RestartSessionType(val params: CityChangeParams) : RestartReason() {
    class Manual(params: CityChangeParams) : RestartSessionType(params)
    class Auto(params: CityChangeParams) : RestartSessionType(params)
}
