/*
 * Request body holding one required string, individualTaxpayerNumber, for use with
 * kotlinx.serialization. The key has no default: deserialize records whether it appeared, and the
 * mask-taking constructor throws a missing-field exception when it did not.
 * write$Self$domain_release always writes the value when encoding. Code that builds a body
 * directly uses the one-argument constructor, which rejects null.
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
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class EnableSelfEmploymentModeBody {

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final String individualTaxpayerNumber;

    public static final class $serializer implements GeneratedSerializer {

        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            $serializer ser = new $serializer();
            INSTANCE = ser;
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.EnableSelfEmploymentModeBody", ser, 1);
            // false marks the element as not optional, so a missing key is an error rather than a
            // default.
            serialDescriptor.addElement("individualTaxpayerNumber", false);
            descriptor = serialDescriptor;
        }

        private $serializer() {

        }

        @Override
        public KSerializer[] childSerializers() {
            // The only element is a non-null string.
            return new KSerializer[]{StringSerializer.INSTANCE};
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
        public EnableSelfEmploymentModeBody deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = this.getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
            String individualTaxpayerNumber = null;
            int seenFields;
            // Sequential mode always supplies the element, so seenFields is set to 1 directly.
            if (compositeDecoder.decodeSequentially()) {
                individualTaxpayerNumber = compositeDecoder.decodeStringElement(serialDescriptor, 0);
                seenFields = 1;
            } else {
                boolean decoding = true;
                // seenFields stays 0 until the key is seen; input such as {} ends the loop at -1
                // with 0, and the constructor then throws.
                seenFields = 0;

                while (decoding) {
                    int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                    if (index == -1) {
                        decoding = false;
                    } else {
                        // Only index 0 is known, and any other index raises UnknownFieldException;
                        // a repeated key simply overwrites the value.
                        if (index != 0) {
                            throw new UnknownFieldException(index);
                        }

                        individualTaxpayerNumber = compositeDecoder.decodeStringElement(serialDescriptor, 0);
                        seenFields = 1;
                    }
                }
            }

            compositeDecoder.endStructure(serialDescriptor);
            return new EnableSelfEmploymentModeBody(seenFields, individualTaxpayerNumber, (SerializationConstructorMarker) null);
        }

        public void serialize(Encoder encoder, EnableSelfEmploymentModeBody value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDescriptor = this.getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
            EnableSelfEmploymentModeBody.write$Self$domain_release(value, compositeEncoder, serialDescriptor);
            compositeEncoder.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (EnableSelfEmploymentModeBody) value);
        }
    }

    // Used by the generated serializer; the required property must be present in the input.
    public EnableSelfEmploymentModeBody(int seenFields, String individualTaxpayerNumber, SerializationConstructorMarker serializationConstructorMarker) {
        // The expected mask is 1; a clear bit reports the missing element from this serializer's
        // descriptor instead of building an object.
        if ((seenFields & 1) == 0) {
            PluginExceptionsKt.throwMissingFieldException(seenFields, 1, $serializer.INSTANCE.getDescriptor());
        }

        // This line is reached only when the key was present, so the decoded string is stored.
        this.individualTaxpayerNumber = individualTaxpayerNumber;
    }

    public EnableSelfEmploymentModeBody(String individualTaxpayerNumber) {
        Intrinsics.checkNotNullParameter(individualTaxpayerNumber, "individualTaxpayerNumber");
        this.individualTaxpayerNumber = individualTaxpayerNumber;
    }

    public static final void write$Self$domain_release(EnableSelfEmploymentModeBody self, CompositeEncoder output, SerialDescriptor serialDescriptor) {
        // There is no default to compare against, so the value is encoded every time.
        output.encodeStringElement(serialDescriptor, 0, self.individualTaxpayerNumber);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof EnableSelfEmploymentModeBody)) {
            return false;
        } else {
            EnableSelfEmploymentModeBody body = (EnableSelfEmploymentModeBody) other;
            // Equality depends only on the taxpayer number string, as does hashCode.
            return Intrinsics.areEqual(this.individualTaxpayerNumber, body.individualTaxpayerNumber);
        }
    }

    @Override
    public int hashCode() {
        // Calls hashCode on the field directly, relying on both constructors leaving it non-null.
        return this.individualTaxpayerNumber.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("EnableSelfEmploymentModeBody(individualTaxpayerNumber=");
        builder.append(this.individualTaxpayerNumber);
        builder.append(")");
        return builder.toString();
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final KSerializer serializer() {
            // Returns the shared serializer instance used both to read and to write the body.
            return EnableSelfEmploymentModeBody.$serializer.INSTANCE;
        }
    }
}
