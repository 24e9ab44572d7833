/*
 * Carries one problem code with an integer status under the keys code and status, for reading and
 * writing with kotlinx.serialization. Unlike ButtonDto and ProblemDto, both elements are required.
 * Writing always emits both, and reading throws a missing-field exception from the seen1
 * constructor unless both keys were present. There is no Gson annotation and no domain conversion
 * here, and this type is the element type of SystemNotificationListBody's problems list.
 */
package com.priravik.remote.dto.systemnotification;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.internal.IntSerializer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class SystemNotificationBody {
    public static final Companion Companion = new Companion(null);
    private final String code;

    private final int status;

    public SystemNotificationBody(String code, int status) {
        // Only the code is checked; status is a primitive and cannot be null.
        Intrinsics.checkNotNullParameter(code, "code");
        this.code = code;
        this.status = status;
    }

    public String toString() {
        return "SystemNotificationBody(code=" + this.code + ", status=" + this.status + ")";
    }

    public int hashCode() {
        // Integer.hashCode returns the value itself, so code "" with status 2 hashes to 0 * 31 + 2
        // = 2.
        return (this.code.hashCode() * 31) + Integer.hashCode(this.status);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SystemNotificationBody)) {
            return false;
        }
        SystemNotificationBody systemNotificationBody = (SystemNotificationBody) other;
        if (!Intrinsics.areEqual(this.code, systemNotificationBody.code)) {
            return false;
        }
        // The code is compared by string equality and the status numerically.
        return this.status == systemNotificationBody.status;
    }

    public static final void write$Self$domain_release(SystemNotificationBody self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // Both elements are written unconditionally, since neither has a default that could be
        // left out.
        output.encodeStringElement(serialDesc, 0, self.code);
        output.encodeIntElement(serialDesc, 1, self.status);
    }

    public /* synthetic */ SystemNotificationBody(int seen1, String code, int status, SerializationConstructorMarker serializationConstructorMarker) {
        // 3 is the mask with both bits set. For example, seen1 = 1 (status missing) gives 1 & 3 =
        // 1, which is not 3, so throwMissingFieldException reports the absent element against the
        // descriptor and no object is built.
        if (3 != (seen1 & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seen1, 3, $serializer.INSTANCE.getDescriptor());
        }
        // Once the check passes, both values come straight from the decoder, and the code is not
        // rechecked for null here.
        this.code = code;
        this.status = status;
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.systemnotification.SystemNotificationBody", INSTANCE, 2);
            // false marks the element as required, which is why the constructor demands both bits.
            serialDescriptor.addElement("code", false);
            serialDescriptor.addElement("status", false);
            descriptor = serialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public SystemNotificationBody deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            String code;
            int status;
            int seen1;
            if (input.decodeSequentially()) {
                code = input.decodeStringElement(descriptor, 0);
                status = input.decodeIntElement(descriptor, 1);
                seen1 = 3;
            } else {
                boolean readNext = true;
                // The 0 for status is only a placeholder. If the status key never arrives, the
                // seen1 check throws before this value can reach an object.
                status = 0;
                seen1 = 0;
                code = null;
                while (readNext) {
                    int index = input.decodeElementIndex(descriptor);
                    if (index == -1) {
                        readNext = false;
                    } else if (index == 0) {
                        code = input.decodeStringElement(descriptor, 0);
                        seen1 |= 1;
                    } else if (index == 1) {
                        status = input.decodeIntElement(descriptor, 1);
                        seen1 |= 2;
                    } else {
                        // Any index other than 0 or 1 aborts decoding with UnknownFieldException.
                        throw new UnknownFieldException(index);
                    }
                }
            }
            input.endStructure(descriptor);
            return new SystemNotificationBody(seen1, code, status, null);
        }

        public void serialize(Encoder encoder, SystemNotificationBody value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            SystemNotificationBody.write$Self$domain_release(value, output, descriptor);
            output.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (SystemNotificationBody) value);
        }

        @Override
        public KSerializer[] childSerializers() {
            // The order, String then Int, matches element indexes 0 and 1.
            return new KSerializer[]{StringSerializer.INSTANCE, IntSerializer.INSTANCE};
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    public static final class Companion {
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final KSerializer<SystemNotificationBody> serializer() {
            return SystemNotificationBody.$serializer.INSTANCE;
        }
    }
}
