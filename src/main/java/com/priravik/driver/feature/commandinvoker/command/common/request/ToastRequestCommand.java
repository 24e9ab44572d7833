/*
 * Sends a request whose result is a plain message string and always reports the outcome as a
 * toast, resetting force-update state on success when asked. The shorter constructors chain to the
 * three-argument one. The toast and force-update controllers are looked up lazily from getDeps on
 * first use, so construction itself does not touch them.
 */
package com.priravik.driver.feature.commandinvoker.command.common.request;

import toast.ToastController;

import forceupdate.ForceUpdateController;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import messages.ToastMessages;

public class ToastRequestCommand extends RequestCommand<String> {
    private final Integer customMessageId;
    private final Lazy forceUpdateController;
    private final boolean forceUpdate;
    private final Lazy toastController;

    public ToastRequestCommand(String action) {
        // Both customMessageId and forceUpdate take their defaults, null and false.
        this(action, null, false);
    }

    public ToastRequestCommand(String action, Integer customMessageId) {
        // Only forceUpdate defaults to false; the given customMessageId is kept.
        this(action, customMessageId, false);
    }

    public ToastRequestCommand(String action, Integer customMessageId, boolean forceUpdate) {
        // Only the action reaches RequestCommand; customMessageId and forceUpdate stay here for
        // onRequested.
        super(action);
        this.customMessageId = customMessageId;
        this.forceUpdate = forceUpdate;
        final class ToastControllerInitializer extends Lambda implements Function0 {
            @Override
            public final ToastController invoke() {
                return ToastRequestCommand.this.getDeps().getToastController();
            }

            ToastControllerInitializer() {
                super(0);
            }
        }
        this.toastController = LazyKt.lazy(new ToastControllerInitializer());
        final class ForceUpdateControllerInitializer extends Lambda implements Function0 {
            @Override
            public final ForceUpdateController invoke() {
                return ToastRequestCommand.this.getDeps().getForceUpdateController();
            }

            ForceUpdateControllerInitializer() {
                super(0);
            }
        }
        this.forceUpdateController = LazyKt.lazy(new ForceUpdateControllerInitializer());
    }

    private final ToastController getToastController() {
        return (ToastController) this.toastController.getValue();
    }

    protected final ForceUpdateController getForceUpdateController() {
        return (ForceUpdateController) this.forceUpdateController.getValue();
    }

    public void onRequested(String message, EventArgs eventArgs) {
        Intrinsics.checkNotNullParameter(eventArgs, "args");
        // There is no hidden switch here: a failure always shows the server-fault or generic error
        // and returns before any force-update reset.
        if (!eventArgs.Success) {
            getToastController().showMessage(eventArgs.ServerFault ? ToastMessages.ERROR_SERVER_FAULT : ToastMessages.ERROR_GENERIC);
            return;
        }
        String text = null;
        // A blank message counts as none, so "" or "  " with customMessageId 5 shows message id 5,
        // and with no id shows DEFAULT_SUCCESS.
        if (message != null && !StringsKt.isBlank(message)) {
            text = message;
        }
        if (text != null) {
            getToastController().showMessage(text);
        } else if (this.customMessageId != null) {
            getToastController().showMessage(this.customMessageId.intValue());
        } else {
            getToastController().showMessage(ToastMessages.DEFAULT_SUCCESS);
        }
        // The reset follows the toast and happens only on success.
        if (this.forceUpdate) {
            getForceUpdateController().reset(null);
        }
    }
}
