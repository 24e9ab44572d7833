/*
 * Holds a status reply whose fields Gson maps from JSON keys through SerializedName: a success
 * flag, a message, an id, and optional redirect, dialog and error parts. Success and message each
 * accept a short key or a long alternate key. Callers read the reply through getters, and
 * getMessage turns an absent message into an empty string.
 */
package com.priravik.remote.dto;

import com.google.gson.annotations.SerializedName;
import com.priravik.driver.push.PushMessage;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class StatusResponse {
    @SerializedName(alternate = {"Success"}, value = "s")
    private boolean success;

    @SerializedName(alternate = {"Message"}, value = "m")
    private String _message;

    @SerializedName("ID")
    private final Long id;

    @SerializedName("Redirect")
    private final RedirectInfo redirectInfo;

    @SerializedName("UniversalDialog")
    private final PushMessage universalDialog;

    @SerializedName("Error")
    private final Error error;

    public StatusResponse() {
        // Mask 63 is binary 111111, so each of the six arguments takes its default: success
        // becomes false and the other five become null.
        this(false, null, null, null, null, null, 63, null);
    }

    public StatusResponse(boolean success, String message, Long id, RedirectInfo redirectInfo, PushMessage universalDialog, Error error) {
        this.success = success;
        this._message = message;
        this.id = id;
        this.redirectInfo = redirectInfo;
        this.universalDialog = universalDialog;
        this.error = error;
    }

    // Each set bit in mask means that argument was omitted and takes its default.
    public StatusResponse(boolean success, String message, Long id, RedirectInfo redirectInfo, PushMessage universalDialog, Error error, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 replaces only message with null and keeps the other five arguments
        // as passed.
        this((mask & 1) != 0 ? false : success, (mask & 2) != 0 ? null : message, (mask & 4) != 0 ? null : id, (mask & 8) != 0 ? null : redirectInfo, (mask & 16) != 0 ? null : universalDialog, (mask & 32) != 0 ? null : error);
    }

    public final boolean getHasUniversalDialog() {
        // True whenever any dialog object is present, whatever its contents.
        return this.universalDialog != null;
    }

    public final String getMessage() {
        String message = this._message;
        // A missing message reads as an empty string, so callers never get null from this getter.
        return message == null ? "" : message;
    }

    public final RedirectInfo getRedirectInfo() {
        return this.redirectInfo;
    }

    public final boolean getSuccess() {
        return this.success;
    }

    public final PushMessage getUniversalDialog() {
        return this.universalDialog;
    }

    /**
     * Equality and hash depend on the code alone, so two errors with the same code are
     * interchangeable, for example as map keys.
     */
    public static final class Error {
        @SerializedName("Code")
        private final String code;

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Error)) {
                return false;
            }
            // areEqual compares the two codes without throwing when either one is null.
            return Intrinsics.areEqual(this.code, ((Error) other).code);
        }

        @Override
        public int hashCode() {
            return this.code.hashCode();
        }

        @Override
        public String toString() {
            return "Error(code=" + this.code + ")";
        }

        public Error(String code) {
            // A null code throws here, before the object exists.
            Intrinsics.checkNotNullParameter(code, "code");
            this.code = code;
        }
    }

    public static final class RedirectInfo {
        @SerializedName("url")
        private final String redirectUrl;
        @SerializedName("forceUseInternalBrowser")
        private final int _useInternalBrowser;

        public final boolean getForceUseInternalBrowser() {
            // Only the exact value 1 counts as true; 0, 2 or any other number gives false.
            return this._useInternalBrowser == 1;
        }

        public final String getRedirectUrl() {
            return this.redirectUrl;
        }

        public RedirectInfo(String redirectUrl, int useInternalBrowser) {
            // A null URL throws at construction.
            Intrinsics.checkNotNullParameter(redirectUrl, "redirectUrl");
            this.redirectUrl = redirectUrl;
            this._useInternalBrowser = useInternalBrowser;
        }
    }
}
