/*
 * Holds a server reply to a phone-change request, made of an optional code string and a message,
 * which kotlinx.serialization can read and write and Android can pass between components as a
 * Parcelable. $serializer.deserialize records in a bit mask which keys were present and passes
 * that mask to the four-argument constructor, so absent keys become null and the empty string.
 * write$Self$domain_release does the encoding and skips values equal to those defaults unless the
 * format asks for defaults. Parcels are written and read in the fixed order longCode then message,
 * and isConfirmed reports true when no code came back.
 */
package com.priravik.remote.dto;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class ChangePhoneResponse implements Parcelable {

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Android uses this Creator to rebuild instances from a Parcel, so it must read fields in the
     * same order that writeToParcel wrote them.
     */
    public static final Parcelable.Creator<ChangePhoneResponse> CREATOR = new Creator();
    private final String longCode;
    private final String message;

    public static final class Creator implements Parcelable.Creator<ChangePhoneResponse> {
        @Override
        public final ChangePhoneResponse createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Reads longCode first and message second, mirroring writeToParcel; the two-argument
            // constructor requires a non-null message, so the second string read must not be null.
            return new ChangePhoneResponse(parcel.readString(), parcel.readString());
        }

        @Override
        public final ChangePhoneResponse[] newArray(int i) {
            // Returns an array of i null slots for the Parcelable framework to fill.
            return new ChangePhoneResponse[i];
        }
    }

    public static final class $serializer implements GeneratedSerializer {

        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            $serializer ser = new $serializer();
            INSTANCE = ser;
            // The descriptor has two elements, and the order of the addElement calls fixes indices
            // 0 and 1, which deserialize, the mask bits and write$Self$domain_release all rely on;
            // reordering these lines would send values to the wrong fields.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.ChangePhoneResponse", ser, 2);
            // Serial names are the capitalised keys "LongCode" and "Message"; true marks each
            // element optional, so a missing key is filled with a default instead of raising an
            // error.
            serialDescriptor.addElement("LongCode", true);
            serialDescriptor.addElement("Message", true);
            descriptor = serialDescriptor;
        }

        private $serializer() {

        }

        @Override
        public KSerializer[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            // Index 0 accepts null and index 1 does not, matching a nullable longCode and a
            // non-null message.
            return new KSerializer[]{BuiltinSerializersKt.getNullable(stringSerializer), stringSerializer};
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public ChangePhoneResponse deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = this.getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
            String message = null;
            String longCode;
            int seenFields;
            // When the format decodes sequentially, both elements arrive in index order, so both
            // count as present and the mask is set to 3 (bits 1 and 2).
            if (compositeDecoder.decodeSequentially()) {
                longCode = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, null);
                message = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                seenFields = 3;
            } else {
                String decodedLongCode = null;
                int mask = 0;
                boolean decoding = true;

                while (decoding) {
                    // In keyed mode each call returns the descriptor index of the next key, or -1
                    // at the end of the object; an index other than 0 or 1 raises
                    // UnknownFieldException.
                    int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                    if (index == -1) {
                        decoding = false;
                    } else if (index != 0) {
                        if (index != 1) {
                            throw new UnknownFieldException(index);
                        }

                        message = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                        mask |= 2;
                    } else {
                        // The earlier value is passed as the previous value, so if the key
                        // repeats, the later decode replaces it and the bit stays set.
                        decodedLongCode = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, decodedLongCode);
                        mask |= 1;
                    }
                }

                longCode = decodedLongCode;
                seenFields = mask;
            }

            compositeDecoder.endStructure(serialDescriptor);
            // Example: input holding only "Message":"ok" leaves the mask at 2, so the constructor
            // stores longCode null and message "ok", and isConfirmed returns true.
            return new ChangePhoneResponse(seenFields, longCode, message, (SerializationConstructorMarker) null);
        }

        public void serialize(Encoder encoder, ChangePhoneResponse value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDescriptor = this.getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
            ChangePhoneResponse.write$Self$domain_release(value, compositeEncoder, serialDescriptor);
            compositeEncoder.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (ChangePhoneResponse) value);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }

    // Used by the generated serializer; the bits of seenFields mark the properties present in the input.
    public ChangePhoneResponse(int seenFields, String longCode, String message, SerializationConstructorMarker serializationConstructorMarker) {
        // A clear bit 1 means LongCode was absent, so null is stored regardless of the argument.
        if ((seenFields & 1) == 0) {
            this.longCode = null;
        } else {
            this.longCode = longCode;
        }

        // A missing Message becomes the empty string rather than null, which lets getMessage and
        // hashCode skip null checks.
        if ((seenFields & 2) == 0) {
            this.message = "";
        } else {
            this.message = message;
        }
    }

    public ChangePhoneResponse(String longCode, String message) {
        // message must be non-null; longCode may be null.
        Intrinsics.checkNotNullParameter(message, "message");
        this.longCode = longCode;
        this.message = message;
    }

    public static final void write$Self$domain_release(ChangePhoneResponse self, CompositeEncoder output, SerialDescriptor serialDescriptor) {
        // Each field is written only when the format requests defaults or the value differs from
        // its default (null for longCode, "" for message); because the decoding constructor
        // restores the same defaults, a skipped field decodes back to an equal value.
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || self.longCode != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, self.longCode);
        }

        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || !Intrinsics.areEqual(self.message, "")) {
            output.encodeStringElement(serialDescriptor, 1, self.message);
        }

    }

    @Override
    public int describeContents() {
        // No file descriptors are placed in the parcel, so the content flags are zero.
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ChangePhoneResponse)) {
            return false;
        } else {
            ChangePhoneResponse response = (ChangePhoneResponse) other;
            // Both fields are compared with null-tolerant equality, consistent with hashCode using
            // the same two fields.
            if (!Intrinsics.areEqual(this.longCode, response.longCode)) {
                return false;
            } else if (!Intrinsics.areEqual(this.message, response.message)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public final String getLongCode() {
        return this.longCode;
    }

    public final String getMessage() {
        return this.message;
    }

    @Override
    public int hashCode() {
        String longCode = this.longCode;
        int longCodeHash;
        // A null longCode contributes 0; for example, longCode null with message "" gives 0 * 31 +
        // 0 = 0.
        if (longCode == null) {
            longCodeHash = 0;
        } else {
            longCodeHash = longCode.hashCode();
        }

        return longCodeHash * 31 + this.message.hashCode();
    }

    public final boolean isConfirmed() {
        boolean confirmed;
        // Confirmed means the response carried no code, so any non-null longCode, even an empty
        // one, yields false.
        if (this.longCode == null) {
            confirmed = true;
        } else {
            confirmed = false;
        }

        return confirmed;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ChangePhoneResponse(longCode=");
        builder.append(this.longCode);
        builder.append(", message=");
        builder.append(this.message);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // The write order here sets the read order in Creator.createFromParcel.
        out.writeString(this.longCode);
        out.writeString(this.message);
    }
}
