/*
 * Holds a named group of shifts and maps it to and from kotlinx.serialization with two required
 * elements, "Name" and "Items". Deserialization tracks which elements arrived in a two-bit mask,
 * and the marker constructor rejects the result unless both bits are set. The list is handled by
 * an ArrayListSerializer built around ShiftDto's serializer, kept in $childSerializers, which
 * decoding, encoding and childSerializers all share. As a result, each decoded group also applies
 * ShiftDto's own required-element check to every shift in the list.
 */
package com.priravik.remote.dto;

import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Immutable pair of a group name and its shift list. equals and hashCode depend on both fields.
 */
@kotlinx.serialization.Serializable
public final class ShiftGroupDto {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final String name;
    /**
     * This field is stored under the wire name "Items". It may be null when the input carries an
     * explicit null.
     */
    private final List<ShiftDto> shifts;

    public static final class Companion {
        private Companion() {
        }

        public final kotlinx.serialization.KSerializer serializer() {
            return $serializer.INSTANCE;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public String toString() {
        return "ShiftGroupDto(name=" + this.name + ", shifts=" + this.shifts + ")";
    }

    @Override
    public int hashCode() {
        String str = this.name;
        int i = 0;
        // Combines name's hash (0 if null) times 31 with the list hash (0 if null). For example,
        // name null with an empty list gives 0·31 + 1 = 1, since an empty List hashes to 1.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        List<ShiftDto> list = this.shifts;
        if (list != null) {
            i = list.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShiftGroupDto)) {
            return false;
        }
        ShiftGroupDto shiftGroupDto = (ShiftGroupDto) obj;
        // The lists are compared with List.equals, element by element in order, so the same shifts
        // in a different order are not equal.
        return Intrinsics.areEqual((Object) this.name, (Object) shiftGroupDto.name) && Intrinsics.areEqual((Object) this.shifts, (Object) shiftGroupDto.shifts);
    }

    public ShiftGroupDto(int seen, String name, List shifts, SerializationConstructorMarker serializationConstructorMarker) {
        // Both elements are required; each one sets its bit in the mask.
        if (3 != (seen & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 3, $serializer.INSTANCE.getDescriptor());
        }
        this.name = name;
        this.shifts = shifts;
    }

    public final String getName() {
        return this.name;
    }

    public final List<ShiftDto> getShifts() {
        return this.shifts;
    }

    public static final class $serializer implements kotlinx.serialization.internal.GeneratedSerializer {
        public static final $serializer INSTANCE;
        private static final kotlinx.serialization.descriptors.SerialDescriptor descriptor;

        static {
            $serializer $serializer = new $serializer();
            INSTANCE = $serializer;
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.ShiftGroupDto", $serializer, 2);
            pluginGeneratedSerialDescriptor.addElement("Name", false);
            // Element 1, stored in shifts, is read and written under "Items". Its false flag makes
            // it required.
            pluginGeneratedSerialDescriptor.addElement("Items", false);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public kotlinx.serialization.descriptors.SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public kotlinx.serialization.KSerializer[] childSerializers() {
            // Element 1 reuses the shared list serializer from $childSerializers instead of
            // building a new one, and wraps it as nullable.
            return new kotlinx.serialization.KSerializer[]{BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(ShiftGroupDto.$childSerializers[1])};
        }

        @Override
        public ShiftGroupDto deserialize(Decoder decoder) {
            int seen;
            String name;
            List shifts;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
            // The static array is read once into a local, and index 1 holds the list serializer
            // for the shifts.
            kotlinx.serialization.KSerializer[] childSerializers = ShiftGroupDto.$childSerializers;
            List decodedShifts = null;
            // The sequential path reads both elements in order and treats the mask as complete
            // (3).
            if (beginStructure.decodeSequentially()) {
                name = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, null);
                shifts = (List) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, childSerializers[1], null);
                seen = 3;
            } else {
                String decodedName = null;
                boolean decoding = true;
                int decodedSeen = 0;
                // Reads elements in any order until -1. Each index sets its own bit, and a
                // repeated key is decoded again with the earlier value passed in.
                while (decoding) {
                    int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                    if (decodeElementIndex == -1) {
                        decoding = false;
                    } else if (decodeElementIndex == 0) {
                        decodedName = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, decodedName);
                        decodedSeen |= 1;
                    } else if (decodeElementIndex == 1) {
                        decodedShifts = (List) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, childSerializers[1], decodedShifts);
                        decodedSeen |= 2;
                    } else {
                        // Any index other than 0 or 1 cannot be mapped to a field and ends
                        // decoding.
                        throw new UnknownFieldException(decodeElementIndex);
                    }
                }
                seen = decodedSeen;
                name = decodedName;
                shifts = decodedShifts;
            }
            beginStructure.endStructure(serialDescriptor);
            // The constructor checks the mask, so a group missing either key fails here after the
            // structure has been closed.
            return new ShiftGroupDto(seen, name, shifts, (SerializationConstructorMarker) null);
        }

        public void serialize(Encoder encoder, ShiftGroupDto shiftGroupDto) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(shiftGroupDto, "value");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
            ShiftGroupDto.write$Self$domain_release(shiftGroupDto, beginStructure, serialDescriptor);
            beginStructure.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (ShiftGroupDto) value);
        }

        @Override
        public kotlinx.serialization.KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    /**
     * Index 0 is null because the String element uses StringSerializer directly. Index 1
     * serializes a list of ShiftDto through ShiftDto's $serializer.
     */
    private static final kotlinx.serialization.KSerializer[] $childSerializers = {null, new ArrayListSerializer(ShiftDto.$serializer.INSTANCE)};

    public static final void write$Self$domain_release(ShiftGroupDto shiftGroupDto, CompositeEncoder compositeEncoder, kotlinx.serialization.descriptors.SerialDescriptor serialDescriptor) {
        kotlinx.serialization.KSerializer[] kSerializerArr = $childSerializers;
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, shiftGroupDto.name);
        // Writes the list through the same shared serializer used for decoding, so both directions
        // agree on the element format.
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 1, kSerializerArr[1], shiftGroupDto.shifts);
    }
}
