/*
 * Models a six-field reply and its kotlinx.serialization serializer. The $serializer descriptor
 * names the elements Success, Message, Status, SessionKey, NextByte and MaxContentLength at
 * indices 0–5, all optional. deserialize collects values and a presence bit per index, and the
 * seen-mask constructor keeps a value only when its bit is set, so absent keys become false or
 * null. serialize wraps write$Self$domain_release, which skips elements still at their default
 * unless the encoder asks for defaults. Unlike UploadFilePermissionResponse, the class has no base
 * class, so all six bits belong to it.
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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class UploadFileResponse {
    public static final Companion Companion = new Companion(null);
    /**
     * All fields are final. success is the only non-nullable one and defaults to false; the rest
     * default to null.
     */
    private final Long maxContentLength;
    private final String message;
    private final Integer nextByte;
    private final String sessionKey;
    private final boolean success;
    private final String status;

    // Each bit of seen1 tells whether the matching field was present in the input.
    public UploadFileResponse(int seen1, boolean success, String message, String status, String sessionKey,
            Integer nextByte, Long maxContentLength, SerializationConstructorMarker serializationConstructorMarker) {
        // Example: seen1 = 25 (16 + 8 + 1) keeps success, sessionKey and nextByte, and turns
        // message, status and maxContentLength into null or false defaults regardless of the
        // arguments.
        this.success = (seen1 & 1) == 0 ? false : success;
        if ((seen1 & 2) == 0) {
            this.message = null;
        } else {
            this.message = message;
        }
        if ((seen1 & 4) == 0) {
            this.status = null;
        } else {
            this.status = status;
        }
        if ((seen1 & 8) == 0) {
            this.sessionKey = null;
        } else {
            this.sessionKey = sessionKey;
        }
        if ((seen1 & 0x10) == 0) {
            this.nextByte = null;
        } else {
            this.nextByte = nextByte;
        }
        if ((seen1 & 0x20) == 0) {
            this.maxContentLength = null;
        } else {
            this.maxContentLength = maxContentLength;
        }
    }

    /**
     * Must run between beginStructure and endStructure on the same encoder, as serialize does.
     */
    public static final void write$Self$domain_release(UploadFileResponse response, CompositeEncoder output,
            SerialDescriptor serialDesc) {
        // success is written only when true or when defaults are requested, since false is its
        // default; with defaults off, a false reply has no Success key.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || response.success) {
            output.encodeBooleanElement(serialDesc, 0, response.success);
        }
        // Null fields are likewise left out unless the encoder requests defaults.
        if (output.shouldEncodeElementDefault(serialDesc, 1) || response.message != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, response.message);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || response.status != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, response.status);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || response.sessionKey != null) {
            output.encodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, response.sessionKey);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || response.nextByte != null) {
            output.encodeNullableSerializableElement(serialDesc, 4, IntSerializer.INSTANCE, response.nextByte);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 5) || response.maxContentLength != null) {
            output.encodeNullableSerializableElement(serialDesc, 5, LongSerializer.INSTANCE, response.maxContentLength);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Returns the shared $serializer singleton on every call.
         */
        public final KSerializer<UploadFileResponse> serializer() {
            return $serializer.INSTANCE;
        }
    }

    /**
     * Stateless serializer whose INSTANCE and descriptor are built once in the static block.
     */
    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            $serializer serializer = new $serializer();
            INSTANCE = serializer;
            // Six elements; the addElement order below fixes indices 0–5, which childSerializers,
            // deserialize and write$Self all rely on.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.UploadFileResponse", serializer, 6);
            // Every element is optional, so a missing key never fails the decode; no alternative
            // JsonNames keys are registered here.
            pluginGeneratedSerialDescriptor.addElement("Success", true);
            pluginGeneratedSerialDescriptor.addElement("Message", true);
            pluginGeneratedSerialDescriptor.addElement("Status", true);
            pluginGeneratedSerialDescriptor.addElement("SessionKey", true);
            pluginGeneratedSerialDescriptor.addElement("NextByte", true);
            pluginGeneratedSerialDescriptor.addElement("MaxContentLength", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            KSerializer<?> messageSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
            KSerializer<?> statusSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
            KSerializer<?> sessionKeySerializer = BuiltinSerializersKt.getNullable(stringSerializer);
            KSerializer<?> nextByteSerializer = BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE);
            KSerializer<?> maxContentLengthSerializer = BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE);
            // Index order again; element 0 is a plain boolean serializer, while elements 1–5 are
            // nullable.
            return new KSerializer[]{BooleanSerializer.INSTANCE, messageSerializer, statusSerializer, sessionKeySerializer, nextByteSerializer, maxContentLengthSerializer};
        }

        @Override
        public UploadFileResponse deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
            boolean success;
            String message;
            String status;
            String sessionKey;
            Integer nextByte;
            Long maxContentLength;
            int seenFields;
            // Sequential formats read each index exactly once, so every bit is set: 63 is 2^6 − 1.
            if (compositeDecoder.decodeSequentially()) {
                success = compositeDecoder.decodeBooleanElement(serialDescriptor, 0);
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                message = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, stringSerializer, null);
                status = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, stringSerializer, null);
                sessionKey = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 3, stringSerializer, null);
                nextByte = (Integer) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 4, IntSerializer.INSTANCE, null);
                maxContentLength = (Long) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 5, LongSerializer.INSTANCE, null);
                seenFields = 63;
            } else {
                // For keyed input in any order or partial input, locals start at the constructor's
                // defaults and each decoded key ORs in its bit.
                boolean reading = true;
                success = false;
                message = null;
                status = null;
                sessionKey = null;
                nextByte = null;
                maxContentLength = null;
                seenFields = 0;
                while (reading) {
                    int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                    switch (index) {
                        // −1 (CompositeDecoder.DECODE_DONE) ends the loop; the fields never seen
                        // keep their defaults and have no bit set.
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            success = compositeDecoder.decodeBooleanElement(serialDescriptor, 0);
                            seenFields |= 1;
                            break;
                        case 1:
                            // The current value is passed as the previous value, so a repeated key
                            // leaves the last reading and sets the same bit again.
                            message = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, message);
                            seenFields |= 2;
                            break;
                        case 2:
                            status = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, status);
                            seenFields |= 4;
                            break;
                        case 3:
                            sessionKey = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, sessionKey);
                            seenFields |= 8;
                            break;
                        case 4:
                            // NextByte is decoded as Integer and MaxContentLength as Long,
                            // matching the field types.
                            nextByte = (Integer) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 4, IntSerializer.INSTANCE, nextByte);
                            seenFields |= 16;
                            break;
                        case 5:
                            maxContentLength = (Long) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 5, LongSerializer.INSTANCE, maxContentLength);
                            seenFields |= 32;
                            break;
                        default:
                            // An index outside 0–5 aborts with UnknownFieldException naming that
                            // index.
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // Closes the structure before construction, on both branches.
            compositeDecoder.endStructure(serialDescriptor);
            // The mask decides which decoded values are kept; the trailing null only selects the
            // seen-mask constructor.
            return new UploadFileResponse(seenFields, success, message, status, sessionKey, nextByte, maxContentLength, (SerializationConstructorMarker) null);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        public void serialize(Encoder encoder, UploadFileResponse uploadFileResponse) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            // Null arguments throw before the structure is opened, so nothing partial is written.
            Intrinsics.checkNotNullParameter(uploadFileResponse, "value");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
            UploadFileResponse.write$Self$domain_release(uploadFileResponse, compositeEncoder, serialDescriptor);
            compositeEncoder.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Untyped entry point from KSerializer; any other type fails the cast with
            // ClassCastException.
            serialize(encoder, (UploadFileResponse) value);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UploadFileResponse)) {
            return false;
        }
        UploadFileResponse uploadFileResponse = (UploadFileResponse) other;
        // Compares all six fields: success with ==, and the others with areEqual, where two nulls
        // match.
        return this.success == uploadFileResponse.success && Intrinsics.areEqual(this.message, uploadFileResponse.message) && Intrinsics.areEqual(this.status, uploadFileResponse.status) && Intrinsics.areEqual(this.sessionKey, uploadFileResponse.sessionKey) && Intrinsics.areEqual(this.nextByte, uploadFileResponse.nextByte) && Intrinsics.areEqual(this.maxContentLength, uploadFileResponse.maxContentLength);
    }

    public final Long getMaxContentLength() {
        return this.maxContentLength;
    }

    public final Integer getNextByte() {
        return this.nextByte;
    }

    public final String getSessionKey() {
        return this.sessionKey;
    }

    public final boolean getSuccess() {
        return this.success;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false; each later term is added and
        // then multiplied by 31, wrapping on int overflow. Two replies differing only in success
        // differ by 6·31^5 = 171774906.
        int successHash = Boolean.hashCode(this.success) * 31;
        String message = this.message;
        int messageHash = (successHash + (message == null ? 0 : message.hashCode())) * 31;
        String status = this.status;
        int statusHash = (messageHash + (status == null ? 0 : status.hashCode())) * 31;
        String sessionKey = this.sessionKey;
        int sessionKeyHash = (statusHash + (sessionKey == null ? 0 : sessionKey.hashCode())) * 31;
        Integer nextByte = this.nextByte;
        int nextByteHash = (sessionKeyHash + (nextByte == null ? 0 : nextByte.hashCode())) * 31;
        Long maxContentLength = this.maxContentLength;
        return nextByteHash + (maxContentLength != null ? maxContentLength.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints all six fields in the constructor's parameter order.
        return "UploadFileResponse(success=" + this.success + ", message=" + this.message + ", status=" + this.status + ", sessionKey=" + this.sessionKey + ", nextByte=" + this.nextByte + ", maxContentLength=" + this.maxContentLength + ")";
    }
}
