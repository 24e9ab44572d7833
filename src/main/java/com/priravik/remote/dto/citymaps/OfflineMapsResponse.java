/*
 * Models the response envelope for the offline map list: the inherited ApiResponse part plus a
 * list of OfflineMap entries. Its $serializer describes seven optional elements, indexes 0 to 5
 * for the inherited values and 6 for the list. It decodes them into locals with a presence mask
 * and passes everything to the mask constructor, which forwards the inherited part to ApiResponse
 * and defaults the list to empty when it is absent. Writing first lets ApiResponse.write$Self emit
 * the inherited elements, then adds the list only when it is non-empty or defaults are requested.
 * Two JsonNames annotations give elements 0 and 1 extra JSON keys.
 */
package com.priravik.remote.dto.citymaps;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlinx.serialization.json.JsonNames;

import com.priravik.remote.dto.ApiResponse;
import com.priravik.remote.dto.ResponseMeta;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;

@Serializable
public final class OfflineMapsResponse extends ApiResponse {
    public static final Companion Companion = new Companion(null);

    /**
     * Indexed by element. Only slot 6 holds a stored serializer: a list serializer built on
     * OfflineMap's $serializer. Deserialize, childSerializers and write$Self all read slot 6 from
     * here, so the element serializer for the list is defined in one place; the other slots stay
     * null because their serializers are named directly where used.
     */
    private static final KSerializer[] $childSerializers = {null, null, null, null, null, null, new ArrayListSerializer(OfflineMap.$serializer.INSTANCE)};
    /**
     * Never null: it holds either the decoded list or an empty list when element 6 was absent.
     */
    private final List<OfflineMap> maps;

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            $serializer $serializerVar = new $serializer();
            INSTANCE = $serializerVar;
            // Seven elements, indexes 0 to 6, which give mask bits 1 through 64. Sources, at index
            // 6, carries the map list.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.citymaps.OfflineMapsResponse", $serializerVar, 7);
            pluginGeneratedSerialDescriptor.addElement("s", true);
            // pushAnnotation attaches to the element most recently added. So this annotation must
            // come right after addElement("s") and before the next addElement, or the extra key
            // would land on another element.
            String[] names = {"Success"};
            Intrinsics.checkNotNullParameter(names, "names");
            // With this annotation, a Json decoder also accepts the key Success for element 0,
            // besides its serial name.
            pluginGeneratedSerialDescriptor.pushAnnotation(new JsonNames() {
                @Override
                public Class<? extends Annotation> annotationType() {
                    return JsonNames.class;
                }

                @Override
                public boolean equals(Object obj) {
                    if (!(obj instanceof JsonNames)) {
                        return false;
                    }
                    JsonNames jsonNames = (JsonNames) obj;
                    // Two JsonNames annotations are equal when their name arrays have the same
                    // contents, whichever instances they are.
                    return Arrays.equals(names(), jsonNames.names());
                }

                @Override
                public int hashCode() {
                    // Built from the array contents, so annotations that compare equal also hash
                    // equally.
                    return Arrays.hashCode(names) ^ 0x17afccb8;
                }

                @Override
                public final String[] names() {
                    return names;
                }

                @Override
                public String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(names) + ")";
                }
            });
            pluginGeneratedSerialDescriptor.addElement("m", true);
            // Same pattern for element 1, whose extra accepted key is Message. It must likewise
            // follow addElement("m") directly.
            String[] names2 = {"Message"};
            Intrinsics.checkNotNullParameter(names2, "names");
            pluginGeneratedSerialDescriptor.pushAnnotation(new JsonNames() {
                @Override
                public Class<? extends Annotation> annotationType() {
                    return JsonNames.class;
                }

                @Override
                public boolean equals(Object obj) {
                    if (!(obj instanceof JsonNames)) {
                        return false;
                    }
                    JsonNames jsonNames = (JsonNames) obj;
                    return Arrays.equals(names(), jsonNames.names());
                }

                @Override
                public int hashCode() {
                    return Arrays.hashCode(names2) ^ 0x17afccb8;
                }

                @Override
                public final String[] names() {
                    return names2;
                }

                @Override
                public String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(names2) + ")";
                }
            });
            // The remaining elements carry no extra keys, so only their serial names match.
            pluginGeneratedSerialDescriptor.addElement("ID", true);
            pluginGeneratedSerialDescriptor.addElement("Redirect", true);
            pluginGeneratedSerialDescriptor.addElement("UniversalDialog", true);
            pluginGeneratedSerialDescriptor.addElement("Error", true);
            pluginGeneratedSerialDescriptor.addElement("Sources", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public OfflineMapsResponse deserialize(Decoder decoder) {
            ResponseMeta responseMeta;
            ResponseCode responseCode;
            ResponseStatus responseStatus;
            List list;
            int mask;
            String message;
            Long id;
            boolean success;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor2);
            KSerializer[] serializers = OfflineMapsResponse.$childSerializers;
            // When the decoder promises in-order input, all seven elements are read directly. Mask
            // 127 (binary 1111111) marks all seven as present.
            if (input.decodeSequentially()) {
                success = input.decodeBooleanElement(descriptor2, 0);
                // Elements 1 to 5 are nullable, so an explicit null in the input is a valid value
                // rather than an error.
                message = (String) input.decodeNullableSerializableElement(descriptor2, 1, StringSerializer.INSTANCE, null);
                id = (Long) input.decodeNullableSerializableElement(descriptor2, 2, LongSerializer.INSTANCE, null);
                responseCode = (ResponseCode) input.decodeNullableSerializableElement(descriptor2, 3, ResponseCode.$serializer.INSTANCE, null);
                responseMeta = (ResponseMeta) input.decodeNullableSerializableElement(descriptor2, 4, ResponseMeta.$serializer.INSTANCE, null);
                responseStatus = (ResponseStatus) input.decodeNullableSerializableElement(descriptor2, 5, ResponseStatus.$serializer.INSTANCE, null);
                list = (List) input.decodeSerializableElement(descriptor2, 6, serializers[6], null);
                mask = 127;
            } else {
                // Elements may arrive in any order or be missing. Locals left at their starting
                // values are replaced by defaults wherever their mask bit stays clear.
                boolean reading = true;
                success = false;
                message = null;
                id = null;
                responseCode = null;
                responseMeta = null;
                responseStatus = null;
                list = null;
                mask = 0;
                while (reading) {
                    // A return of -1 ends the loop, and any index above 6 aborts with
                    // UnknownFieldException. A repeated index keeps its bit set and stores the
                    // latest result.
                    int index = input.decodeElementIndex(descriptor2);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            success = input.decodeBooleanElement(descriptor2, 0);
                            mask |= 1;
                            break;
                        case 1:
                            message = (String) input.decodeNullableSerializableElement(descriptor2, 1, StringSerializer.INSTANCE, message);
                            mask |= 2;
                            break;
                        case 2:
                            id = (Long) input.decodeNullableSerializableElement(descriptor2, 2, LongSerializer.INSTANCE, id);
                            mask |= 4;
                            break;
                        case 3:
                            responseCode = (ResponseCode) input.decodeNullableSerializableElement(descriptor2, 3, ResponseCode.$serializer.INSTANCE, responseCode);
                            mask |= 8;
                            break;
                        case 4:
                            responseMeta = (ResponseMeta) input.decodeNullableSerializableElement(descriptor2, 4, ResponseMeta.$serializer.INSTANCE, responseMeta);
                            mask |= 16;
                            break;
                        case 5:
                            responseStatus = (ResponseStatus) input.decodeNullableSerializableElement(descriptor2, 5, ResponseStatus.$serializer.INSTANCE, responseStatus);
                            mask |= 32;
                            break;
                        case 6:
                            // The list is decoded with serializers[6], the list serializer over
                            // OfflineMap. The list read so far is passed along as the previous
                            // value.
                            list = (List) input.decodeSerializableElement(descriptor2, 6, serializers[6], list);
                            mask |= 64;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            input.endStructure(descriptor2);
            // Example: a body with only element 0 and element 6 gives mask 1|64 = 65. This
            // constructor keeps the list, and ApiResponse receives the same mask for the inherited
            // part.
            return new OfflineMapsResponse(mask, success, message, id, responseCode, responseMeta, responseStatus, list, null);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        public void serialize(Encoder encoder, OfflineMapsResponse value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor2);
            OfflineMapsResponse.write$Self$domain_release(value, output, descriptor2);
            output.endStructure(descriptor2);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (OfflineMapsResponse) value);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public KSerializer[] childSerializers() {
            // Elements 1 to 5 are wrapped as nullable to match the nullable decode calls above.
            // The array order follows the descriptor indexes, ending with the stored list
            // serializer.
            KSerializer[] serializers = OfflineMapsResponse.$childSerializers;
            KSerializer nullableMessage = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
            KSerializer nullableId = BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE);
            KSerializer nullableCode = BuiltinSerializersKt.getNullable(ResponseCode.$serializer.INSTANCE);
            KSerializer nullableMeta = BuiltinSerializersKt.getNullable(ResponseMeta.$serializer.INSTANCE);
            KSerializer nullableStatus = BuiltinSerializersKt.getNullable(ResponseStatus.$serializer.INSTANCE);
            KSerializer mapsSerializer = serializers[6];
            return new KSerializer[]{BooleanSerializer.INSTANCE, nullableMessage, nullableId, nullableCode, nullableMeta, nullableStatus, mapsSerializer};
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * The mask goes to ApiResponse unchanged; this constructor itself checks only bit 64, the
     * list.
     */
    public OfflineMapsResponse(int mask, boolean success, String message, Long id, ResponseCode responseCode, ResponseMeta responseMeta, ResponseStatus responseStatus, List list, SerializationConstructorMarker serializationConstructorMarker) {
        super(mask, success, message, id, responseCode, responseMeta, responseStatus, serializationConstructorMarker);
        if ((mask & 64) == 0) {
            this.maps = CollectionsKt.emptyList();
        } else {
            this.maps = list;
        }
    }

    public static final void write$Self$domain_release(OfflineMapsResponse self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // The inherited elements are written first, so output stays in index order up to element
        // 6.
        ApiResponse.write$Self(self, output, serialDesc);
        KSerializer[] serializers = $childSerializers;
        // An empty list is skipped unless the encoder asks for defaults. Reading it back leaves
        // bit 64 clear, and the constructor restores an empty list, so the round trip holds.
        if (output.shouldEncodeElementDefault(serialDesc, 6) || !Intrinsics.areEqual(self.maps, CollectionsKt.emptyList())) {
            output.encodeSerializableElement(serialDesc, 6, serializers[6], self.maps);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OfflineMapsResponse)) {
            return false;
        }
        // Equality rests only on the maps list, compared element by element through
        // OfflineMap.equals. The inherited values take no part.
        return Intrinsics.areEqual(this.maps, ((OfflineMapsResponse) other).maps);
    }

    public final List<OfflineMap> getMaps() {
        return this.maps;
    }

    @Override
    public int hashCode() {
        // Hashes only the maps list, matching equals, so equal responses always hash equally.
        return this.maps.hashCode();
    }

    @Override
    public String toString() {
        // Shows only the maps list, with each entry printed through OfflineMap.toString.
        return "OfflineMapsResponse(maps=" + this.maps + ")";
    }
}
