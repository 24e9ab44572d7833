/*
 * Holds four optional strings and reads and writes them with kotlinx.serialization through the
 * nested $serializer. Reading collects each element into an array by its descriptor index and
 * records in a bitmask which indexes arrived. The constructor keeps a value only when its bit is
 * set, so an absent key becomes null. Writing emits a field when it is non-null, or when the
 * encoder asks for defaults. The JSON keys are all lowercase: messageid, message, orderid,
 * messagetype.
 */
package com.priravik.remote.dto;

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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlin.jvm.internal.Intrinsics;

/**
 * The "UniversalDialog" element of ApiResponse: a push-like message with the keys of the Gson
 * twin com.priravik.driver.push.PushMessage.
 */
@Serializable
public final class ResponseMeta {
    private final String messageId;
    private final String message;
    private final String orderId;
    private final String messageType;

    /**
     * Bit i of seen (1, 2, 4, 8) marks element i as read. For example, seen 5 keeps messageId and
     * orderId and leaves message and messageType null.
     */
    public ResponseMeta(int seen, String messageId, String message, String orderId, String messageType, SerializationConstructorMarker serializationConstructorMarker) {
        this.messageId = (seen & 1) == 0 ? null : messageId;
        this.message = (seen & 2) == 0 ? null : message;
        this.orderId = (seen & 4) == 0 ? null : orderId;
        this.messageType = (seen & 8) == 0 ? null : messageType;
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            $serializer serializer = new $serializer();
            INSTANCE = serializer;
            // The order of the addElement calls fixes indexes 0 to 3, which the values arrays in
            // deserialize and serialize follow. Passing true marks each element optional, so a
            // missing key is not an error.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.ResponseMeta", serializer, 4);
            serialDescriptor.addElement("messageid", true);
            serialDescriptor.addElement("message", true);
            serialDescriptor.addElement("orderid", true);
            serialDescriptor.addElement("messagetype", true);
            descriptor = serialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public KSerializer[] childSerializers() {
            // One nullable string serializer serves all four positions.
            KSerializer nullableString = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
            return new KSerializer[]{nullableString, nullableString, nullableString, nullableString};
        }

        @Override
        public ResponseMeta deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            // Index i of the descriptor is values[i]; all four elements are nullable strings.
            String[] values = new String[4];
            int seen = 0;
            while (true) {
                // An index of -1 ends the object. Any other index outside 0..3 is rejected with
                // UnknownFieldException.
                int index = input.decodeElementIndex(serialDescriptor);
                if (index == -1) {
                    break;
                }
                if (index < 0 || index > 3) {
                    throw new UnknownFieldException(index);
                }
                // A repeated key overwrites the earlier value, and its bit simply stays set.
                values[index] = (String) input.decodeNullableSerializableElement(serialDescriptor, index, StringSerializer.INSTANCE, values[index]);
                seen |= 1 << index;
            }
            input.endStructure(serialDescriptor);
            return new ResponseMeta(seen, values[0], values[1], values[2], values[3], null);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public void serialize(Encoder encoder, Object obj) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            ResponseMeta value = (ResponseMeta) obj;
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(serialDescriptor);
            // This order must match the descriptor's indexes.
            String[] values = {value.messageId, value.message, value.orderId, value.messageType};
            for (int i = 0; i < values.length; i++) {
                // A null field is written only when the encoder wants defaults. Otherwise its key
                // is left out.
                if (output.shouldEncodeElementDefault(serialDescriptor, i) || values[i] != null) {
                    output.encodeNullableSerializableElement(serialDescriptor, i, StringSerializer.INSTANCE, values[i]);
                }
            }
            output.endStructure(serialDescriptor);
        }
    }
}
