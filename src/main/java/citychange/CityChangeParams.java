package citychange;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** The city the session moves to; noRestartApp: the app goes on without starting its screens again. */
public final class CityChangeParams {

    private final int cityId;
    private final boolean noRestartApp;

    public CityChangeParams(int cityId, boolean noRestartApp) {
        this.cityId = cityId;
        this.noRestartApp = noRestartApp;
    }

    /** with the arguments the mask names (bit 2: noRestartApp) left at their defaults, as Kotlin callers write it */
    public CityChangeParams(int cityId, boolean noRestartApp, int mask, DefaultConstructorMarker marker) {
        this(cityId, (mask & 2) == 0 && noRestartApp);
    }

    public int getCityId() {
        return cityId;
    }

    public boolean getNoRestartApp() {
        return noRestartApp;
    }
}
