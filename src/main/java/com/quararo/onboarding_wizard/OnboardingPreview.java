/*
 * Immutable Parcelable value for one onboarding preview: an onboarding code plus type, title,
 * description, next-button and image URL strings. Every field is checked non-null on construction,
 * and equals, hashCode and toString cover all six fields. writeToParcel and
 * OnboardingPreviewCreator must use the same field order, because the creator rebuilds the object
 * by reading the parcel in sequence. The code is itself Parcelable; AboutAuto is a singleton code
 * whose creator returns the shared instance.
 */
package com.quararo.onboarding_wizard;

import kotlin.jvm.internal.Intrinsics;

import android.os.Parcel;
import android.os.Parcelable;

public final class OnboardingPreview implements Parcelable {

    private final OnboardingCode onboardingCode;
    private final String type;
    private final String title;
    private final String description;
    private final String nextButton;
    private final String imageUrl;
    /**
     * The Android parcel framework uses this to rebuild instances; see OnboardingPreviewCreator.
     */
    public static final Creator<OnboardingPreview> CREATOR = new OnboardingPreviewCreator();


    public OnboardingPreview(OnboardingCode onboardingCode, String type, String title, String description, String nextButton, String imageUrl) {
        // Each check throws, naming the parameter, when given null, so all six fields are non-null
        // once constructed.
        Intrinsics.checkNotNullParameter(onboardingCode, "onboardingCode");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(nextButton, "nextButton");
        Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
        this.onboardingCode = onboardingCode;
        this.type = type;
        this.title = title;
        this.description = description;
        this.nextButton = nextButton;
        this.imageUrl = imageUrl;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getNextButton() {
        return this.nextButton;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final OnboardingCode getOnboardingCode() {
        return this.onboardingCode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OnboardingPreview)) {
            return false;
        }
        OnboardingPreview onboardingPreview = (OnboardingPreview) other;
        // Intrinsics.areEqual is a null-tolerant equals. Fields are compared in declaration order,
        // and the first mismatch returns false.
        if (!Intrinsics.areEqual(this.onboardingCode, onboardingPreview.onboardingCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, onboardingPreview.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, onboardingPreview.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.description, onboardingPreview.description)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.nextButton, onboardingPreview.nextButton)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.imageUrl, onboardingPreview.imageUrl)) {
            return false;
        }
        return true;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getType() {
        return this.type;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold in field order that agrees with equals; int overflow simply wraps.
        // No null guards are needed because the constructor forbids null fields.
        return (((((((((this.onboardingCode.hashCode() * 31) + this.type.hashCode()) * 31) + this.title.hashCode()) * 31) + this.description.hashCode()) * 31) + this.nextButton.hashCode()) * 31) + this.imageUrl.hashCode();
    }

    @Override
    public String toString() {
        return "OnboardingPreview(onboardingCode=" + this.onboardingCode + ", type=" + this.type + ", title=" + this.title + ", description=" + this.description + ", nextButton=" + this.nextButton + ", imageUrl=" + this.imageUrl + ")";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // The write order must match the read order in createFromParcel. The code goes first,
        // written with its class name so readParcelable can find its creator.
        out.writeParcelable(this.onboardingCode, flags);
        out.writeString(this.type);
        out.writeString(this.title);
        out.writeString(this.description);
        out.writeString(this.nextButton);
        out.writeString(this.imageUrl);
    }
    
    public interface OnboardingCode extends Parcelable {
        /**
         * The creator returns INSTANCE, so the default identity equals still matches after a
         * parcel round trip.
         */
        final class AboutAuto implements OnboardingCode {
            public static final AboutAuto INSTANCE = new AboutAuto();
            public static final Creator<AboutAuto> CREATOR = new AboutAutoCreator();

            private AboutAuto() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel out, int flags) {
                Intrinsics.checkNotNullParameter(out, "out");
                // Writes one int that AboutAutoCreator reads back and ignores, keeping reads and
                // writes in step.
                out.writeInt(1);
            }

            public static final class AboutAutoCreator implements Creator<AboutAuto> {
                @Override
                public final AboutAuto createFromParcel(Parcel parcel) {
                    Intrinsics.checkNotNullParameter(parcel, "parcel");
                    // Consumes the int written by writeToParcel so later reads start at the right
                    // position.
                    parcel.readInt();
                    return AboutAuto.INSTANCE;
                }

                @Override
                public final AboutAuto[] newArray(int size) {
                    return new AboutAuto[size];
                }
            }
        }
    }

    public static final class OnboardingPreviewCreator implements Creator<OnboardingPreview> {
        @Override
        public final OnboardingPreview createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Arguments are evaluated left to right, so the reads follow the write order: code,
            // type, title, description, next button, image URL. The class loader lets
            // readParcelable resolve the code's class, and a null string read here fails the
            // constructor's checks.
            return new OnboardingPreview((OnboardingCode) parcel.readParcelable(OnboardingPreview.class.getClassLoader()), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public final OnboardingPreview[] newArray(int size) {
            return new OnboardingPreview[size];
        }
    }
}
