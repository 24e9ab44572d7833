package connectivity;

/** The device's network connection: its type's name ("WIFI", "MOBILE", ...). */
public final class ConnectionInfo {

    private final String typeName;

    public ConnectionInfo(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
