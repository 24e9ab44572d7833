/*
 * Wraps the list of shift groups in a response type that extends ApiResponse and adds one required
 * element, "ShiftGroups", after the inherited response elements. Its descriptor lists seven
 * elements: indices 0–5 are the inherited, optional response fields, and index 6 is the group
 * list. Deserialization fills all seven into locals and records their presence in one mask. It
 * then passes that mask and the first six values to ApiResponse's constructor, and this
 * constructor checks only bit 6. Encoding runs the other way: ApiResponse.write$Self writes the
 * inherited part, then element 6 is appended.
 */
package com.priravik.remote.dto;

import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.json.JsonNames;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.priravik.remote.dto.ApiResponse;
import com.priravik.remote.dto.ResponseMeta;

import java.util.Arrays;
import java.util.List;

/**
 * Adds only the groups field to ApiResponse. equals, hashCode and toString here consider groups
 * alone, so two instances whose inherited values differ still compare equal when their groups
 * match.
 */
@kotlinx.serialization.Serializable
public final class ShiftGroupListDto extends ApiResponse {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * The groups may be null when the input gives "ShiftGroups" as an explicit null. The key
     * itself must be present.
     */
    private final List<ShiftGroupDto> groups;

    public static final class Companion {
        private Companion() {
        }

        public final kotlinx.serialization.KSerializer serializer() {
            return $serializer.INSTANCE;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public String toString() {
        return "ShiftGroupListDto(groups=" + this.groups + ")";
    }

    @Override
    public int hashCode() {
        List<ShiftGroupDto> list = this.groups;
        // The hash comes from the list alone, with null giving 0, consistent with equals comparing
        // only groups.
        return list != null ? list.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ShiftGroupListDto) {
            // Only the group lists are compared, element by element through List.equals. No
            // inherited value takes part.
            return Intrinsics.areEqual((Object) this.groups, (Object) ((ShiftGroupListDto) obj).groups);
        }
        return false;
    }

    /**
     * Bits 0..5 of seen belong to the response elements and are passed unchanged to the base
     * constructor. Bit 6 is groups.
     */
    public ShiftGroupListDto(int seen, boolean success, String message, Long id, ApiResponse.ResponseCode responseCode, ResponseMeta responseMeta, ApiResponse.ResponseStatus responseStatus, List groups, SerializationConstructorMarker serializationConstructorMarker) {
        // Java requires the super call first, so the full mask and inherited values reach
        // ApiResponse before the groups check below runs.
        super(seen, success, message, id, responseCode, responseMeta, responseStatus, serializationConstructorMarker);
        // Only "ShiftGroups" (bit 6) is required here; the base class checks its own elements.
        if (64 != (seen & 64)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 64, $serializer.INSTANCE.getDescriptor());
        }
        this.groups = groups;
    }

    public final List<ShiftGroupDto> getGroups() {
        return this.groups;
    }

    public static final class $serializer implements kotlinx.serialization.internal.GeneratedSerializer {
        public static final $serializer INSTANCE;
        private static final kotlinx.serialization.descriptors.SerialDescriptor descriptor;

