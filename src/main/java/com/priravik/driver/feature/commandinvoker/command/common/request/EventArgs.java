package com.priravik.driver.feature.commandinvoker.command.common.request;

import com.priravik.network.client.HttpException;

/** How a command's request ended: success, or the failure (and whether the server itself failed). */
public final class EventArgs {

    public final boolean Success;
    /** the server answered with an error status of its own (5xx) */
    public final boolean ServerFault;
    public final Throwable Error;

    private EventArgs(boolean success, boolean serverFault, Throwable error) {
        Success = success;
        ServerFault = serverFault;
        Error = error;
    }

    public static EventArgs success() {
        return new EventArgs(true, false, null);
    }

    public static EventArgs failure(Throwable error) {
        return new EventArgs(false, error instanceof HttpException && ((HttpException) error).getCode() >= 500, error);
    }
}
