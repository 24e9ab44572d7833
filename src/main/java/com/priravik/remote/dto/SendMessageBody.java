/*
 * Holds an outgoing message request of five strings and converts it with kotlinx.serialization
 * under the keys Channel, Message, To, Latitude and Longitude. Callers build it through the
 * five-argument constructor, which requires channel and message to be non-null. The nested
 * $serializer decodes into the mask-taking constructor, which throws unless all five elements were
 * present. Encoding writes every element, nulls included, so the output always carries all five
 * keys.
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

import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class SendMessageBody {

    /**
     * Shared access point for serializer(), created through the public marker constructor.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * channel and message are null-checked by the public constructor and read with
     * decodeStringElement when decoding. to, latitude and longitude may be null.
     */
    private final String channel;
    private final String latitude;
    private final String longitude;
    private final String message;
    private final String to;

    /**
     * Used by deserialize, where seenFields has bit n set when element n appeared in the input.
     */
    public SendMessageBody(int seenFields, String channel, String message, String to, String latitude, String longitude, SerializationConstructorMarker serializationConstructorMarker) {
        // 31 is bits 0 to 4, so all five elements are required, including the three that may hold
        // null. Example: input with only Channel and Message yields 3, and 3 & 31 = 3 is not 31,
        // so a missing-field error is raised against this descriptor before any field is assigned.
        if (31 != (seenFields & 31)) {
            PluginExceptionsKt.throwMissingFieldException(seenFields, 31, $serializer.INSTANCE.getDescriptor());
        }
        this.channel = channel;
        this.message = message;
        this.to = to;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Throws at once for a null channel or message. The other three are stored as given, null
     * allowed.
     */
    public SendMessageBody(String channel, String message, String to, String latitude, String longitude) {
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(message, "message");
        this.channel = channel;
        this.message = message;
        this.to = to;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Writes all five elements in index order with no default check, because none of them is
     * optional. The three nullable strings go through encodeNullableSerializableElement, so a null
     * is written as a null value and not skipped.
     */
    public static final void write$Self$domain_release(SendMessageBody sendMessageBody, CompositeEncoder compositeEncoder, SerialDescriptor serialDescriptor) {
        compositeEncoder.encodeStringElement(serialDescriptor, 0, sendMessageBody.channel);
        compositeEncoder.encodeStringElement(serialDescriptor, 1, sendMessageBody.message);
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 2, stringSerializer, sendMessageBody.to);
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 3, stringSerializer, sendMessageBody.latitude);
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 4, stringSerializer, sendMessageBody.longitude);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SendMessageBody)) {
            return false;
        }
        SendMessageBody sendMessageBody = (SendMessageBody) obj;
        // All five fields must match. Intrinsics.areEqual treats two nulls as equal.
        return Intrinsics.areEqual(this.channel, sendMessageBody.channel) && Intrinsics.areEqual(this.message, sendMessageBody.message) && Intrinsics.areEqual(this.to, sendMessageBody.to) && Intrinsics.areEqual(this.latitude, sendMessageBody.latitude) && Intrinsics.areEqual(this.longitude, sendMessageBody.longitude);
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiplier of 31. channel and message are
        // dereferenced directly, so they must be non-null. Each null optional string contributes
        // 0. Example: with to, latitude and longitude all null, the result is (channel.hashCode()
        // * 31 + message.hashCode()) * 31 * 31 * 31, with int overflow wrapping.
        int messageHash = ((this.channel.hashCode() * 31) + this.message.hashCode()) * 31;
        String to = this.to;
        int toHash = (messageHash + (to == null ? 0 : to.hashCode())) * 31;
        String latitude = this.latitude;
        int latitudeHash = (toHash + (latitude == null ? 0 : latitude.hashCode())) * 31;
        String longitude = this.longitude;
        return latitudeHash + (longitude != null ? longitude.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Shows all five values; nulls appear as the text null.
        return "SendMessageBody(channel=" + this.channel + ", message=" + this.message + ", to=" + this.to + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Returns the single shared serializer.
         */
        public final KSerializer<SendMessageBody> serializer() {
            return $serializer.INSTANCE;
        }
    }

    /**
     * Keeps no per-call state; the descriptor and INSTANCE are fixed in the static block.
     */
    public static final class $serializer implements GeneratedSerializer<SendMessageBody> {
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // INSTANCE must exist before the descriptor is constructed because it is passed in.
            // The count 5 matches the elements below and childSerializers.
            $serializer $serializer = new $serializer();
            INSTANCE = $serializer;
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.SendMessageBody", $serializer, 5);
            // Passing false marks each element required. This is what the 31 mask check in the
            // constructor enforces on decode.
            pluginGeneratedSerialDescriptor.addElement("Channel", false);
            pluginGeneratedSerialDescriptor.addElement("Message", false);
            pluginGeneratedSerialDescriptor.addElement("To", false);
            pluginGeneratedSerialDescriptor.addElement("Latitude", false);
            pluginGeneratedSerialDescriptor.addElement("Longitude", false);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private $serializer() {
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer<?>[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            // Order follows the descriptor indices. Channel and Message use the plain string
            // serializer, so null is not accepted for them, while the last three are wrapped to
            // allow null.
            return new KSerializer[]{stringSerializer, stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
        }

        @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.DeserializationStrategy
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override // kotlinx.serialization.internal.GeneratedSerializer
        public KSerializer<?>[] typeParametersSerializers() {
            // No type parameters, so the library default is used.
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override // kotlinx.serialization.DeserializationStrategy
        public SendMessageBody deserialize(Decoder decoder) {
            String channel;
            String message;
            String longitude;
            String to;
            String latitude;
            int seenFields;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
            // A sequential decoder supplies every element in order, so the mask is set straight to
            // 31.
            if (beginStructure.decodeSequentially()) {
                String decodedChannel = beginStructure.decodeStringElement(serialDescriptor, 0);
                String decodedMessage = beginStructure.decodeStringElement(serialDescriptor, 1);
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                String decodedTo = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, stringSerializer, null);
                latitude = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, stringSerializer, null);
                longitude = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 4, stringSerializer, null);
                channel = decodedChannel;
                message = decodedMessage;
                to = decodedTo;
                seenFields = 31;
            } else {
                boolean reading = true;
                String readChannel = null;
                int readMask = 0;
                String readMessage = null;
                String readTo = null;
                String readLatitude = null;
                longitude = null;
                // The keyed loop stops on -1. A key that never appears leaves its value null and
                // its bit clear, which the constructor then rejects.
                while (reading) {
                    int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                    if (decodeElementIndex != -1) {
                        if (decodeElementIndex == 0) {
                            readChannel = beginStructure.decodeStringElement(serialDescriptor, 0);
                            // Each index n sets bit 1 << n. Example: Channel, Message and To give
                            // 1 | 2 | 4 = 7, which fails the check for 31.
                            readMask |= 1;
                        } else if (decodeElementIndex == 1) {
                            readMessage = beginStructure.decodeStringElement(serialDescriptor, 1);
                            readMask |= 2;
                        } else if (decodeElementIndex == 2) {
                            // The previous value is passed as the old value for a repeated key.
                            readTo = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, readTo);
                            readMask |= 4;
                        } else if (decodeElementIndex == 3) {
                            readLatitude = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, readLatitude);
                            readMask |= 8;
                        } else if (decodeElementIndex == 4) {
                            longitude = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, longitude);
                            readMask |= 16;
                        } else {
                            // Any index above 4 has no field and aborts decoding.
                            throw new UnknownFieldException(decodeElementIndex);
                        }
                    } else {
                        reading = false;
                    }
                }
                channel = readChannel;
                message = readMessage;
                to = readTo;
                latitude = readLatitude;
                seenFields = readMask;
            }
            beginStructure.endStructure(serialDescriptor);
            // Throws here if any of the five bits is missing.
            return new SendMessageBody(seenFields, channel, message, to, latitude, longitude, null);
        }

        @Override // kotlinx.serialization.SerializationStrategy
        public void serialize(Encoder encoder, SendMessageBody sendMessageBody) {
            // Rejects null arguments, then writes the body between beginStructure and endStructure
            // for this descriptor.
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(sendMessageBody, "value");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
            SendMessageBody.write$Self$domain_release(sendMessageBody, beginStructure, serialDescriptor);
            beginStructure.endStructure(serialDescriptor);
        }
    }
}
