package common;

/** The newer screens' app state: what the newer status poll (currentorder.CurrentOrderRepository) last gave. */
public final class AppSettings {

    private AppSettings() {
    }

    /** the driver's current order ("" or "0": none) */
    public static volatile String currentOrderId = "";
}
