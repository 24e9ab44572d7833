/*
 * Wraps one email address string as an immutable Android Parcelable value. The companion's
 * fromListItem builds one from a list item's subtitle, defaulting to an empty string, and isValid
 * checks the text against the PatternsCompat email pattern. Equality and hashing use the raw text,
 * toString hides text that fails that check, and the parcel form is the single string.
 */
package com.priravik.driver.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.priravik.remote.dto.SimpleListItem;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.util.PatternsCompat;

public final class Email implements Parcelable {
    public static final Companion companion = new Companion();
    public static final Creator<Email> CREATOR = new EmailCreator();
    private final String value;

    public static final class Companion {
        private Companion() {
        }

        /**
         * A null or zero-length subtitle yields Email(""), whose isValid is false; otherwise the
         * subtitle is read again and kept as is, with no trimming or validation.
         */
        public final Email fromListItem(SimpleListItem item) {
            Intrinsics.checkNotNullParameter(item, "item");
            CharSequence subTitle = item.getSubTitle();
            if (subTitle == null || subTitle.length() == 0) {
                return new Email("");
            }
            String value = item.getSubTitle();
            return new Email(value == null ? "" : value);
        }
    }

    public Email(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public final boolean isValid() {
        return PatternsCompat.EMAIL_ADDRESS.matcher(this.value).matches();
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Email)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.value, ((Email) obj).value)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return this.value.hashCode();
    }

    public String toString() {
        return isValid() ? this.value : "";
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        parcel.writeString(this.value);
    }

    public static final class EmailCreator implements Creator {
        public final Email createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new Email(parcel.readString());
        }

        public final Email[] newArray(int size) {
            return new Email[size];
        }
    }
}
