package ui;

import android.content.Context;

/** What to tell the driver about a failed request, for the newer Java screens (errors.getErrorMessage). */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    public static String of(Context context, Throwable error) {
        final String message = errors.ErrorMessagesKt.getErrorMessage(context, error);
        return message != null ? message : context.getString(com.priravik.driver.R.string.ErrorTryAgain);
    }
}
