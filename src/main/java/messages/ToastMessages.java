package messages;

import com.priravik.driver.R;

/** The texts of the request commands' toasts (string ids). */
public final class ToastMessages {

    private ToastMessages() {
    }

    /** the server answered with an error status */
    public static final int ERROR_SERVER_FAULT = R.string.ServerFaultText;
    /** the request failed otherwise (no connection, an unreadable reply) */
    public static final int ERROR_GENERIC = R.string.ErrorTryAgain;
    /** the request succeeded and the server sent no text */
    public static final int DEFAULT_SUCCESS = R.string.SuccessfullRequest;
}
