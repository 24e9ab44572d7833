/*
 * Wraps a list of SystemNotificationBody entries under the single required key problems. Both
 * directions go through the list serializer stored in $childSerializers, which is built on
 * SystemNotificationBody's serializer, so each entry is read and written with that type's required
 * code and status. Reading fails with a missing-field exception when the problems key is absent.
 * An empty array is accepted and yields an empty list.
 */
package com.priravik.remote.dto.systemnotification;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.ArrayListSerializer;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

@Serializable
public final class SystemNotificationListBody {
    public static final Companion Companion = new Companion(null);
    /**
     * This one list serializer is shared by write$Self$domain_release, deserialize and
     * childSerializers, so all three treat the element the same way.
     */
    private static final KSerializer[] $childSerializers = {new ArrayListSerializer(SystemNotificationBody.$serializer.INSTANCE)};
    private final List<SystemNotificationBody> problems;

    public SystemNotificationListBody(List<SystemNotificationBody> problems) {
        // A null list is rejected here; an empty list is allowed.
        Intrinsics.checkNotNullParameter(problems, "problems");
        this.problems = problems;
    }

    public String toString() {
        return "SystemNotificationListBody(problems=" + this.problems + ")";
    }

    public int hashCode() {
        // The hash is just the list's hash, so two wrappers with equal lists are equal and hash
        // alike.
        return this.problems.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SystemNotificationListBody)) {
            return false;
        }
        return Intrinsics.areEqual(this.problems, ((SystemNotificationListBody) other).problems);
    }

    public static final void write$Self$domain_release(SystemNotificationListBody self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // The list is always written, empty or not, because the element has no default.
        output.encodeSerializableElement(serialDesc, 0, $childSerializers[0], self.problems);
    }

    public /* synthetic */ SystemNotificationListBody(int seen1, List problems, SerializationConstructorMarker serializationConstructorMarker) {
        // Mask 1 is the only element bit. If the problems key was never seen, the missing-field
        // exception is thrown before the null placeholder can be stored.
        if (1 != (seen1 & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen1, 1, $serializer.INSTANCE.getDescriptor());
        }
        this.problems = problems;
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.systemnotification.SystemNotificationListBody", INSTANCE, 1);
            // false marks problems as required, matching the seen1 check in the constructor.
            serialDescriptor.addElement("problems", false);
            descriptor = serialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public SystemNotificationListBody deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            KSerializer[] serializers = SystemNotificationListBody.$childSerializers;
            // The value starts at 1 because the sequential branch always reads the single element.
            // The other branch resets it to 0 until the key is actually found.
            int seen1 = 1;
            List problems;
            if (input.decodeSequentially()) {
                problems = (List) input.decodeSerializableElement(descriptor, 0, serializers[0], null);
            } else {
                boolean readNext = true;
                seen1 = 0;
                problems = null;
                while (readNext) {
                    int index = input.decodeElementIndex(descriptor);
                    if (index == -1) {
                        readNext = false;
                    } else if (index == 0) {
                        // Assigning 1 has the same result as OR-ing in bit 1, since there is only
                        // one element. The current list is passed as the previous value for a
                        // repeated key.
                        problems = (List) input.decodeSerializableElement(descriptor, 0, serializers[0], problems);
                        seen1 = 1;
                    } else {
                        // Any index other than 0 aborts decoding with UnknownFieldException.
                        throw new UnknownFieldException(index);
                    }
                }
            }
            input.endStructure(descriptor);
            // Building the object here runs the required-field check, so an absent problems key
            // fails at this point.
            return new SystemNotificationListBody(seen1, problems, null);
        }

        public void serialize(Encoder encoder, SystemNotificationListBody value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            SystemNotificationListBody.write$Self$domain_release(value, output, descriptor);
            output.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (SystemNotificationListBody) value);
        }

        @Override
        public KSerializer[] childSerializers() {
            // The list serializer is returned without a nullable wrapper, so the element is
            // described as never null.
            return new KSerializer[]{SystemNotificationListBody.$childSerializers[0]};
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

        public final KSerializer<SystemNotificationListBody> serializer() {
            return SystemNotificationListBody.$serializer.INSTANCE;
        }
    }
}
