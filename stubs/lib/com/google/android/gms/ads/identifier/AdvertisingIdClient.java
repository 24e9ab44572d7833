package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier, not served
 * by the registries here), with only the members the app calls. The real client binds to the
 * advertising-id service of the Google Play services app; that app is not here, so this one
 * answers as the real one does without it: GooglePlayServicesNotAvailableException when the Play
 * services package is not installed, and an IOException (the service cannot be reached) when it is.
 */
public final class AdvertisingIdClient {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    /** ConnectionResult.SERVICE_MISSING */
    private static final int SERVICE_MISSING = 1;

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
        }
        throw new IOException("the advertising id service of Google Play services cannot be reached");
    }

    /** The advertising id the service gives. */
    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
