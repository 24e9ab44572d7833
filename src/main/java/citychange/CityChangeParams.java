package citychange;

/** The city the session moves to; noRestartApp: the app goes on without starting its screens again. */
public final class CityChangeParams {

    private final int cityId;
    private final boolean noRestartApp;

    public CityChangeParams(int cityId, boolean noRestartApp) {
        this.cityId = cityId;
        this.noRestartApp = noRestartApp;
    }

    public int getCityId() {
        return cityId;
    }

    public boolean getNoRestartApp() {
        return noRestartApp;
    }
}
