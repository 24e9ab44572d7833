/*
 * Sends a request whose response carries a status message, then reports the outcome as a toast and
 * can reset force-update state. Callers fill a Builder and call build. The command passes the
 * action and method to RequestCommand, copies the message id and force-update flag, and keeps the
 * builder so it can read hidden later. When the request finishes, onRequested picks one toast from
 * the failure type, the response's message and the configured fallbacks. Both controllers come
 * lazily from getDeps the first time they are used.
 */
package com.priravik.driver.feature.commandinvoker.command.common.request;

import toast.ToastController;

import forceupdate.ForceUpdateController;

import invoker.Command;

import com.priravik.remote.dto.StatusResponse;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import messages.ToastMessages;

public class StatusRequestCommand<T extends StatusResponse> extends RequestCommand<T> {
    private final Builder<T> builder;
    private final Integer customMessageId;
    private final Lazy forceUpdateController;
    private final boolean hasForceUpdate;
    private final Lazy toastController;

    public static class Builder<T extends StatusResponse> {
        /**
         * Defaults are an empty action, the Get method, visible toasts, no custom message and no
         * force-update reset.
         */
        private String action = "";
        private Integer customMessageId;
        private boolean hasForceUpdate;
        private boolean hidden;
        private RequestMethod method = RequestMethod.Get.INSTANCE;

        public Command build() {
            return new StatusRequestCommand<>(this);
        }

        public final String getAction() {
            return this.action;
        }

        public final Integer getCustomMessageId() {
            return this.customMessageId;
        }

        public final boolean getHasForceUpdate() {
            return this.hasForceUpdate;
        }

        public final boolean getHidden() {
            return this.hidden;
        }

        public final RequestMethod getMethod() {
            return this.method;
        }

        public final void setAction(String action) {
            Intrinsics.checkNotNullParameter(action, "<set-?>");
            this.action = action;
        }

        public final void setCustomMessageId(Integer customMessageId) {
            this.customMessageId = customMessageId;
        }

        public final void setHasForceUpdate(boolean hasForceUpdate) {
            this.hasForceUpdate = hasForceUpdate;
        }

        public final void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public final void setMethod(RequestMethod method) {
            Intrinsics.checkNotNullParameter(method, "<set-?>");
            this.method = method;
        }
    }

    protected final Integer getCustomMessageId() {
        return this.customMessageId;
    }

    protected final boolean getHasForceUpdate() {
        return this.hasForceUpdate;
    }

    public void onRequested(T response, EventArgs eventArgs) {
        Intrinsics.checkNotNullParameter(eventArgs, "args");
        // A failure never triggers the force-update reset. The toast is the server-fault message
        // when ServerFault is set and the generic error otherwise, and hidden suppresses it.
        if (!eventArgs.Success) {
            if (!this.builder.getHidden()) {
                getToastController().showMessage(eventArgs.ServerFault ? ToastMessages.ERROR_SERVER_FAULT : ToastMessages.ERROR_GENERIC);
                return;
            }
            return;
        }
        if (!this.builder.getHidden()) {
            // A response with a universal dialog shows its message as is, skipping the blank check
            // and the fallbacks below.
            if ((response != null ? response.getUniversalDialog() : null) != null) {
                getToastController().showMessage(response.getMessage());
            } else {
                String text = null;
                String message = response != null ? response.getMessage() : null;
                // Fallback order is a non-blank response message, then customMessageId, then
                // DEFAULT_SUCCESS; for example, a message of "  " with no custom id shows
                // DEFAULT_SUCCESS.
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
            }
        }
        // Runs on every success, even when hidden, after any toast.
        if (this.hasForceUpdate) {
            getForceUpdateController().reset(null);
        }
    }

    protected StatusRequestCommand(Builder<T> builder) {
        super(builder.getAction(), builder.getMethod());
        // Hidden is read from this builder on each onRequested, so changing the builder after
        // build still affects it, unlike the message id and force-update flag copied below.
        this.builder = builder;
        this.customMessageId = builder.getCustomMessageId();
        this.hasForceUpdate = builder.getHasForceUpdate();
        final class ToastControllerInitializer extends Lambda implements Function0 {
            @Override
            public final ToastController invoke() {
                return StatusRequestCommand.this.getDeps().getToastController();
            }

            ToastControllerInitializer() {
                super(0);
            }
        }
        // With the lookup made lazy, getDeps is not called during construction, only when a toast
        // is first shown or a reset first runs.
        this.toastController = LazyKt.lazy(new ToastControllerInitializer());
        final class ForceUpdateControllerInitializer extends Lambda implements Function0 {
            @Override
            public final ForceUpdateController invoke() {
                return StatusRequestCommand.this.getDeps().getForceUpdateController();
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
}
