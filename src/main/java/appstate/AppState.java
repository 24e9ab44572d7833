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
}
