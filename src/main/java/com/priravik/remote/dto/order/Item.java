/*
 * Holds a single optional name and maps it to the key "Name" for both Gson, through the field
 * annotation, and kotlinx.serialization, through the nested $serializer. Decoding reads the
 * element into a local and records in a bitmask whether it arrived. It then passes value and mask
 * to the marker constructor, which keeps the value only if it was present. Encoding brackets
 * write$Self$domain_release between beginStructure and endStructure, and that method skips a null
 * name unless the format asks for defaults.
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

@Serializable
public final class Item {
    /**
     * Static entry point whose serializer() hands out the shared $serializer instance.
     */
    public static final Companion Companion = new Companion(null);

    @SerializedName("Name")
    private final String name;

    public Item() {
        // Mask 1 sets bit 0, so the argument is replaced by null and the new Item has no name.
        this((String) null, 1, (DefaultConstructorMarker) null);
    }

    // Default-arguments constructor: a set bit in mask replaces the matching argument with null.
    public Item(String name, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : name);
    }

    // Used by the serializer: a clear bit in seenMask means the field was absent from the input.
    public Item(int seenMask, String name, SerializationConstructorMarker marker) {
        // For input {"Name":"a"} the mask is 1 and name becomes "a"; for {} the mask is 0 and name
        // stays null whatever value was passed.
        if ((seenMask & 1) == 0) {
            this.name = null;
        } else {
            this.name = name;
        }
    }

    public static final void write$Self$domain_release(Item self, CompositeEncoder output, SerialDescriptor serialDesc) {
        boolean xIsNull = true;
        // A null name equals the default, so it is left out unless the format is set to encode
        // defaults, in which case an explicit null is written.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || self.name != null) {
            xIsNull = false;
        }
        if (!xIsNull) {
            output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, self.name);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Item)) {
            return false;
        }
        Item other = (Item) o;
        // areEqual treats two null names as equal, so two nameless Items compare equal.
        return Intrinsics.areEqual(this.name, other.name);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, which keeps hashCode consistent with equals for nameless Items.
        int result = 0;
        String name = this.name;
        if (name != null) {
            result = name.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        String name = this.name;
        // Returns the bare name rather than a field dump; null prints as an empty string, so
        // Item(null) and Item("") print alike although equals tells them apart.
        return name != null ? name : "";
    }

    /**
     * The no-arg and mask constructors end here; the serializer's constructor sets the field
     * itself.
     */
    public Item(String name) {
        this.name = name;
    }

    public static final class $serializer implements GeneratedSerializer<Item> {
        public static final $serializer INSTANCE = new $serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        private $serializer() {
        }

        static {
            // Declares one element whose index 0 every encode and decode call uses; the true flag
            // marks it optional, so a missing "Name" key is accepted.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.order.Item", INSTANCE, 1);
            serialDescriptor.addElement("Name", true);
            descriptor = serialDescriptor;
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            return new KSerializer[]{BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
        }

        @Override
        public Item deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeDecoder decodeHelper = decoder.beginStructure(descriptor2);
            String nameValue = null;
            int localBitMaskOfSetParameters0 = 0;
            boolean loop = true;
            // In sequential mode the decoder supplies every element in order, so index 0 is read
            // once and marked present without the index loop.
            if (decodeHelper.decodeSequentially()) {
                nameValue = (String) decodeHelper.decodeNullableSerializableElement(descriptor2, 0, StringSerializer.INSTANCE, null);
                localBitMaskOfSetParameters0 = 1;
            } else {
                while (loop) {
                    // -1 is the end-of-structure signal; a repeated "Name" key overwrites the
                    // earlier value, and any index other than 0 raises UnknownFieldException.
                    int localDecodeElementIndex = decodeHelper.decodeElementIndex(descriptor2);
                    switch (localDecodeElementIndex) {
                        case -1:
                            loop = false;
                            break;
                        case 0:
                            nameValue = (String) decodeHelper.decodeNullableSerializableElement(descriptor2, 0, StringSerializer.INSTANCE, nameValue);
                            localBitMaskOfSetParameters0 |= 1;
                            break;
                        default:
                            throw new UnknownFieldException(localDecodeElementIndex);
                    }
                }
            }
            decodeHelper.endStructure(descriptor2);
            return new Item(localBitMaskOfSetParameters0, nameValue, (SerializationConstructorMarker) null);
        }

        @Override
        public void serialize(Encoder encoder, Item value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            Item.write$Self$domain_release(value, output, serialDesc);
            output.endStructure(serialDesc);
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
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final KSerializer<Item> serializer() {
            return $serializer.INSTANCE;
        }
    }
}
