/*
 * Defines the request body for creating feedback and its kotlinx.serialization serializer. The
 * body holds a required message, a required type id and an optional order id, written under the
 * serial names Message, TypeId and OrderId. To serialize, $serializer.serialize opens a structure
 * and passes the fields to write$Self$domain_release. To deserialize, $serializer.deserialize
 * collects the fields and records in a bit mask which ones were present, then hands both to the
 * mask-taking constructor, which enforces the required fields. Element indexes 0, 1 and 2 must
 * mean the same field in the descriptor, the encoder, the decoder and childSerializers.
 */
package com.priravik.remote.dto.feedback;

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
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class CreateFeedbackBody {
    public static final Companion Companion = new Companion(null);
    private final String message;
    private final Long orderId;
    private final long typeId;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }

    /**
     * Deserialization uses this constructor, with seenMask telling which keys were read. For
     * example, a mask of 3 passes the check and leaves orderId null. A mask of 5 (message and
     * orderId but no typeId) gives 5 & 3 = 1 and throws, so no instance is built with an unread
     * typeId.
     */
    public CreateFeedbackBody(int seenMask, String message, long typeId, Long orderId, SerializationConstructorMarker serializationConstructorMarker) {
        // Message and TypeId (bits 0 and 1) are required
        if (3 != (seenMask & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seenMask, 3, $serializer.INSTANCE.getDescriptor());
        }
        this.message = message;
        this.typeId = typeId;
        // An absent OrderId gives null whatever orderId argument was passed, which matches the
        // default the decoder starts from.
        if ((seenMask & 4) == 0) {
            this.orderId = null;
        } else {
            this.orderId = orderId;
        }
    }

    /**
     * Writes the elements in index order, and message and typeId are always written, so a reader
     * always finds the required keys.
     */
    public static final void write$Self$domain_release(CreateFeedbackBody self, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeStringElement(serialDesc, 0, self.message);
        output.encodeLongElement(serialDesc, 1, self.typeId);
        // A null orderId is skipped unless the format asks for default values to be encoded, so
        // the output normally has no OrderId key rather than an explicit null. A non-null value is
        // always written.
        if (output.shouldEncodeElementDefault(serialDesc, 2) || self.orderId != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, LongSerializer.INSTANCE, self.orderId);
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CreateFeedbackBody)) {
            return false;
        }
        CreateFeedbackBody createFeedbackBody = (CreateFeedbackBody) other;
        // All three fields take part in equality, the same fields hashCode combines.
        if (!Intrinsics.areEqual(this.message, createFeedbackBody.message) || this.typeId != createFeedbackBody.typeId || !Intrinsics.areEqual(this.orderId, createFeedbackBody.orderId)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Worked example: message "a" (hash 97), typeId 2 and a null orderId give (97*31 + 2)*31 +
        // 0 = 93279.
        int hashCode = (((this.message.hashCode() * 31) + Long.hashCode(this.typeId)) * 31) + (this.orderId == null ? 0 : this.orderId.hashCode());
        return hashCode;
    }

    public String toString() {
        return "CreateFeedbackBody(message=" + this.message + ", typeId=" + this.typeId + ", orderId=" + this.orderId + ")";
    }

    /**
     * Constructor for callers building a request. The message check throws before any field is
     * set, while orderId may be null.
     */
    public CreateFeedbackBody(String message, long typeId, Long orderId) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
        this.typeId = typeId;
        this.orderId = orderId;
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // The descriptor is built once when the class loads and is shared by every encode and
            // decode. The count 3 must match the addElement calls, and each boolean marks whether
            // that element is optional.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.feedback.CreateFeedbackBody", INSTANCE, 3);
            serialDescriptor.addElement("Message", false);
            serialDescriptor.addElement("TypeId", false);
            serialDescriptor.addElement("OrderId", true);
            descriptor = serialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public CreateFeedbackBody deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            String message;
            Long orderId;
            long typeId;
            int seenMask;
            // When the format promises all elements in descriptor order, they are read directly
            // and every presence bit is set: 7 is bits 0, 1 and 2.
            if (input.decodeSequentially()) {
                message = input.decodeStringElement(descriptor, 0);
                typeId = input.decodeLongElement(descriptor, 1);
                orderId = (Long) input.decodeNullableSerializableElement(descriptor, 2, LongSerializer.INSTANCE, null);
                seenMask = 7;
            } else {
                // Starting values for keys that never appear; the constructor's mask check rejects
                // the ones that are required.
                typeId = 0L;
                boolean reading = true;
                message = null;
                orderId = null;
                seenMask = 0;
                while (reading) {
                    // Gives the index of the next key read, or -1 once the structure has no more;
                    // any index outside 0 to 2 throws UnknownFieldException.
                    int index = input.decodeElementIndex(descriptor);
                    if (index != -1) {
                        if (index != 0) {
                            if (index != 1) {
                                if (index != 2) {
                                    throw new UnknownFieldException(index);
                                }
                                // The current orderId is passed as the previous value, so an
                                // OrderId key seen twice leaves the later value in place.
                                orderId = (Long) input.decodeNullableSerializableElement(descriptor, 2, LongSerializer.INSTANCE, orderId);
                                seenMask |= 4;
                            } else {
                                typeId = input.decodeLongElement(descriptor, 1);
                                seenMask |= 2;
                            }
                        } else {
                            message = input.decodeStringElement(descriptor, 0);
                            seenMask |= 1;
                        }
                    } else {
                        reading = false;
                    }
                }
            }
            // The structure is closed before the constructor runs, so the missing-field check sees
            // the complete mask.
            input.endStructure(descriptor);
            return new CreateFeedbackBody(seenMask, message, typeId, orderId, null);
        }

        public void serialize(Encoder encoder, CreateFeedbackBody value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            CreateFeedbackBody.write$Self$domain_release(value, output, descriptor);
            output.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Bridge for the untyped KSerializer call; a value of another type fails the cast.
            serialize(encoder, (CreateFeedbackBody) value);
        }

        @Override
        public KSerializer[] childSerializers() {
            LongSerializer longSerializer = LongSerializer.INSTANCE;
            KSerializer nullableLongSerializer = BuiltinSerializersKt.getNullable(longSerializer);
            return new KSerializer[]{StringSerializer.INSTANCE, longSerializer, nullableLongSerializer};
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
}
