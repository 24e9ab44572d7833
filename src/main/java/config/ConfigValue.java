package config;

/** A value of the server's settings (RemoteConfig). */
public class ConfigValue {

    private final String value;

    public ConfigValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
