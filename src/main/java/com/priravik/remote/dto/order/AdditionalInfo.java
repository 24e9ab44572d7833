/*
 * Holds one type, value and description triple, all nullable strings under the keys Type, Value
 * and Description, readable by Gson through @SerializedName and by kotlinx.serialization through
 * the nested $serializer. Decoding runs through $serializer.deserialize, which records the keys it
 * finds in a bit mask and passes that mask to the mask constructor, so any absent key becomes
 * null. Encoding runs through serialize into write$Self$domain_release. The boolean helpers
 * compare type with fixed codes, and isValid accepts an instance only when all three strings are
 * non-blank; instances never change after construction.
 */
package com.priravik.remote.dto.order;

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

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

@Serializable
public final class AdditionalInfo {
    /**
     * Callers get the shared serializer through Companion.serializer(), which returns
     * $serializer.INSTANCE.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Each of the three fields is null when its key was absent or held null.
     */
    @SerializedName("Type")
    private final String type;

    @SerializedName("Value")
    private final String value;

    @SerializedName("Description")
    private final String description;

    /**
     * Singleton serializer whose descriptor is built once in the static block; element indices 0,
     * 1 and 2 stand for Type, Value and Description and must stay in step with deserialize,
     * childSerializers and write$Self$domain_release.
     */
    public static final class $serializer implements GeneratedSerializer<AdditionalInfo> {
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public AdditionalInfo deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            String type = null;
            String value;
            String description;
            int mask;
            // In sequential mode the format supplies every element in descriptor order, so the
            // three are read straight through and mask 7 (binary 111) marks all of them present.
            if (input.decodeSequentially()) {
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                type = (String) input.decodeNullableSerializableElement(descriptor, 0, stringSerializer, null);
                value = (String) input.decodeNullableSerializableElement(descriptor, 1, stringSerializer, null);
                description = (String) input.decodeNullableSerializableElement(descriptor, 2, stringSerializer, null);
                mask = 7;
            } else {
                value = null;
                description = null;
                boolean reading = true;
                mask = 0;
                // Otherwise keys may come in any order or not at all, and decodeElementIndex
                // returns -1 at the end of the object; an input holding only Value leaves mask at
                // 2, so type and description stay null.
                while (reading) {
                    int index = input.decodeElementIndex(descriptor);
                    if (index == -1) {
                        reading = false;
                    } else if (index == 0) {
                        // The value read so far is passed in as the previous value, so a repeated
                        // key is decoded against the earlier result instead of a fresh null.
                        type = (String) input.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, type);
                        mask |= 1;
                    } else if (index == 1) {
                        value = (String) input.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, value);
                        mask |= 2;
                    } else {
                        // Any index outside 0 to 2 throws UnknownFieldException rather than being
                        // skipped.
                        if (index != 2) {
                            throw new UnknownFieldException(index);
                        }
                        description = (String) input.decodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, description);
                        mask |= 4;
                    }
                }
            }
            // The structure opened by beginStructure is closed before the object is built.
            input.endStructure(descriptor);
            return new AdditionalInfo(mask, type, value, description, (SerializationConstructorMarker) null);
        }

        @Override
        public void serialize(Encoder encoder, AdditionalInfo value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            // The per-element write rules live in the static helper, so serialize only opens and
            // closes the structure around it.
            AdditionalInfo.write$Self$domain_release(value, output, descriptor);
            output.endStructure(descriptor);
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            // The order of this array matches the descriptor's element order; every entry is a
            // nullable string serializer, so null is accepted for each element.
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            return new KSerializer[]{BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
        }

        private $serializer() {
        }

        static {
            $serializer instance = new $serializer();
            INSTANCE = instance;
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.order.AdditionalInfo", instance, 3);
            // The true flag marks each element optional, so a missing key does not fail decoding
            // and its field is left null.
            serialDescriptor.addElement("Type", true);
            serialDescriptor.addElement("Value", true);
            serialDescriptor.addElement("Description", true);
            descriptor = serialDescriptor;
        }
    }


    public final String getDescription() {
        return this.description;
    }

    public final String getValue() {
        return this.value;
    }

    /**
     * areEqual is null-safe, so a null type makes this and the two checks below return false;
     * argument order does not change the result.
     */
    public final boolean isRouteByOrder() {
        return Intrinsics.areEqual("LEN", this.type);
    }

    public final boolean isRouteToOrder() {
        return Intrinsics.areEqual("FLEN", this.type);
    }

    public final boolean isTimeToOrder() {
        return Intrinsics.areEqual(this.type, "FTIME");
    }

    /**
     * Returns true only when all three strings are non-null and hold at least one non-whitespace
     * character; for example type "LEN" with value " " fails at the second check.
     */
    public final boolean isValid() {
        String type = this.type;
        if (type == null || StringsKt.isBlank(type)) {
            return false;
        }
        String value = this.value;
        if (value == null || StringsKt.isBlank(value)) {
            return false;
        }
        String description = this.description;
        // The == false turns the blank test around, so a non-blank description is the only way to
        // reach true.
        return (description == null || StringsKt.isBlank(description)) == false;
    }

    @Override
    public String toString() {
        return "AdditionalInfo(type=" + this.type + ", value=" + this.value + ", description=" + this.description + ")";
    }

    public AdditionalInfo(String type, String value, String description) {
        this.type = type;
        this.value = value;
        this.description = description;
    }

    /**
     * Default-argument constructor: a set bit means use the default null for that parameter, the
     * opposite sense of the mask constructor; the no-argument constructor passes 7, so all three
     * fields are null.
     */
    public AdditionalInfo(String type, String value, String description, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : type, (mask & 2) != 0 ? null : value, (mask & 4) != 0 ? null : description);
    }

    @Override
    public int hashCode() {
        // Folds the fields as ((typeHash * 31) + valueHash) * 31 + descriptionHash, with null
        // counting as 0; for example type null, value null and description "a" give 0, then 0,
        // then 0 + 97 = 97.
        String type = this.type;
        int descriptionHash = 0;
        int typeHash = (type == null ? 0 : type.hashCode()) * 31;
        String value = this.value;
        int valueHash = (typeHash + (value == null ? 0 : value.hashCode())) * 31;
        String description = this.description;
        if (description != null) {
            descriptionHash = description.hashCode();
        }
        return valueHash + descriptionHash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdditionalInfo)) {
            return false;
        }
        AdditionalInfo additionalInfo = (AdditionalInfo) obj;
        // Compares the same three fields that hashCode uses, null-safely, so equal instances
        // always hash alike.
        return Intrinsics.areEqual(this.type, additionalInfo.type) && Intrinsics.areEqual(this.value, additionalInfo.value) && Intrinsics.areEqual(this.description, additionalInfo.description);
    }

    // Bit n of mask is set when element n was present in the decoded input.
    public AdditionalInfo(int mask, String type, String value, String description, SerializationConstructorMarker marker) {
        // A clear bit forces null even when a non-null argument is passed, so only keys actually
        // read from the input keep their values.
        if ((mask & 1) == 0) {
            this.type = null;
        } else {
            this.type = type;
        }
        if ((mask & 2) == 0) {
            this.value = null;
        } else {
            this.value = value;
        }
        if ((mask & 4) == 0) {
            this.description = null;
        } else {
            this.description = description;
        }
    }

    public AdditionalInfo() {
        this((String) null, (String) null, (String) null, 7, (DefaultConstructorMarker) null);
    }

    /**
     * Each element is written when the format asks for defaults or the field is non-null; when
     * shouldEncodeElementDefault returns false, null fields are left out of the output instead of
     * being written as null.
     */
    public static final void write$Self$domain_release(AdditionalInfo additionalInfo, CompositeEncoder output, SerialDescriptor serialDescriptor) {
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || additionalInfo.type != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, additionalInfo.type);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || additionalInfo.value != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, additionalInfo.value);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 2) || additionalInfo.description != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, additionalInfo.description);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Returns the same singleton on every call.
         */
        public final KSerializer<AdditionalInfo> serializer() {
            return $serializer.INSTANCE;
        }
    }
}
