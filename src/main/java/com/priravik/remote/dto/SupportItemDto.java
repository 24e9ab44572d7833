/*
 * Describes one support entry with a title, subtitle, type and value, serialized by
 * kotlinx.serialization under the names Title, Subtitle, Type and Value. Every element is
 * optional: a missing string becomes an empty string and a missing type becomes UNKNOWN. Decoding
 * runs through $serializer.deserialize, which records in a bit mask which elements arrived and
 * passes that mask to the seen-mask constructor to fill in defaults. Encoding runs through
 * $serializer.serialize into write$Self$domain_release, which leaves out elements equal to those
 * defaults. Only the type needs its own child serializer, taken from SupportItemTypeDto's
 * companion.
 */
package com.priravik.remote.dto;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class SupportItemDto {
    /**
     * The companion is the entry point for getting this class's serializer.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Indexed by element position; only slot 2, the type, holds a serializer, because the three
     * strings go through the encoder's and decoder's string methods directly.
     */
    private static final KSerializer[] $childSerializers = {null, null, SupportItemTypeDto.Companion.serializer(), null};
    private final String subTitle;
    private final String title;
    private SupportItemTypeDto type;
    private final String value;

    // Writes only the fields that differ from their defaults, unless the format asks for defaults.
    public static final void write$Self$domain_release(SupportItemDto self, CompositeEncoder output, SerialDescriptor serialDesc) {
        KSerializer<Object>[] serializers = $childSerializers;
        // This is the default that the three string elements are compared against.
        String defaultValue = "";
        // A title equal to the empty default is written only when shouldEncodeElementDefault asks
        // for it; on decoding, a missing title comes back as the same empty string, so a round
        // trip keeps the value.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || !Intrinsics.areEqual((Object) self.title, (Object) defaultValue)) {
            output.encodeStringElement(serialDesc, 0, self.title);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || !Intrinsics.areEqual((Object) self.subTitle, (Object) defaultValue)) {
            output.encodeStringElement(serialDesc, 1, self.subTitle);
        }
        // The type is compared by reference, which is enough for an enum constant; UNKNOWN is its
        // default.
        if (output.shouldEncodeElementDefault(serialDesc, 2) || self.type != SupportItemTypeDto.UNKNOWN) {
            output.encodeSerializableElement(serialDesc, 2, serializers[2], self.type);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || !Intrinsics.areEqual((Object) self.value, (Object) defaultValue)) {
            output.encodeStringElement(serialDesc, 3, self.value);
        }
    }

    public static final class $serializer implements GeneratedSerializer<SupportItemDto> {
        private static final PluginGeneratedSerialDescriptor descriptor;
        public static final $serializer INSTANCE;

        private $serializer() {
        }

        static {
            $serializer serializer = new $serializer();
            INSTANCE = serializer;
            // Four elements, matching the four bits of the seen mask used in deserialize.
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.SupportItemDto", serializer, 4);
            // The true flag marks each element as optional, so input may leave any of them out;
            // the order of these calls fixes the indices 0 to 3 that the encoder and decoder use.
            serialDesc.addElement("Title", true);
            serialDesc.addElement("Subtitle", true);
            serialDesc.addElement("Type", true);
            serialDesc.addElement("Value", true);
            descriptor = serialDesc;
        }

        @Override
        public void serialize(Encoder encoder, SupportItemDto value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            // Element writing must happen between beginStructure and endStructure, so the object
            // is opened first and closed after.
            SupportItemDto.write$Self$domain_release(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            // Lists the element serializers in index order: StringSerializer for the three strings
            // and the enum's cached serializer for the type.
            return new KSerializer[]{StringSerializer.INSTANCE, StringSerializer.INSTANCE, SupportItemDto.$childSerializers[2], StringSerializer.INSTANCE};
        }

        @Override
        public SupportItemDto deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            KSerializer[] serializers = SupportItemDto.$childSerializers;
            // When the format supplies every element in index order, the indexed loop is skipped
            // and all four are read directly.
            boolean decodeAllElements = input.decodeSequentially();
            // Bit n of seen is set when element n was read.
            int seen = 0;
            String title = null;
            String subTitle = null;
            SupportItemTypeDto type = null;
            String value = null;
            if (decodeAllElements) {
                title = input.decodeStringElement(serialDesc, 0);
                subTitle = input.decodeStringElement(serialDesc, 1);
                // No earlier value exists on this path, so null is passed as the previous value.
                type = (SupportItemTypeDto) input.decodeSerializableElement(serialDesc, 2, serializers[2], null);
                value = input.decodeStringElement(serialDesc, 3);
                // 15 is binary 1111: all four elements were read, so none falls back to a default.
                seen = 15;
            } else {
                boolean reading = true;
                while (reading) {
                    // An index of -1 means the structure has no more elements.
                    int index = input.decodeElementIndex(serialDesc);
                    if (index == -1) {
                        reading = false;
                    } else if (index == 0) {
                        // If a key appears twice, the later value overwrites the earlier one, and
                        // its bit stays set.
                        title = input.decodeStringElement(serialDesc, 0);
                        seen |= 1;
                    } else if (index == 1) {
                        subTitle = input.decodeStringElement(serialDesc, 1);
                        seen |= 2;
                    } else if (index == 2) {
                        // The current type is passed as the previous value for the decoder to use.
                        type = (SupportItemTypeDto) input.decodeSerializableElement(serialDesc, 2, serializers[2], type);
                        seen |= 4;
                    } else if (index == 3) {
                        value = input.decodeStringElement(serialDesc, 3);
                        seen |= 8;
                    } else {
                        // Any index outside 0 to 3 stops decoding with UnknownFieldException.
                        throw new UnknownFieldException(index);
                    }
                }
            }
            // endStructure comes after all reads so the decoder can finish this object before the
            // result is built.
            input.endStructure(serialDesc);
            // Example: input with only Title and Type gives seen 5 (binary 0101), so subtitle and
            // value become empty strings.
            return new SupportItemDto(seen, title, subTitle, type, value, (SerializationConstructorMarker) null);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    public static final class Companion {
        /**
         * This public constructor only calls the private one, so the outer class can build its
         * single Companion instance.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final KSerializer<SupportItemDto> serializer() {
            return $serializer.INSTANCE;
        }
    }

    // Fields whose bit in seen1 is clear were absent from the input and take their defaults.
    public SupportItemDto(int seen1, String title, String subTitle, SupportItemTypeDto type, String value, SerializationConstructorMarker serializationConstructorMarker) {
        // Each field checks its own bit: 1 for title, 2 for subtitle, 4 for type and 8 for value.
        this.title = (seen1 & 1) == 0 ? "" : title;
        if ((seen1 & 2) == 0) {
            this.subTitle = "";
        } else {
            this.subTitle = subTitle;
        }
        // When bit 4 is clear, the type becomes UNKNOWN even if a non-null type argument was
        // passed.
        if ((seen1 & 4) == 0) {
            this.type = SupportItemTypeDto.UNKNOWN;
        } else {
            this.type = type;
        }
        if ((seen1 & 8) == 0) {
            this.value = "";
        } else {
            this.value = value;
        }
    }

    public final SupportItemTypeDto getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SupportItemDto)) {
            return false;
        }
        SupportItemDto supportItemDto = (SupportItemDto) other;
        // All four fields must match: strings use null-safe equality and the type uses reference
        // comparison.
        if (!Intrinsics.areEqual((Object) this.title, (Object) supportItemDto.title) || !Intrinsics.areEqual((Object) this.subTitle, (Object) supportItemDto.subTitle) || this.type != supportItemDto.type || !Intrinsics.areEqual((Object) this.value, (Object) supportItemDto.value)) {
            return false;
        }
        return true;
    }

    public final String getSubTitle() {
        return this.subTitle;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        // Combines the four field hashes with the multiplier 31 in title, subtitle, type, value
        // order, so equal objects get equal hashes, as equals requires.
        return (((((this.title.hashCode() * 31) + this.subTitle.hashCode()) * 31) + this.type.hashCode()) * 31) + this.value.hashCode();
    }

    @Override
    public String toString() {
        String title = this.title;
        String subTitle = this.subTitle;
        SupportItemTypeDto type = this.type;
        String value = this.value;
        return "SupportItemDto(title=" + title + ", subTitle=" + subTitle + ", type=" + type + ", value=" + value + ")";
    }
}
