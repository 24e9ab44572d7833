/*
 * Carries a titled amount as two nullable strings, serializable with kotlinx.serialization and
 * mapped for Gson under the same Title and Value keys. deserialize collects the elements present
 * into a two-bit seen1 mask and passes it to the mask-taking constructor. serialize writes through
 * write$Self$domain_release, which skips null elements when the format does not encode defaults.
 * Only the title has a getter, and Purchases reads it as its balance text.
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

import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class TotalAmount {
    public static final Companion Companion = new Companion(null);
    @SerializedName("Title")
    private final String title;
    @SerializedName("Value")
    private final String value;

    // Each bit of seen1 marks an element that was present in the decoded input
    public TotalAmount(int seen1, String title, String value, SerializationConstructorMarker serializationConstructorMarker) {
        // Bit 1 keeps title and bit 2 keeps value. For example, seen1 = 2 gives a null title
        // together with the decoded value.
        if ((seen1 & 0b1) == 0) {
            this.title = null;
        } else {
            this.title = title;
        }
        if ((seen1 & 0b10) == 0) {
            this.value = null;
        } else {
            this.value = value;
        }
    }

    public TotalAmount(String title, String value) {
        this.title = title;
        this.value = value;
    }

    /**
     * Bit 1 of i defaults title and bit 2 defaults value to null before the call to the
     * two-argument constructor.
     */
    public TotalAmount(String title, String value, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? null : title, (i & 2) != 0 ? null : value);
    }

    public TotalAmount() {
        // Mask 3 defaults both arguments, so the no-argument form builds an amount with both
        // fields null.
        this(null, null, 3, null);
    }

    /**
     * May return null; callers such as Purchases.getBalance substitute an empty string.
     */
    public final String getTitle() {
        return this.title;
    }

    /**
     * Each element is written unless it is null and the encoder skips defaults at its index. When
     * defaults are encoded, an explicit null is still written.
     */
    public static final void write$Self$domain_release(TotalAmount self, CompositeEncoder output, SerialDescriptor serialDesc) {
        if (!(!output.shouldEncodeElementDefault(serialDesc, 0) && self.title == null)) {
            output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, self.title);
        }
        if (!(!output.shouldEncodeElementDefault(serialDesc, 1) && self.value == null)) {
            output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, self.value);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TotalAmount)) return false;

        TotalAmount totalAmount = (TotalAmount) other;

        // Both fields are compared with null-tolerant equality, so two all-null amounts are equal.
        if (!Intrinsics.areEqual(this.title, totalAmount.title)) return false;
        if (!Intrinsics.areEqual(this.value, totalAmount.value)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Title hash times 31 plus value hash, with 0 for each null, so an all-null amount hashes
        // to 0.
        int titleHash = this.title == null ? 0 : this.title.hashCode();
        return titleHash * 31 + (this.value == null ? 0 : this.value.hashCode());
    }

    @Override
    public String toString() {
        String title = this.title;
        String value = this.value;
        return "TotalAmount(title=" + title + ", value=" + value + ")";
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        @Override
        public KSerializer[] childSerializers() {
            KSerializer typeSerial0 = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
            KSerializer typeSerial1 = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
            return new KSerializer[]{typeSerial0, typeSerial1};
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public TotalAmount deserialize(Decoder decoder) {
            String title;
            String value;
            int seen1;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
            // Sequential decoding reads both elements in order and sets seen1 to 3, marking both
            // present.
            if (compositeDecoder.decodeSequentially()) {
                title = (String) compositeDecoder.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, null);
                value = (String) compositeDecoder.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, null);
                seen1 = 3;
            } else {
                // Otherwise indices 0 and 1 are decoded as they arrive, each setting its bit,
                // until -1 ends the loop. Any other index throws UnknownFieldException.
                title = null;
                value = null;
                seen1 = 0;
                boolean decoding = true;
                while (decoding) {
                    int decodeElementIndex = compositeDecoder.decodeElementIndex(descriptor);
                    if (decodeElementIndex == -1) {
                        decoding = false;
                    } else if (decodeElementIndex == 0) {
                        title = (String) compositeDecoder.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, title);
                        seen1 |= 1;
                    } else if (decodeElementIndex != 1) {
                        throw new UnknownFieldException(decodeElementIndex);
                    } else {
                        value = (String) compositeDecoder.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, value);
                        seen1 |= 2;
                    }
                }
            }
            // The structure is closed before construction, and elements never seen keep a clear
            // bit, so their fields stay null.
            compositeDecoder.endStructure(descriptor);
            return new TotalAmount(seen1, title, value, (SerializationConstructorMarker) null);
        }


        /**
         * Rejects a null encoder or value, then writes both elements inside one structure.
         */
        public void serialize(Encoder encoder, TotalAmount value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
            TotalAmount.write$Self$domain_release(value, compositeEncoder, descriptor);
            compositeEncoder.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (TotalAmount) value);
        }

        private $serializer() {
        }

        static {
            $serializer serializer = new $serializer();
            INSTANCE = serializer;
            // Two optional elements named Title and Value, matching the Gson keys, so either
            // library reads the same input.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.order.TotalAmount", serializer, 2);
            pluginGeneratedSerialDescriptor.addElement("Title", true);
            pluginGeneratedSerialDescriptor.addElement("Value", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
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