        static {
            $serializer $serializer = new $serializer();
            INSTANCE = $serializer;
            // Seven elements: six response elements at indices 0–5, then the groups at index 6.
            // The 64 mask in the constructor depends on this position.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.ShiftGroupListDto", $serializer, 7);
            // Element 0 has the wire name "s". The true flag makes it optional.
            pluginGeneratedSerialDescriptor.addElement("s", true);
            // pushAnnotation attaches to the element added just before it, so this JsonNames marks
            // "Success" as an alternative key for "s".
            pluginGeneratedSerialDescriptor.pushAnnotation(new JsonNames() {
                private final String[] names = {"Success"};

                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final String[] names() {
                    return this.names;
                }

                @Override
                public final boolean equals(Object obj) {
                    // Two JsonNames instances are equal when their names arrays hold the same
                    // strings in the same order.
                    return (obj instanceof JsonNames) && Arrays.equals(names(), ((JsonNames) obj).names());
                }

                @Override
                public final int hashCode() {
                    // Mixes the array hash with a fixed constant. Equal names arrays give equal
                    // hashes, consistent with equals above.
                    return Arrays.hashCode(this.names) ^ 0x17afccb8;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(this.names) + ")";
                }
            });
            // Element 1, "m", is optional. The annotation pushed next lets "Message" be read in
            // its place.
            pluginGeneratedSerialDescriptor.addElement("m", true);
            pluginGeneratedSerialDescriptor.pushAnnotation(new JsonNames() {
                private final String[] names = {"Message"};

                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final String[] names() {
                    return this.names;
                }

                @Override
                public final boolean equals(Object obj) {
                    return (obj instanceof JsonNames) && Arrays.equals(names(), ((JsonNames) obj).names());
                }

                @Override
                public final int hashCode() {
                    return Arrays.hashCode(this.names) ^ 0x17afccb8;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(this.names) + ")";
                }
            });
            // Elements 2–5 are optional and have no alternative names, so only these exact keys
            // match.
            pluginGeneratedSerialDescriptor.addElement("ID", true);
            pluginGeneratedSerialDescriptor.addElement("Redirect", true);
            pluginGeneratedSerialDescriptor.addElement("UniversalDialog", true);
            pluginGeneratedSerialDescriptor.addElement("Error", true);
            // The only required element, and the source of bit 6 in the mask.
            pluginGeneratedSerialDescriptor.addElement("ShiftGroups", false);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public kotlinx.serialization.descriptors.SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public kotlinx.serialization.KSerializer[] childSerializers() {
            // Index 0 uses the plain BooleanSerializer, unlike the other six, so "s" cannot carry
            // null. Index 6 reuses the shared list serializer.
            return new kotlinx.serialization.KSerializer[]{BooleanSerializer.INSTANCE, BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE), BuiltinSerializersKt.getNullable(ApiResponse.ResponseCode.$serializer.INSTANCE), BuiltinSerializersKt.getNullable(ResponseMeta.$serializer.INSTANCE), BuiltinSerializersKt.getNullable(ApiResponse.ResponseStatus.$serializer.INSTANCE), BuiltinSerializersKt.getNullable(ShiftGroupListDto.$childSerializers[6])};
        }

