/*
 * Wraps a list of CityResponse as a Kotlin value class whose serialized form is the bare list,
 * which decodeInline and encodeInline read and write in place of the wrapper. The static *_impl
 * methods work directly on the unboxed list, and the instance methods delegate to them, so
 * equality, hashing and text all come from the list itself. box_impl and unbox_impl convert
 * between the list and a wrapper object.
 */
package com.priravik.remote.dto;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.InlineClassDescriptor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

// Inline value class wrapping the list of cities.
@Serializable
public final class CitiesResponse {

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Shared element serializer reported by childSerializers; it handles each item with
     * CityResponse.$serializer.
     */
    private static final KSerializer[] $childSerializers = {new ArrayListSerializer(CityResponse.$serializer.INSTANCE)};
    private final List<CityResponse> cities;

    private CitiesResponse(List cities) {
        this.cities = (List) cities;
    }

    public static final CitiesResponse box_impl(List list) {
        return new CitiesResponse(list);
    }

    /**
     * Checks that the list is non-null and returns it unchanged, because the unboxed form of this
     * type is the list itself.
     */
    public static List<? extends CityResponse> constructor_impl(List<CityResponse> cities) {
        Intrinsics.checkNotNullParameter(cities, "cities");
        return cities;
    }

    /**
     * Only another CitiesResponse can be equal; a plain List with the same items returns false,
     * even though hashCode matches that list's hash.
     */
    public static boolean equals_impl(List<? extends CityResponse> list, Object other) {
        if (!(other instanceof CitiesResponse)) {
            return false;
        } else {
            // Compares the lists by content, so two wrappers over different list objects holding
            // the same cities in the same order are equal.
            return Intrinsics.areEqual(list, ((CitiesResponse) other).unbox_impl());
        }
    }

    public static int hashCode_impl(List<? extends CityResponse> list) {
        return list.hashCode();
    }

    public static String toString_impl(List<? extends CityResponse> list) {
        StringBuilder builder = new StringBuilder();
        builder.append("CitiesResponse(cities=");
        builder.append(list);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public boolean equals(Object other) {
        return equals_impl(this.cities, other);
    }

    public final List<CityResponse> getCities() {
        return this.cities;
    }

    @Override
    public int hashCode() {
        return hashCode_impl(this.cities);
    }

    @Override
    public String toString() {
        return toString_impl(this.cities);
    }

    public final List unbox_impl() {
        return this.cities;
    }

    public static final class $serializer implements GeneratedSerializer {

        public static final $serializer INSTANCE;
        private static final InlineClassDescriptor descriptor;

        static {
            $serializer ser = new $serializer();
            INSTANCE = ser;
            // The inline descriptor has one required element, so no optional handling or bit mask
            // is needed.
            InlineClassDescriptor serialDescriptor = new InlineClassDescriptor("com.priravik.remote.dto.CitiesResponse", ser);
            serialDescriptor.addElement("cities", false);
            descriptor = serialDescriptor;
        }

        private $serializer() {

        }

        @Override
        public KSerializer[] childSerializers() {
            return new KSerializer[]{CitiesResponse.$childSerializers[0]};
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return (SerialDescriptor) descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public Object deserialize(Decoder decoder) {
            // Decodes the raw list and wraps it, so an array of city objects becomes a
            // CitiesResponse directly, with no surrounding object.
            return CitiesResponse.box_impl(this.deserialize_z9LZYaM(decoder));
        }

        public List<? extends CityResponse> deserialize_z9LZYaM(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            return CitiesResponse.constructor_impl(
                    (List) decoder.decodeInline(this.getDescriptor())
                            .decodeSerializableValue(new ArrayListSerializer(CityResponse.$serializer.INSTANCE))
            );
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Unboxes before encoding so that the output is the list alone.
            this.serialize_ZYA3rgE(encoder, ((CitiesResponse) value).unbox_impl());
        }

        public void serialize_ZYA3rgE(Encoder encoder, List<? extends CityResponse> value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            Encoder inlineEncoder = encoder.encodeInline(this.getDescriptor());
            // Nothing is written when encodeInline returns null.
            if (inlineEncoder != null) {
                inlineEncoder.encodeSerializableValue(
                        new ArrayListSerializer(CityResponse.$serializer.INSTANCE),
                        value
                );
            }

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
}
