/*
 * Carries a server reply to a menu selection: the fields inherited from ApiResponse plus an
 * optional SimpleListItem, converted with kotlinx.serialization. The nested $serializer describes
 * seven elements. Indices 0 to 5 are the inherited ones and index 6 is stored under the key
 * NewItemState. Decoding records which elements appeared in a bit mask and passes it to the
 * mask-taking constructor, which keeps newItem only when bit 64 is set. Encoding goes through
 * write$Self$domain_release, where ApiResponse writes its part before the item is added.
 * SimpleListItem's own serializer, fetched through its Companion, handles the nested object.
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
public final class SelectMenuItemResponse extends ApiResponse {

    /**
     * Holds serializer(). It is created through the public marker constructor because the plain
     * constructor is private.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * The single field this subclass adds, serialized at index 6 under NewItemState. It is null
     * when that element was missing or explicitly null.
     */
    private final SimpleListItem newItem;

    /**
     * Used by deserialize. Bit n of seenFields tells whether element n was present. Example: keys
     * Success and NewItemState give 1 | 64 = 65, so the item is kept. Without NewItemState, bit 64
     * is clear and newItem is null even if a value was passed. The marker parameter only
     * distinguishes this constructor and arrives as null.
     */
    public SelectMenuItemResponse(int seenFields, boolean success, String message, Long id, ResponseCode responseCode, ResponseMeta responseMeta, ResponseStatus responseStatus, SimpleListItem simpleListItem, SerializationConstructorMarker serializationConstructorMarker) {
        // ApiResponse receives the same mask with the inherited values. This class looks only at
        // bit 6.
        super(seenFields, success, message, id, responseCode, responseMeta, responseStatus, serializationConstructorMarker);
        // 64 equals 1 << 6, the presence bit of NewItemState.
        if ((seenFields & 64) == 0) {
            this.newItem = null;
        } else {
            this.newItem = simpleListItem;
        }
    }

    /**
     * Runs inside a structure that serialize has already begun for this descriptor. The inherited
     * elements are written first so that index 6 comes after them.
     */
    public static final void write$Self$domain_release(SelectMenuItemResponse selectMenuItemResponse, CompositeEncoder compositeEncoder, SerialDescriptor serialDescriptor) {
        ApiResponse.write$Self(selectMenuItemResponse, compositeEncoder, serialDescriptor);
        // A null newItem is treated as the default and omitted unless the encoder requests
        // defaults. A non-null item is always written.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 6) || selectMenuItemResponse.newItem != null) {
            // The nested object is encoded by SimpleListItem's serializer, obtained at each call.
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 6, SimpleListItem.Companion.serializer(), selectMenuItemResponse.newItem);
        }
    }

    /**
     * Only newItem takes part in the comparison, which keeps equals consistent with hashCode. Two
     * instances with no item are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SelectMenuItemResponse)) {
            return false;
        }
        return Intrinsics.areEqual(this.newItem, ((SelectMenuItemResponse) obj).newItem);
    }

    public final SimpleListItem getNewItem() {
        return this.newItem;
    }

    @Override
    public int hashCode() {
        // Reads the field once. A missing item hashes to 0.
        SimpleListItem simpleListItem = this.newItem;
        if (simpleListItem == null) {
            return 0;
        }
        return simpleListItem.hashCode();
    }

    @Override
    public String toString() {
        // The text form shows only newItem, which is rendered by SimpleListItem's own toString.
        return "SelectMenuItemResponse(newItem=" + this.newItem + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Always returns the same $serializer instance.
         */
        public final KSerializer<SelectMenuItemResponse> serializer() {
            return $serializer.INSTANCE;
        }
    }

    /**
     * Stateless; INSTANCE and the descriptor are created once in the static block and shared by
     * every call.
     */
    public static final class $serializer implements GeneratedSerializer<SelectMenuItemResponse> {
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // INSTANCE is assigned first because the descriptor constructor needs the serializer
            // reference. The count 7 must equal the number of addElement calls and the length of
            // childSerializers.
            $serializer $serializer = new $serializer();
            INSTANCE = $serializer;
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.SelectMenuItemResponse", $serializer, 7);
            // Every element here is declared optional with true, so input missing any key still
            // decodes, and the missing values stay null or false.
            pluginGeneratedSerialDescriptor.addElement("s", true);
            final String[] successNames = {"Success"};
            // Attaches to element 0 because pushAnnotation applies to the most recently added
            // element, so it must follow addElement("s") directly. A JSON decoder that reads
            // alternative names will also take Success for this element. Equality of this
            // hand-written annotation follows the names array.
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
            // Element 1 gets the alternative key Message in the same way.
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
            // Call order fixes the indices 2 to 6 used everywhere below. Moving a line would route
            // data to the wrong field.
            pluginGeneratedSerialDescriptor.addElement("ID", true);
            pluginGeneratedSerialDescriptor.addElement("Redirect", true);
            pluginGeneratedSerialDescriptor.addElement("UniversalDialog", true);
            pluginGeneratedSerialDescriptor.addElement("Error", true);
            // The key for index 6 is NewItemState, not the field name newItem.
            pluginGeneratedSerialDescriptor.addElement("NewItemState", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private $serializer() {
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer<?>[] childSerializers() {
            // Order must follow the descriptor indices. Index 0 is a non-null boolean, and the
            // other six accept null, the last through SimpleListItem's serializer.
            return new KSerializer[]{BooleanSerializer.INSTANCE, BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE), BuiltinSerializersKt.getNullable(ResponseCode.$serializer.INSTANCE), BuiltinSerializersKt.getNullable(ResponseMeta.$serializer.INSTANCE), BuiltinSerializersKt.getNullable(ResponseStatus.$serializer.INSTANCE), BuiltinSerializersKt.getNullable(SimpleListItem.Companion.serializer())};
        }

        @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.DeserializationStrategy
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer<?>[] typeParametersSerializers() {
            // No type parameters, so the library default applies.
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override // kotlinx.serialization.DeserializationStrategy
        public SelectMenuItemResponse deserialize(Decoder decoder) {
            String message;
            ResponseCode responseCode;
            boolean success;
            int seenFields;
            ResponseMeta responseMeta;
            ResponseStatus responseStatus;
            Long id;
            SimpleListItem simpleListItem;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
            // For sequential decoders every element is present and in order, so each is read once
            // and the mask is 127, bits 0 to 6.
            if (beginStructure.decodeSequentially()) {
                boolean decodeBooleanElement = beginStructure.decodeBooleanElement(serialDescriptor, 0);
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                String decodedMessage = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, stringSerializer, null);
                Long decodedId = (Long) beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, LongSerializer.INSTANCE, null);
                ResponseCode decodedResponseCode = (ResponseCode) beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, ResponseCode.$serializer.INSTANCE, null);
                ResponseMeta decodedResponseMeta = (ResponseMeta) beginStructure.decodeNullableSerializableElement(serialDescriptor, 4, ResponseMeta.$serializer.INSTANCE, null);
                ResponseStatus decodedResponseStatus = (ResponseStatus) beginStructure.decodeNullableSerializableElement(serialDescriptor, 5, ResponseStatus.$serializer.INSTANCE, null);
                // The nested item is decoded by SimpleListItem's serializer and may be null.
                simpleListItem = (SimpleListItem) beginStructure.decodeNullableSerializableElement(serialDescriptor, 6, SimpleListItem.Companion.serializer(), null);
                responseMeta = decodedResponseMeta;
                responseStatus = decodedResponseStatus;
                responseCode = decodedResponseCode;
                message = decodedMessage;
                seenFields = 127;
                success = decodeBooleanElement;
                id = decodedId;
            } else {
                boolean readSuccess = false;
                Long readId = null;
                SimpleListItem readItem = null;
                ResponseStatus readResponseStatus = null;
                ResponseMeta readResponseMeta = null;
                ResponseCode readResponseCode = null;
                String readMessage = null;
                int readMask = 0;
                boolean reading = true;
                // The keyed loop runs until decodeElementIndex returns -1. Keys may arrive in any
                // order, and absent ones leave their bit clear.
                while (reading) {
                    int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                    switch (decodeElementIndex) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            readSuccess = beginStructure.decodeBooleanElement(serialDescriptor, 0);
                            // Index n sets bit 1 << n. Example: Success followed by NewItemState
                            // ends with readMask 65.
                            readMask |= 1;
                            break;
                        case 1:
                            readMessage = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, readMessage);
                            readMask |= 2;
                            break;
                        case 2:
                            // The current value is handed over as the old value, so a repeated key
                            // can be merged or overwritten by the decoder.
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
                            readItem = (SimpleListItem) beginStructure.decodeNullableSerializableElement(serialDescriptor, 6, SimpleListItem.Companion.serializer(), readItem);
                            readMask |= 64;
                            break;
                        default:
                            // Indices beyond 6 have no matching field and stop decoding with an
                            // exception.
                            throw new UnknownFieldException(decodeElementIndex);
                    }
                }
                message = readMessage;
                success = readSuccess;
                seenFields = readMask;
                responseMeta = readResponseMeta;
                responseStatus = readResponseStatus;
                id = readId;
                simpleListItem = readItem;
                responseCode = readResponseCode;
            }
            // Closing the structure before construction means an error at the end prevents the
            // object from being built.
            beginStructure.endStructure(serialDescriptor);
            return new SelectMenuItemResponse(seenFields, success, message, id, responseCode, responseMeta, responseStatus, simpleListItem, null);
        }

        @Override // kotlinx.serialization.SerializationStrategy
        public void serialize(Encoder encoder, SelectMenuItemResponse selectMenuItemResponse) {
            // Null encoder or value is rejected before the structure is opened. The body is then
            // delegated to write$Self$domain_release.
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(selectMenuItemResponse, "value");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
            SelectMenuItemResponse.write$Self$domain_release(selectMenuItemResponse, beginStructure, serialDescriptor);
            beginStructure.endStructure(serialDescriptor);
        }
    }
}
