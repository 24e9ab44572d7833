/*
 * Defines the reply to a create-feedback request and its kotlinx.serialization serializer. The
 * reply carries the fields inherited from ApiResponse plus a required feedbackId. Indexes 0 to 5
 * are the inherited fields under short serial names, with the alternative keys Success and Message
 * attached to the first two. Index 6 is feedbackId under the serial name Id.
 * $serializer.deserialize gathers the elements and a presence mask and passes both to the
 * mask-taking constructor, which hands the inherited part to ApiResponse and checks feedbackId
 * itself. Serialization writes the inherited part through ApiResponse.write$Self, then feedbackId.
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

import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlinx.serialization.json.JsonNames;

import com.priravik.remote.dto.ApiResponse;
import com.priravik.remote.dto.ResponseMeta;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

@Serializable
public final class CreateFeedbackResponse extends ApiResponse {
    /**
     * Gives callers serializer(), which returns the shared $serializer.INSTANCE without naming the
     * nested class.
     */
    public static final Companion Companion = new Companion(null);
    private final long feedbackId;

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
     * The mask, the inherited values and the marker go to the ApiResponse constructor first, and
     * then bit 6 is checked here. Example: a mask of 63 (only inherited keys) gives 63 & 64 = 0
     * and throws. A mask of 64 (only Id) passes, with the inherited arguments left at the false or
     * null the decoder started from.
     */
    public CreateFeedbackResponse(int seenMask, boolean success, String message, Long id, ApiResponse.ResponseCode responseCode, ResponseMeta responseMeta, ApiResponse.ResponseStatus responseStatus, long feedbackId, SerializationConstructorMarker serializationConstructorMarker) {
        super(seenMask, success, message, id, responseCode, responseMeta, responseStatus, serializationConstructorMarker);
        // Id (bit 6) is required
        if (64 != (seenMask & 64)) {
            PluginExceptionsKt.throwMissingFieldException(seenMask, 64, $serializer.INSTANCE.getDescriptor());
        }
        this.feedbackId = feedbackId;
    }

    public static final void write$Self$domain_release(CreateFeedbackResponse self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // ApiResponse writes the inherited elements against the same descriptor before index 6, so
        // the indexes used there and here must not overlap.
        ApiResponse.write$Self(self, output, serialDesc);
        // feedbackId is written every time, so each encoded response carries the Id key that
        // decoding requires.
        output.encodeLongElement(serialDesc, 6, self.feedbackId);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Only feedbackId is compared. Success, message and the other inherited values do not
        // affect equality, and hashCode and toString also use only this one field.
        return (other instanceof CreateFeedbackResponse) && this.feedbackId == ((CreateFeedbackResponse) other).feedbackId;
    }

    public final long getFeedbackId() {
        return this.feedbackId;
    }

    public int hashCode() {
        return Long.hashCode(this.feedbackId);
    }

    public String toString() {
        return "CreateFeedbackResponse(feedbackId=" + this.feedbackId + ")";
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // Seven elements: the six inherited ones at indexes 0 to 5 and feedbackId at 6. The
            // count must match the addElement calls.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.feedback.CreateFeedbackResponse", INSTANCE, 7);
            serialDescriptor.addElement("s", true);
            // Alternative JSON key for the "s" element
            String[] successNames = {"Success"};
            // pushAnnotation attaches to the element added most recently, so each JsonNames must
            // come right after its own addElement and before the next one.
            serialDescriptor.pushAnnotation(new JsonNames() {
                {
                    // Rejects a null names array as soon as the annotation object is built.
                    Intrinsics.checkNotNullParameter(successNames, "names");
                }

                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object other) {
                    // Counts as equal to any JsonNames holding the same names in the same order,
                    // whatever class implements it.
                    if (!(other instanceof JsonNames)) {
                        return false;
                    }
                    JsonNames jsonNames = (JsonNames) other;
                    if (!Arrays.equals(names(), jsonNames.names())) {
                        return false;
                    }
                    return true;
                }

                @Override
                public final int hashCode() {
                    return Arrays.hashCode(successNames) ^ 0x17afccb8;
                }

                @Override
                public final String[] names() {
                    return successNames;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(successNames) + ")";
                }
            });
            serialDescriptor.addElement("m", true);
            // Alternative JSON key for the "m" element
            String[] messageNames = {"Message"};
            serialDescriptor.pushAnnotation(new JsonNames() {
                {
                    Intrinsics.checkNotNullParameter(messageNames, "names");
                }

                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object other) {
                    if (!(other instanceof JsonNames)) {
                        return false;
                    }
                    JsonNames jsonNames = (JsonNames) other;
                    if (!Arrays.equals(names(), jsonNames.names())) {
                        return false;
                    }
                    return true;
                }

                @Override
                public final int hashCode() {
                    return Arrays.hashCode(messageNames) ^ 0x17afccb8;
                }

                @Override
                public final String[] names() {
                    return messageNames;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(messageNames) + ")";
                }
            });
            // ID (index 2, the inherited id) and Id (index 6, feedbackId) are two separate serial
            // names that differ only in letter case.
            serialDescriptor.addElement("ID", true);
            serialDescriptor.addElement("Redirect", true);
            serialDescriptor.addElement("UniversalDialog", true);
            serialDescriptor.addElement("Error", true);
            // The only element marked required; because of the false flag, its absence becomes a
            // missing-field error in the constructor.
            serialDescriptor.addElement("Id", false);
            descriptor = serialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public CreateFeedbackResponse deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            boolean success;
            int seenMask;
            ApiResponse.ResponseStatus responseStatus;
            ApiResponse.ResponseCode responseCode;
            ResponseMeta responseMeta;
            Long id;
            String message;
            long feedbackId;
            // In sequential mode all seven elements are read in index order and every presence bit
            // is set: 127 is bits 0 through 6.
            if (input.decodeSequentially()) {
                success = input.decodeBooleanElement(descriptor, 0);
                message = (String) input.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, null);
                id = (Long) input.decodeNullableSerializableElement(descriptor, 2, LongSerializer.INSTANCE, null);
                responseCode = (ApiResponse.ResponseCode) input.decodeNullableSerializableElement(descriptor, 3, ApiResponse.ResponseCode.$serializer.INSTANCE, null);
                responseMeta = (ResponseMeta) input.decodeNullableSerializableElement(descriptor, 4, ResponseMeta.$serializer.INSTANCE, null);
                responseStatus = (ApiResponse.ResponseStatus) input.decodeNullableSerializableElement(descriptor, 5, ApiResponse.ResponseStatus.$serializer.INSTANCE, null);
                feedbackId = input.decodeLongElement(descriptor, 6);
                seenMask = 127;
            } else {
                // Starting values for keys that never appear. The 0 for feedbackId never reaches
                // an instance, because without bit 6 the constructor throws.
                feedbackId = 0L;
                boolean reading = true;
                success = false;
                responseStatus = null;
                message = null;
                id = null;
                responseCode = null;
                responseMeta = null;
                seenMask = 0;
                while (reading) {
                    // Each key read sets its own bit, 1, 2, 4 and so on up to 64 for indexes 0 to
                    // 6. -1 ends the loop, and any other index throws UnknownFieldException.
                    int index = input.decodeElementIndex(descriptor);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            success = input.decodeBooleanElement(descriptor, 0);
                            seenMask |= 1;
                            break;
                        case 1:
                            // Each nullable element passes its current value as the previous
                            // value, so a key seen twice leaves the later value in place.
                            message = (String) input.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, message);
                            seenMask |= 2;
                            break;
                        case 2:
                            id = (Long) input.decodeNullableSerializableElement(descriptor, 2, LongSerializer.INSTANCE, id);
                            seenMask |= 4;
                            break;
                        case 3:
                            responseCode = (ApiResponse.ResponseCode) input.decodeNullableSerializableElement(descriptor, 3, ApiResponse.ResponseCode.$serializer.INSTANCE, responseCode);
                            seenMask |= 8;
                            break;
                        case 4:
                            responseMeta = (ResponseMeta) input.decodeNullableSerializableElement(descriptor, 4, ResponseMeta.$serializer.INSTANCE, responseMeta);
                            seenMask |= 16;
                            break;
                        case 5:
                            responseStatus = (ApiResponse.ResponseStatus) input.decodeNullableSerializableElement(descriptor, 5, ApiResponse.ResponseStatus.$serializer.INSTANCE, responseStatus);
                            seenMask |= 32;
                            break;
                        case 6:
                            feedbackId = input.decodeLongElement(descriptor, 6);
                            seenMask |= 64;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            input.endStructure(descriptor);
            // The trailing null fills the serialization-marker parameter that only the mask-taking
            // constructor declares.
            return new CreateFeedbackResponse(seenMask, success, message, id, responseCode, responseMeta, responseStatus, feedbackId, null);
        }

        public void serialize(Encoder encoder, CreateFeedbackResponse value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            CreateFeedbackResponse.write$Self$domain_release(value, output, descriptor);
            output.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Bridge for the untyped KSerializer call; a value of another type fails the cast.
            serialize(encoder, (CreateFeedbackResponse) value);
        }

        @Override
        public KSerializer[] childSerializers() {
            // The order mirrors indexes 0 to 6: Boolean, then nullable String, Long, ResponseCode,
            // ResponseMeta and ResponseStatus, then plain Long for feedbackId. The same
            // LongSerializer backs both the nullable id and the non-null feedbackId.
            KSerializer nullableStringSerializer = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
            LongSerializer longSerializer = LongSerializer.INSTANCE;
            KSerializer nullableLongSerializer = BuiltinSerializersKt.getNullable(longSerializer);
            KSerializer nullableResponseCodeSerializer = BuiltinSerializersKt.getNullable(ApiResponse.ResponseCode.$serializer.INSTANCE);
            KSerializer nullableResponseMetaSerializer = BuiltinSerializersKt.getNullable(ResponseMeta.$serializer.INSTANCE);
            KSerializer nullableResponseStatusSerializer = BuiltinSerializersKt.getNullable(ApiResponse.ResponseStatus.$serializer.INSTANCE);
            return new KSerializer[]{BooleanSerializer.INSTANCE, nullableStringSerializer, nullableLongSerializer, nullableResponseCodeSerializer, nullableResponseMetaSerializer, nullableResponseStatusSerializer, longSerializer};
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            // The class has no type parameters, so the interface's default answer is used.
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }
}
