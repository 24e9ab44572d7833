/*
 * Carries a server reply that adds one optional voice URL to the fields inherited from
 * ApiResponse, and converts it to and from a serialized form with kotlinx.serialization. The
 * nested $serializer owns a single seven-element descriptor. Indices 0 to 5 hold the inherited
 * fields and index 6 holds VoiceUrl. Decoding gathers the values together with a bit mask of the
 * elements it saw, then hands both to the mask-taking constructor. That constructor passes the
 * shared part to ApiResponse and keeps voiceUrl only when bit 64 is set. Encoding goes through
 * write$Self$domain_release, which lets ApiResponse write its elements before index 6 is added.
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

import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.internal.LongSerializer;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlinx.serialization.json.JsonNames;

import com.priravik.remote.dto.ApiResponse;
import com.priravik.remote.dto.ApiResponse.ResponseCode;
import com.priravik.remote.dto.ApiResponse.ResponseStatus;
import com.priravik.remote.dto.ResponseMeta;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

@Serializable
public final class ResponseWithVoiceUrl extends ApiResponse {

    /**
     * Shared holder for serializer(). It is built through the public marker constructor with null
     * because its no-argument constructor is private.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * The only state this subclass adds. It is null when the VoiceUrl element was absent from the
     * input or arrived as null.
     */
    private final String voiceUrl;

    /**
     * Called by deserialize. In seenFields, bit n is set when element n was read. Example: input
     * with only s and VoiceUrl gives 1 | 64 = 65, so the passed voiceUrl is kept. A mask with bit
     * 64 clear stores null whatever value was passed. The marker argument only sets this signature
     * apart and is passed as null.
     */
    public ResponseWithVoiceUrl(int seenFields, boolean success, String message, Long id, ResponseCode responseCode, ResponseMeta responseMeta, ResponseStatus responseStatus, String voiceUrl, SerializationConstructorMarker serializationConstructorMarker) {
        // The full mask goes up together with the inherited values. Only bit 6 is examined in this
        // class.
        super(seenFields, success, message, id, responseCode, responseMeta, responseStatus, serializationConstructorMarker);
        // 64 is 1 << 6, the presence bit for element index 6 (VoiceUrl).
        if ((seenFields & 64) == 0) {
            this.voiceUrl = null;
        } else {
            this.voiceUrl = voiceUrl;
        }
    }

    /**
     * Expects an encoder that is already inside the structure for this descriptor; serialize opens
     * and closes it around this call. The parent part goes first, so elements 0 to 5 are written
     * before index 6.
     */
    public static final void write$Self$domain_release(ResponseWithVoiceUrl responseWithVoiceUrl, CompositeEncoder compositeEncoder, SerialDescriptor serialDescriptor) {
        ApiResponse.write$Self(responseWithVoiceUrl, compositeEncoder, serialDescriptor);
        // A null voiceUrl counts as the default and is skipped unless the encoder asks for
        // defaults. Example: voiceUrl "a" is always written, while null is written only when
        // shouldEncodeElementDefault returns true.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 6) || responseWithVoiceUrl.voiceUrl != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 6, StringSerializer.INSTANCE, responseWithVoiceUrl.voiceUrl);
        }
    }

    /**
     * Equality is decided by voiceUrl alone, the same value hashCode uses, so equal objects hash
     * alike. Two instances whose voiceUrl is null compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResponseWithVoiceUrl)) {
            return false;
        }
        return Intrinsics.areEqual(this.voiceUrl, ((ResponseWithVoiceUrl) obj).voiceUrl);
    }

    public final String getVoiceUrl() {
        return this.voiceUrl;
    }

    @Override
    public int hashCode() {
        // The field is read once into a local. A null value maps to 0, in line with the
        // null-tolerant comparison in equals.
        String voiceUrl = this.voiceUrl;
        if (voiceUrl == null) {
            return 0;
        }
        return voiceUrl.hashCode();
    }

    @Override
    public String toString() {
        // Only voiceUrl appears in the text form.
        return "ResponseWithVoiceUrl(voiceUrl=" + this.voiceUrl + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Hands out the one shared $serializer; no serializer is created per call.
         */
        public final KSerializer<ResponseWithVoiceUrl> serializer() {
            return $serializer.INSTANCE;
        }
    }

    /**
     * Stateless serializer. INSTANCE and the descriptor are set once in the static block and
     * reused by every encode and decode.
     */
    public static final class $serializer implements GeneratedSerializer<ResponseWithVoiceUrl> {
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // INSTANCE is assigned before the descriptor is built because the descriptor
            // constructor takes the serializer. The count 7 must match the addElement calls below
            // and the length of childSerializers.
            $serializer $serializer = new $serializer();
            INSTANCE = $serializer;
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.ResponseWithVoiceUrl", $serializer, 7);
            // Passing true marks the element optional, so input without it does not throw. An
            // absent element keeps the starting value deserialize gives it.
            pluginGeneratedSerialDescriptor.addElement("s", true);
            final String[] successNames = {"Success"};
            // pushAnnotation attaches to the element added just before it, so this call must stay
            // right after addElement("s"). It lets a JSON decoder that honours alternative names
            // also accept the key Success for element 0. The anonymous class implements the
            // annotation by hand, with equality based on the contents of its names array.
            pluginGeneratedSerialDescriptor.pushAnnotation(new JsonNames() {
                @Override // java.lang.annotation.Annotation
                public Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public boolean equals(Object obj) {
                    if (obj instanceof JsonNames) {
                        return Arrays.equals(names(), ((JsonNames) obj).names());
                    }
                    return false;
                }

                @Override
                public int hashCode() {
                    return Arrays.hashCode(successNames) ^ 0x17afccb8;
                }

                @Override // kotlinx.serialization.json.JsonNames
                public String[] names() {
                    return successNames;
                }

                @Override
                public String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(successNames) + ")";
                }
            });
            // Element 1, the message. It follows the same pattern, with Message as its alternative
            // key.
            pluginGeneratedSerialDescriptor.addElement("m", true);
            final String[] messageNames = {"Message"};
            pluginGeneratedSerialDescriptor.pushAnnotation(new JsonNames() {
                @Override // java.lang.annotation.Annotation
                public Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public boolean equals(Object obj) {
                    if (obj instanceof JsonNames) {
                        return Arrays.equals(names(), ((JsonNames) obj).names());
                    }
                    return false;
                }

                @Override
                public int hashCode() {
                    return Arrays.hashCode(messageNames) ^ 0x17afccb8;
                }

                @Override // kotlinx.serialization.json.JsonNames
                public String[] names() {
                    return messageNames;
                }

                @Override
                public String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(messageNames) + ")";
                }
            });
            // Each element's position in the addElement sequence is its index, and every decode
            // and encode call below uses that index. Reordering these calls would shift data
            // between fields.
            pluginGeneratedSerialDescriptor.addElement("ID", true);
            pluginGeneratedSerialDescriptor.addElement("Redirect", true);
            pluginGeneratedSerialDescriptor.addElement("UniversalDialog", true);
            pluginGeneratedSerialDescriptor.addElement("Error", true);
            // Index 6, the one element this class adds. It matches bit 64 in the masks and in the
            // constructor.
            pluginGeneratedSerialDescriptor.addElement("VoiceUrl", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private $serializer() {
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer<?>[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            return new KSerializer[]{BooleanSerializer.INSTANCE, BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE), BuiltinSerializersKt.getNullable(ResponseCode.$serializer.INSTANCE), BuiltinSerializersKt.getNullable(ResponseMeta.$serializer.INSTANCE), BuiltinSerializersKt.getNullable(ResponseStatus.$serializer.INSTANCE), BuiltinSerializersKt.getNullable(stringSerializer)};
        }

        @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.DeserializationStrategy
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer<?>[] typeParametersSerializers() {
            // The class has no type parameters, so the library default is used.
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override // kotlinx.serialization.DeserializationStrategy
        public ResponseWithVoiceUrl deserialize(Decoder decoder) {
            String message;
            ResponseStatus responseStatus;
            ResponseCode responseCode;
            ResponseMeta responseMeta;
            Long id;
            String voiceUrl;
            boolean success;
            int seenFields;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
            // A sequential decoder delivers every element in index order with none missing. Each
            // element is read once and the mask becomes 127, all seven bits.
            if (beginStructure.decodeSequentially()) {
                boolean decodeBooleanElement = beginStructure.decodeBooleanElement(serialDescriptor, 0);
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                String decodedMessage = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, stringSerializer, null);
                Long decodedId = (Long) beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, LongSerializer.INSTANCE, null);
                ResponseCode decodedResponseCode = (ResponseCode) beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, ResponseCode.$serializer.INSTANCE, null);
                ResponseMeta decodedResponseMeta = (ResponseMeta) beginStructure.decodeNullableSerializableElement(serialDescriptor, 4, ResponseMeta.$serializer.INSTANCE, null);
                ResponseStatus decodedResponseStatus = (ResponseStatus) beginStructure.decodeNullableSerializableElement(serialDescriptor, 5, ResponseStatus.$serializer.INSTANCE, null);
                voiceUrl = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 6, stringSerializer, null);
                responseStatus = decodedResponseStatus;
                responseMeta = decodedResponseMeta;
                responseCode = decodedResponseCode;
                id = decodedId;
                message = decodedMessage;
                success = decodeBooleanElement;
                seenFields = 127;
            } else {
                boolean readSuccess = false;
                Long readId = null;
                ResponseCode readResponseCode = null;
                ResponseMeta readResponseMeta = null;
                ResponseStatus readResponseStatus = null;
                String readVoiceUrl = null;
                String readMessage = null;
                int readMask = 0;
                boolean reading = true;
                // Otherwise elements may come in any order and any may be missing.
                // decodeElementIndex returns the next index, or -1 once the structure is finished.
                while (reading) {
                    int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                    switch (decodeElementIndex) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            readSuccess = beginStructure.decodeBooleanElement(serialDescriptor, 0);
                            // Each case sets the bit 1 << n for its index n. Example: keys s then
                            // VoiceUrl leave readMask at 1 | 64 = 65.
                            readMask |= 1;
                            break;
                        case 1:
                            // The previous value goes in as the old value, so the decoder can
                            // merge with it or replace it when a key repeats.
                            readMessage = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, readMessage);
                            readMask |= 2;
                            break;
                        case 2:
                            readId = (Long) beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, LongSerializer.INSTANCE, readId);
                            readMask |= 4;
                            break;
                        case 3:
                            readResponseCode = (ResponseCode) beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, ResponseCode.$serializer.INSTANCE, readResponseCode);
                            readMask |= 8;
                            break;
                        case 4:
                            readResponseMeta = (ResponseMeta) beginStructure.decodeNullableSerializableElement(serialDescriptor, 4, ResponseMeta.$serializer.INSTANCE, readResponseMeta);
                            readMask |= 16;
                            break;
                        case 5:
                            readResponseStatus = (ResponseStatus) beginStructure.decodeNullableSerializableElement(serialDescriptor, 5, ResponseStatus.$serializer.INSTANCE, readResponseStatus);
                            readMask |= 32;
                            break;
                        case 6:
                            readVoiceUrl = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 6, StringSerializer.INSTANCE, readVoiceUrl);
                            readMask |= 64;
                            break;
                        default:
                            // An index outside 0 to 6 has no field in this class and aborts
                            // decoding.
                            throw new UnknownFieldException(decodeElementIndex);
                    }
                }
                message = readMessage;
                responseStatus = readResponseStatus;
                responseCode = readResponseCode;
                responseMeta = readResponseMeta;
                id = readId;
                voiceUrl = readVoiceUrl;
                success = readSuccess;
                seenFields = readMask;
            }
            // The structure is closed before the object is built, so an error raised at the end
            // stops construction.
            beginStructure.endStructure(serialDescriptor);
            return new ResponseWithVoiceUrl(seenFields, success, message, id, responseCode, responseMeta, responseStatus, voiceUrl, null);
        }

        @Override // kotlinx.serialization.SerializationStrategy
        public void serialize(Encoder encoder, ResponseWithVoiceUrl responseWithVoiceUrl) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(responseWithVoiceUrl, "value");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
            ResponseWithVoiceUrl.write$Self$domain_release(responseWithVoiceUrl, beginStructure, serialDescriptor);
            beginStructure.endStructure(serialDescriptor);
        }
    }
}
