/*
 * Carries a driver state made of a long offset, a string-to-string map of flags and a list of
 * Navigator entries, for use with kotlinx.serialization. The shared $childSerializers array
 * supplies the map and list serializers to childSerializers, deserialize and
 * write$Self$domain_release, so all three agree on how elements 1 and 2 are read and written.
 * Decoding tracks the keys present in a bit mask, and the mask-taking constructor fills absent
 * ones with 0, an empty map or an empty list; encoding skips values equal to those defaults. The
 * constructor stores the collections as passed in, so getFlags and getNavigators return the
 * instances the decoder produced.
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

import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LinkedHashMapSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

@Serializable
public final class DriverState {

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private static final KSerializer[] $childSerializers;
    static {
        // Slot 0 is null because offset is read and written with the primitive long calls rather
        // than a serializer; childSerializers puts LongSerializer in its place. The slot positions
        // must match the descriptor indices.
        $childSerializers = new KSerializer[]{null, new LinkedHashMapSerializer(StringSerializer.INSTANCE, StringSerializer.INSTANCE), new ArrayListSerializer(Navigator.Companion.serializer())};
    }
    private final long offset;
    private final Map<String, String> flags;
    private final List<Navigator> navigators;

    public static final class $serializer implements GeneratedSerializer {

        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            $serializer ser = new $serializer();
            INSTANCE = ser;
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.DriverState", ser, 3);
            // The order Offset, Flags, Navigators gives indices 0, 1 and 2 and mask bits 1, 2 and
            // 4; all three elements are optional.
            serialDescriptor.addElement("Offset", true);
            serialDescriptor.addElement("Flags", true);
            serialDescriptor.addElement("Navigators", true);
            descriptor = serialDescriptor;
        }

        private $serializer() {

        }

        @Override
        public KSerializer[] childSerializers() {
            KSerializer[] childSerializers = DriverState.$childSerializers;
            // Element 0 reports LongSerializer to match the long offset, and elements 1 and 2
            // reuse the shared instances.
            return new KSerializer[]{LongSerializer.INSTANCE, childSerializers[1], childSerializers[2]};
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
        public DriverState deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = this.getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
            KSerializer[] childSerializers = DriverState.$childSerializers;
            Map flags = null;
            long offset;
            List navigators;
            int seenFields;
            // In sequential mode all three elements are decoded in order and the mask is 7; null
            // is passed as the previous value because nothing has been read yet.
            if (compositeDecoder.decodeSequentially()) {
                offset = compositeDecoder.decodeLongElement(serialDescriptor, 0);
                flags = (Map) compositeDecoder.decodeSerializableElement(serialDescriptor, 1, childSerializers[1], null);
                navigators = (List) compositeDecoder.decodeSerializableElement(serialDescriptor, 2, childSerializers[2], null);
                seenFields = 7;
            } else {
                boolean decoding = true;

                // offset starts at 0, so an absent Offset matches the constructor's default.
                offset = 0L;
                List decodedNavigators = null;
                int mask = 0;

                while (decoding) {
                    // Any index other than 0, 1, 2 or the end marker -1 throws
                    // UnknownFieldException. Example: {"Flags":{"a":"b"}} sets only bit 2, so
                    // offset becomes 0 and navigators an empty list.
                    int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                    if (index == -1) {
                        decoding = false;
                    } else if (index != 0) {
                        if (index != 1) {
                            if (index != 2) {
                                throw new UnknownFieldException(index);
                            }

                            decodedNavigators = (List) compositeDecoder.decodeSerializableElement(serialDescriptor, 2, childSerializers[2], decodedNavigators);
                            mask |= 4;
                        } else {
                            // The map decoded so far is passed as the previous value when the key
                            // repeats.
                            flags = (Map) compositeDecoder.decodeSerializableElement(serialDescriptor, 1, childSerializers[1], flags);
                            mask |= 2;
                        }
                    } else {
                        offset = compositeDecoder.decodeLongElement(serialDescriptor, 0);
                        mask |= 1;
                    }
                }

                navigators = decodedNavigators;
                seenFields = mask;
            }

            compositeDecoder.endStructure(serialDescriptor);
            return new DriverState(seenFields, offset, flags, navigators, (SerializationConstructorMarker) null);
        }

        public void serialize(Encoder encoder, DriverState value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDescriptor = this.getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
            DriverState.write$Self$domain_release(value, compositeEncoder, serialDescriptor);
            compositeEncoder.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (DriverState) value);
        }
    }

    // Used by the generated serializer; the bits of seenFields mark the properties present in the input.
    public DriverState(int seenFields, long offset, Map flags, List navigators, SerializationConstructorMarker serializationConstructorMarker) {
        // For each clear bit the parameter is overwritten with its default before being stored, so
        // an absent collection is never null.
        if ((seenFields & 1) == 0) {
            offset = 0L;
        }

        this.offset = offset;
        if ((seenFields & 2) == 0) {
            flags = MapsKt.emptyMap();
        }

        this.flags = flags;
        if ((seenFields & 4) == 0) {
            navigators = CollectionsKt.emptyList();
        }

        this.navigators = navigators;
    }

    public static final void write$Self$domain_release(DriverState self, CompositeEncoder output, SerialDescriptor serialDescriptor) {
        KSerializer[] childSerializers = DriverState.$childSerializers;
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || self.offset != 0L) {
            output.encodeLongElement(serialDescriptor, 0, self.offset);
        }

        // The comparison is by content, so any empty map or list, not only the shared empty
        // instances, counts as the default and is left out unless the format requests defaults.
        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || !Intrinsics.areEqual(self.flags, MapsKt.emptyMap())) {
            output.encodeSerializableElement(serialDescriptor, 1, childSerializers[1], self.flags);
        }

        if (output.shouldEncodeElementDefault(serialDescriptor, 2) || !Intrinsics.areEqual(self.navigators, CollectionsKt.emptyList())) {
            output.encodeSerializableElement(serialDescriptor, 2, childSerializers[2], self.navigators);
        }

    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof DriverState)) {
            return false;
        } else {
            DriverState state = (DriverState) other;
            // offset is compared as a primitive, then flags and navigators are compared by content
            // through their own equals.
            if (this.offset != state.offset) {
                return false;
            } else if (!Intrinsics.areEqual(this.flags, state.flags)) {
                return false;
            } else if (!Intrinsics.areEqual(this.navigators, state.navigators)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public final Map<String, String> getFlags() {
        return this.flags;
    }

    public final List<Navigator> getNavigators() {
        return this.navigators;
    }

    public final long getOffset() {
        return this.offset;
    }

    @Override
    public int hashCode() {
        // An all-default state hashes to 1: Long.hashCode(0) is 0, an empty map hashes to 0 and an
        // empty list to 1, giving (0 * 31 + 0) * 31 + 1.
        return (Long.hashCode(this.offset) * 31 + this.flags.hashCode()) * 31 + this.navigators.hashCode();
    }

    @Override
    public String toString() {
        long offset = this.offset;
        Map flags = this.flags;
        List navigators = this.navigators;
        StringBuilder builder = new StringBuilder();
        builder.append("DriverState(offset=");
        builder.append(offset);
        builder.append(", flags=");
        builder.append(flags);
        builder.append(", navigators=");
        builder.append(navigators);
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
         * Returns the single shared serializer instance; the navigator list inside it uses
         * Navigator's own serializer.
         */
        public final KSerializer serializer() {
            return DriverState.$serializer.INSTANCE;
        }
    }
}
