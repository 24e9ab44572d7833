package config;

import com.priravik.driver.app.ApplicationContext;

/**
 * The settings the server gives the app at login and with its status (ApplicationContext), by the
 * names the newer screens ask for: "hideCountDriversInList" ("1": the driver may not see how many
 * drivers stand in a zone).
 */
public class RemoteConfig {

    /** the named value; null: the server gives none of that name */
    public ConfigValue get(String name) {
        if ("hideCountDriversInList".equals(name))
            return new ConfigValue(ApplicationContext.restrictDriverCount ? "1" : "0");
        return null;
    }
}
