/*
 * Describes one city as an integer id with an optional name and region, which
 * kotlinx.serialization formats can decode and encode. $serializer.deserialize collects the three
 * values along with a bit mask of the keys that appeared, and the mask-taking constructor replaces
 * each missing value with its default (0, null, null). write$Self$domain_release does the encoding
 * and leaves out values equal to those defaults, so encoding and then decoding gives an equal
 * object. equals, hashCode and toString all use id, name and region.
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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class CityResponse {

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final int id;
    private final String name;
    private final String region;

    public static final class $serializer implements GeneratedSerializer {

        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            $serializer ser = new $serializer();
            INSTANCE = ser;
            // The element order ID, Name, Region fixes indices 0, 1 and 2 and mask bits 1, 2 and 4
            // used throughout this class; every element is optional.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.CityResponse", ser, 3);
            serialDescriptor.addElement("ID", true);
            serialDescriptor.addElement("Name", true);
            serialDescriptor.addElement("Region", true);
            descriptor = serialDescriptor;
        }

        private $serializer() {

        }

        @Override
        public KSerializer[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            // The id uses the primitive int serializer, while name and region accept null.
            return new KSerializer[]{IntSerializer.INSTANCE, BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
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
        public CityResponse deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = this.getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
            String name = null;
            String region = null;
            int id;
            int seenFields;
            // Sequential decoding reads all three elements in index order and marks them all
            // present with mask 7.
            if (compositeDecoder.decodeSequentially()) {
                id = compositeDecoder.decodeIntElement(serialDescriptor, 0);
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                name = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, stringSerializer, null);
                region = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, stringSerializer, null);
                seenFields = 7;
            } else {
                boolean decoding = true;

                // id starts at 0, so a missing ID leaves the same value the constructor would use
                // as its default.
                id = 0;
                int mask = 0;

                while (decoding) {
                    // Each key maps to its index; -1 ends the loop and any index above 2 raises
                    // UnknownFieldException. Example: {"ID":5,"Region":"North"} sets bits 1 and 4
                    // for a mask of 5 and leaves name null.
                    int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                    if (index == -1) {
                        decoding = false;
                    } else if (index != 0) {
                        if (index != 1) {
                            if (index != 2) {
                                throw new UnknownFieldException(index);
                            }

                            // The previous region is passed along, so a repeated key is decoded
                            // with the earlier value as its old value, and the later value is
                            // kept.
                            region = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, region);
                            mask |= 4;
                        } else {
                            name = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, name);
                            mask |= 2;
                        }
                    } else {
                        id = compositeDecoder.decodeIntElement(serialDescriptor, 0);
                        mask |= 1;
                    }
                }

                seenFields = mask;
            }

            compositeDecoder.endStructure(serialDescriptor);
            return new CityResponse(seenFields, id, name, region, (SerializationConstructorMarker) null);
        }

        public void serialize(Encoder encoder, CityResponse value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDescriptor = this.getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
            CityResponse.write$Self$domain_release(value, compositeEncoder, serialDescriptor);
            compositeEncoder.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (CityResponse) value);
        }
    }

    // Used by the generated serializer; the bits of seenFields mark the properties present in the input.
    public CityResponse(int seenFields, int id, String name, String region, SerializationConstructorMarker serializationConstructorMarker) {
        // A clear bit restores the default even if an argument was supplied, so an explicit "ID":0
        // and a missing ID produce the same object.
        if ((seenFields & 1) == 0) {
            this.id = 0;
        } else {
            this.id = id;
        }

        if ((seenFields & 2) == 0) {
            // A missing name or region defaults to null, matching the nullable element
            // serializers.
            this.name = null;
        } else {
            this.name = name;
        }

        if ((seenFields & 4) == 0) {
            this.region = null;
        } else {
            this.region = region;
        }

    }

    public static final void write$Self$domain_release(CityResponse self, CompositeEncoder output, SerialDescriptor serialDescriptor) {
        // Each element is written only if the format asks for defaults or the value differs from
        // its default, so an id of 0 and null strings are left out.
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || self.id != 0) {
            output.encodeIntElement(serialDescriptor, 0, self.id);
        }

        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || self.name != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, self.name);
        }

        if (output.shouldEncodeElementDefault(serialDescriptor, 2) || self.region != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, self.region);
        }

    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CityResponse)) {
            return false;
        } else {
            CityResponse response = (CityResponse) other;
            // id is compared first as a primitive, then name and region are compared with
            // null-tolerant equality.
            if (this.id != response.id) {
                return false;
            } else if (!Intrinsics.areEqual(this.name, response.name)) {
                return false;
            } else if (!Intrinsics.areEqual(this.region, response.region)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getRegion() {
        return this.region;
    }

    @Override
    public int hashCode() {
        // Combines the fields with a multiplier of 31 and counts null strings as 0; for id 5 with
        // both strings null, the result is (5 * 31 + 0) * 31 + 0 = 4805.
        int idHash = Integer.hashCode(this.id);
        String value = this.name;
        int regionHash = 0;
        int nameHash;
        if (value == null) {
            nameHash = 0;
        } else {
            nameHash = value.hashCode();
        }

        // The same local is reused for region once the name hash is taken; regionHash keeps its 0
        // when region is null.
        value = this.region;
        if (value != null) {
            regionHash = value.hashCode();
        }

        return ((idHash * 31 + nameHash) * 31) + regionHash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CityResponse(id=");
        builder.append(this.id);
        builder.append(", name=");
        builder.append(this.name);
        builder.append(", region=");
        builder.append(this.region);
        builder.append(")");
        return builder.toString();
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Returns the single shared serializer, which formats use to decode or encode this type.
         */
        public final KSerializer serializer() {
            return CityResponse.$serializer.INSTANCE;
        }
    }
}
