package appstate;

import com.priravik.remote.dto.UpdateExResponse;

/** The order state the newer commands keep between a request and its reply. */
public final class AppState {

    private AppState() {
    }

    /** the arrival time of an accept that failed (-1: none), for the accept to be sent again */
    public static volatile long acceptRequestTime = -1L;

    /** the status of the current order as the newer status poll gives it (null: the old poll runs, which keeps its own) */
    public static volatile UpdateExResponse.Status orderStatus;

    /** the driver's state of the current order as the newer status poll gives it (MISSION_START, ...; null: none known) */
    public static volatile String missionState;

    /** the current order is a courier's (its panels are the delivery panels) */
    public static volatile boolean courierMode;

    /** the progress line of the current order's state (its text and timer), as the newer status poll gives it */
    public static volatile UpdateExResponse.ProgressStatusPanel progressPanel;

    /** the current order as the newer status poll gives it (null: none) */
    public static volatile UpdateExResponse.OrderInfo orderInfo;
}