        @Override
        public ShiftGroupListDto deserialize(Decoder decoder) {
            int seen;
            boolean success;
            String message;
            Long id;
            ApiResponse.ResponseCode responseCode;
            ResponseMeta responseMeta;
            ApiResponse.ResponseStatus responseStatus;
            List groups;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
            // Index 6 of the static array is the list serializer for the groups. The other entries
            // are null and unused here.
            kotlinx.serialization.KSerializer[] childSerializers = ShiftGroupListDto.$childSerializers;
            List decodedGroups = null;
            // The sequential path reads all seven elements in index order, reading element 0 as a
            // primitive boolean.
            if (beginStructure.decodeSequentially()) {
                success = beginStructure.decodeBooleanElement(serialDescriptor, 0);
                message = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, null);
                id = (Long) beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, LongSerializer.INSTANCE, null);
                responseCode = (ApiResponse.ResponseCode) beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, ApiResponse.ResponseCode.$serializer.INSTANCE, null);
                responseMeta = (ResponseMeta) beginStructure.decodeNullableSerializableElement(serialDescriptor, 4, ResponseMeta.$serializer.INSTANCE, null);
                responseStatus = (ApiResponse.ResponseStatus) beginStructure.decodeNullableSerializableElement(serialDescriptor, 5, ApiResponse.ResponseStatus.$serializer.INSTANCE, null);
                groups = (List) beginStructure.decodeNullableSerializableElement(serialDescriptor, 6, childSerializers[6], null);
                // 127 sets bits 0–6, so every element counts as present on this path.
                seen = 127;
            } else {
                // false is only a placeholder for an absent "s". Bit 0 stays clear in that case,
                // and the mask is what reaches the base constructor.
                boolean decodedSuccess = false;
                int decodedSeen = 0;
                Long decodedId = null;
                String decodedMessage = null;
                ApiResponse.ResponseCode decodedResponseCode = null;
                ResponseMeta decodedResponseMeta = null;
                ApiResponse.ResponseStatus decodedResponseStatus = null;
                boolean decoding = true;
                while (decoding) {
                    // Reads elements in any order until -1. A repeated key is decoded again with
                    // its earlier value passed in.
                    int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                    switch (decodeElementIndex) {
                        case -1:
                            decoding = false;
                            continue;
                        case 0:
                            // A boolean has no previous value to update, so a repeated "s" is
                            // simply read again.
                            decodedSuccess = beginStructure.decodeBooleanElement(serialDescriptor, 0);
                            decodedSeen |= 1;
                            // Here break leaves only the switch, so the while loop goes on to the
                            // next element index, as continue does in the other decoders.
                            break;
                        case 1:
                            decodedMessage = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, decodedMessage);
                            decodedSeen |= 2;
                            break;
                        case 2:
                            decodedId = (Long) beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, LongSerializer.INSTANCE, decodedId);
                            decodedSeen |= 4;
                            break;
                        case 3:
                            decodedResponseCode = (ApiResponse.ResponseCode) beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, ApiResponse.ResponseCode.$serializer.INSTANCE, decodedResponseCode);
                            decodedSeen |= 8;
                            break;
                        case 4:
                            decodedResponseMeta = (ResponseMeta) beginStructure.decodeNullableSerializableElement(serialDescriptor, 4, ResponseMeta.$serializer.INSTANCE, decodedResponseMeta);
                            decodedSeen |= 16;
                            break;
                        case 5:
                            decodedResponseStatus = (ApiResponse.ResponseStatus) beginStructure.decodeNullableSerializableElement(serialDescriptor, 5, ApiResponse.ResponseStatus.$serializer.INSTANCE, decodedResponseStatus);
                            decodedSeen |= 32;
                            break;
                        case 6:
                            // A list serializer reads against the previous value, so a repeated
                            // "ShiftGroups" is handled with the earlier list passed in.
                            decodedGroups = (List) beginStructure.decodeNullableSerializableElement(serialDescriptor, 6, childSerializers[6], decodedGroups);
                            decodedSeen |= 64;
                            break;
                        default:
                            // An index outside 0–6 cannot be mapped to a field, so decoding stops
                            // with an UnknownFieldException.
                            throw new UnknownFieldException(decodeElementIndex);
                    }
                }
                seen = decodedSeen;
                success = decodedSuccess;
                message = decodedMessage;
                id = decodedId;
                responseCode = decodedResponseCode;
                responseMeta = decodedResponseMeta;
                responseStatus = decodedResponseStatus;
                groups = decodedGroups;
            }
            beginStructure.endStructure(serialDescriptor);
            // The whole mask goes to the constructor, so both the base class and this class see
            // the same presence bits.
            return new ShiftGroupListDto(seen, success, message, id, responseCode, responseMeta, responseStatus, groups, (SerializationConstructorMarker) null);
        }

        public void serialize(Encoder encoder, ShiftGroupListDto shiftGroupListDto) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(shiftGroupListDto, "value");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
            ShiftGroupListDto.write$Self$domain_release(shiftGroupListDto, beginStructure, serialDescriptor);
            beginStructure.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (ShiftGroupListDto) value);
        }

        @Override
        public kotlinx.serialization.KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    /**
     * Only index 6 is filled, with a list serializer over ShiftGroupDto. This nests the group's
     * and each shift's required-element checks inside this response.
     */
    private static final kotlinx.serialization.KSerializer[] $childSerializers = {null, null, null, null, null, null, new ArrayListSerializer(ShiftGroupDto.$serializer.INSTANCE)};

    public static final void write$Self$domain_release(ShiftGroupListDto shiftGroupListDto, CompositeEncoder compositeEncoder, kotlinx.serialization.descriptors.SerialDescriptor serialDescriptor) {
        // The inherited elements are written first with the same encoder and descriptor, so the
        // output follows descriptor order.
        ApiResponse.write$Self(shiftGroupListDto, compositeEncoder, serialDescriptor);
        // The groups are written last as element 6, through the same list serializer the decoder
        // uses.
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 6, $childSerializers[6], shiftGroupListDto.groups);
    }
}
