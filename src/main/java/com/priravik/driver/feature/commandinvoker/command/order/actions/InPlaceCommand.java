/*
 * Builds the "Inplace" command: a Builder collects the order id, state and warning flag, build
 * wraps that Builder in a new command, and getParams turns those fields into the request
 * parameters that ToastRequestCommand sends.
 */
package com.priravik.driver.feature.commandinvoker.command.order.actions;

import com.priravik.driver.feature.commandinvoker.command.common.request.ToastRequestCommand;

import invoker.Command;

import java.util.LinkedHashMap;
import java.util.Map;

/** Tells the server the driver is at the order's point ("Inplace"); its reply is shown as a toast. */
public class InPlaceCommand extends ToastRequestCommand {
    /**
     * The command keeps the Builder itself and reads it only in getParams, so setters called on
     * the Builder after build still change what is sent.
     */
    private final Builder builder;

    public static class Builder {
        private String orderId = "";
        private boolean ignoreWarning;
        private String state = "";

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setIgnoreWarning(boolean ignoreWarning) {
            this.ignoreWarning = ignoreWarning;
        }

        public void setState(String state) {
            this.state = state;
        }

        public Command build() {
            return new InPlaceCommand(this);
        }
    }

    private InPlaceCommand(Builder builder) {
        super("Inplace");
        this.builder = builder;
    }

    @Override
    public Map<String, String> getParams() {
        // LinkedHashMap keeps the order ID, state, ignoreWarning; an id or state never set goes as
        // an empty string, and the flag goes as "0" unless set.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ID", builder.orderId);
        params.put("state", builder.state);
        params.put("ignoreWarning", builder.ignoreWarning ? "1" : "0");
        return params;
    }
}
