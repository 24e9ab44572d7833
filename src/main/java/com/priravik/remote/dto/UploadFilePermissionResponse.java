/*
 * Maps an upload-permission reply onto an ApiResponse subclass with four extra nullable fields,
 * and provides a kotlinx.serialization serializer for it. The $serializer descriptor lists ten
 * optional elements. Indices 0–5 are the inherited ones, and 6–9 are Token, Note, Status and
 * FileUploadHost. deserialize reads elements into locals, records one presence bit per index, and
 * hands that mask to the seen-mask constructor, which keeps only values whose bit is set.
 * serialize calls write$Self$domain_release, which lets ApiResponse write its elements first and
 * then writes this class's four, so element index order must agree across the descriptor,
 * childSerializers, deserialize and write$Self.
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

import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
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
public final class UploadFilePermissionResponse extends ApiResponse {
    public static final Companion Companion = new Companion(null);
    /**
     * All four own fields are nullable, final and exposed only through getters; each stays null
     * when its key is absent from the input.
     */
    private final String fileUploadHost;
    private final String note;
    private final Integer status;
    private final String token;

    // Bits 6..9 of seen1 tell which of this class's own fields were present in the input.
    public UploadFilePermissionResponse(int seen1, boolean success,
            String message, Long id, ResponseCode redirect,
            ResponseMeta universalDialog, ResponseStatus error, String token, String note, Integer status,
            String fileUploadHost, SerializationConstructorMarker serializationConstructorMarker) {
        // The full mask goes to ApiResponse together with the inherited element values; the checks
        // below use only bits 0x40, 0x80, 0x100 and 0x200, one per own element index 6 to 9.
        super(seen1, success, message, id, redirect, universalDialog, error, serializationConstructorMarker);
        // Example: input carrying only Token and Status yields seen1 = 64 | 256 = 320, so token
        // and status are kept, while note and fileUploadHost become null even if non-null
        // arguments were passed.
        if ((seen1 & 0x40) == 0) {
            this.token = null;
        } else {
            this.token = token;
        }
        if ((seen1 & 0x80) == 0) {
            this.note = null;
        } else {
            this.note = note;
        }
        if ((seen1 & 0x100) == 0) {
            this.status = null;
        } else {
            this.status = status;
        }
        if ((seen1 & 0x200) == 0) {
            this.fileUploadHost = null;
        } else {
            this.fileUploadHost = fileUploadHost;
        }
    }

    /**
     * Writes the value as elements of an already open structure; the caller must call
     * beginStructure before and endStructure after, as serialize does.
     */
    public static final void write$Self$domain_release(UploadFilePermissionResponse response, CompositeEncoder output,
            SerialDescriptor serialDesc) {
        // Parent elements 0–5 go out first, so the encoded order follows the descriptor's index
        // order.
        ApiResponse.write$Self(response, output, serialDesc);
        // A null field is skipped unless the encoder asks for defaults (for instance Json with
        // encodeDefaults enabled), so encoding a decoded object drops keys that were absent or
        // null.
        if (output.shouldEncodeElementDefault(serialDesc, 6) || response.token != null) {
            output.encodeNullableSerializableElement(serialDesc, 6, StringSerializer.INSTANCE, response.token);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 7) || response.note != null) {
            output.encodeNullableSerializableElement(serialDesc, 7, StringSerializer.INSTANCE, response.note);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 8) || response.status != null) {
            output.encodeNullableSerializableElement(serialDesc, 8, IntSerializer.INSTANCE, response.status);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 9) || response.fileUploadHost != null) {
            output.encodeNullableSerializableElement(serialDesc, 9, StringSerializer.INSTANCE, response.fileUploadHost);
        }
    }

    public static final class Companion {
        /**
         * The marker parameter only distinguishes this public constructor from the private one; it
         * is ignored and the call forwards.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Returns the shared $serializer singleton; every call yields the same instance.
         */
        public final KSerializer<UploadFilePermissionResponse> serializer() {
            return $serializer.INSTANCE;
        }
    }

    /**
     * Stateless serializer; INSTANCE and descriptor are built once in the static block and shared
     * by every encode and decode.
     */
    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            $serializer serializer = new $serializer();
            INSTANCE = serializer;
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor;
            // The count 10 must equal the number of addElement calls that follow, because index
            // bits 0–9 and the 1023 mask below rely on it.
            pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.UploadFilePermissionResponse", serializer, 10);
            // The true flag marks the element optional, so a missing key leaves the default
            // instead of failing the decode; every element here is added that way.
            pluginGeneratedSerialDescriptor.addElement("s", true);
            // pushAnnotation attaches to the element added most recently, so this JsonNames
            // belongs to "s" and lets Json input also use the key Success; it must stay right
            // after addElement("s").
            final String[] successNames = {"Success"};
            pluginGeneratedSerialDescriptor.pushAnnotation(new JsonNames() {
                {
                    Intrinsics.checkNotNullParameter(successNames, "names");
                }

                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object obj) {
                    if (!(obj instanceof JsonNames)) {
                        return false;
                    }
                    JsonNames jsonNames = (JsonNames) obj;
                    // Two JsonNames annotations compare equal when their name arrays match element
                    // by element, whatever class implements them.
                    return Arrays.equals(names(), jsonNames.names());
                }

                @Override
                public final int hashCode() {
                    // Combines the array's content hash with a fixed constant, so equal name
                    // arrays give equal hashes.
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
            // Same pattern as element 0: "m" with the alternative key Message attached immediately
            // after it.
            pluginGeneratedSerialDescriptor.addElement("m", true);
            final String[] messageNames = {"Message"};
            pluginGeneratedSerialDescriptor.pushAnnotation(new JsonNames() {
                {
                    Intrinsics.checkNotNullParameter(messageNames, "names");
                }

                @Override
                public final Class annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object obj) {
                    if (!(obj instanceof JsonNames)) {
                        return false;
                    }
                    JsonNames jsonNames = (JsonNames) obj;
                    return Arrays.equals(names(), jsonNames.names());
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
            // The remaining elements take only their listed names; indices 2–5 belong to the
            // parent and 6–9 to this class.
            pluginGeneratedSerialDescriptor.addElement("ID", true);
            pluginGeneratedSerialDescriptor.addElement("Redirect", true);
            pluginGeneratedSerialDescriptor.addElement("UniversalDialog", true);
            pluginGeneratedSerialDescriptor.addElement("Error", true);
            pluginGeneratedSerialDescriptor.addElement("Token", true);
            pluginGeneratedSerialDescriptor.addElement("Note", true);
            pluginGeneratedSerialDescriptor.addElement("Status", true);
            pluginGeneratedSerialDescriptor.addElement("FileUploadHost", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            // The returned array is in index order; every entry except the boolean at index 0 is
            // wrapped as nullable, so elements 1–9 accept null.
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            KSerializer<?> messageSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
            KSerializer<?> idSerializer = BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE);
            KSerializer<?> redirectSerializer = BuiltinSerializersKt.getNullable(ResponseCode.$serializer.INSTANCE);
            KSerializer<?> universalDialogSerializer = BuiltinSerializersKt.getNullable(ResponseMeta.$serializer.INSTANCE);
            KSerializer<?> errorSerializer = BuiltinSerializersKt.getNullable(ResponseStatus.$serializer.INSTANCE);
            KSerializer<?> tokenSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
            KSerializer<?> noteSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
            KSerializer<?> statusSerializer = BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE);
            KSerializer<?> fileUploadHostSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
            return new KSerializer[]{BooleanSerializer.INSTANCE, messageSerializer, idSerializer, redirectSerializer, universalDialogSerializer, errorSerializer, tokenSerializer, noteSerializer, statusSerializer, fileUploadHostSerializer};
        }

        @Override
        public UploadFilePermissionResponse deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
            boolean success;
            String message;
            Long id;
            ResponseCode redirect;
            ResponseMeta universalDialog;
            ResponseStatus error;
            String token;
            String note;
            Integer status;
            String fileUploadHost;
            int seenFields;
            // Formats that promise every element in index order take this branch and read each
            // index once, so all ten bits are set: 1023 is 2^10 − 1.
            if (compositeDecoder.decodeSequentially()) {
                success = compositeDecoder.decodeBooleanElement(serialDescriptor, 0);
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                message = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, stringSerializer, null);
                id = (Long) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, LongSerializer.INSTANCE, null);
                redirect = (ResponseCode) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 3, ResponseCode.$serializer.INSTANCE, null);
                universalDialog = (ResponseMeta) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 4, ResponseMeta.$serializer.INSTANCE, null);
                error = (ResponseStatus) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 5, ResponseStatus.$serializer.INSTANCE, null);
                token = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 6, stringSerializer, null);
                note = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 7, stringSerializer, null);
                status = (Integer) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 8, IntSerializer.INSTANCE, null);
                fileUploadHost = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 9, stringSerializer, null);
                seenFields = 1023;
            } else {
                // Json-style input takes this loop, where keys may arrive in any order or be
                // missing; locals start at the same defaults the constructor falls back to.
                boolean reading = true;
                success = false;
                message = null;
                id = null;
                redirect = null;
                universalDialog = null;
                error = null;
                token = null;
                note = null;
                status = null;
                fileUploadHost = null;
                seenFields = 0;
                while (reading) {
                    // Returns the descriptor index of the next element, or −1
                    // (CompositeDecoder.DECODE_DONE) once the structure has no more elements.
                    int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            success = compositeDecoder.decodeBooleanElement(serialDescriptor, 0);
                            seenFields |= 1;
                            break;
                        case 1:
                            // The current value is passed as the previous value; if a key repeats,
                            // the last reading is what remains and the bit is simply set again.
                            message = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, message);
                            seenFields |= 2;
                            break;
                        case 2:
                            id = (Long) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, LongSerializer.INSTANCE, id);
                            seenFields |= 4;
                            break;
                        case 3:
                            redirect = (ResponseCode) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 3, ResponseCode.$serializer.INSTANCE, redirect);
                            seenFields |= 8;
                            break;
                        case 4:
                            universalDialog = (ResponseMeta) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 4, ResponseMeta.$serializer.INSTANCE, universalDialog);
                            seenFields |= 16;
                            break;
                        case 5:
                            error = (ResponseStatus) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 5, ResponseStatus.$serializer.INSTANCE, error);
                            seenFields |= 32;
                            break;
                        case 6:
                            token = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 6, StringSerializer.INSTANCE, token);
                            seenFields |= 64;
                            break;
                        case 7:
                            note = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 7, StringSerializer.INSTANCE, note);
                            seenFields |= 128;
                            break;
                        case 8:
                            // Status is decoded as an Integer here, unlike the String status of
                            // UploadFileResponse.
                            status = (Integer) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 8, IntSerializer.INSTANCE, status);
                            seenFields |= 256;
                            break;
                        case 9:
                            fileUploadHost = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 9, StringSerializer.INSTANCE, fileUploadHost);
                            seenFields |= 512;
                            break;
                        default:
                            // Any index outside 0–9 aborts the decode with UnknownFieldException
                            // naming that index.
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // endStructure runs after either branch and before the object is built, closing the
            // structure opened above.
            compositeDecoder.endStructure(serialDescriptor);
            // The seen mask decides which locals survive; the marker argument only selects this
            // constructor and is passed as null.
            return new UploadFilePermissionResponse(seenFields, success, message, id, redirect, universalDialog, error, token, note, status, fileUploadHost, (SerializationConstructorMarker) null);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            // The class has no type parameters, so the library's default implementation is used.
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        /**
         * A null encoder or value throws before anything is written; beginStructure, write$Self
         * and endStructure must stay in this order.
         */
        public void serialize(Encoder encoder, UploadFilePermissionResponse uploadFilePermissionResponse) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(uploadFilePermissionResponse, "value");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
            UploadFilePermissionResponse.write$Self$domain_release(uploadFilePermissionResponse, compositeEncoder, serialDescriptor);
            compositeEncoder.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Untyped entry point from KSerializer; a value of another type fails the cast with
            // ClassCastException.
            serialize(encoder, (UploadFilePermissionResponse) value);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UploadFilePermissionResponse)) {
            return false;
        }
        UploadFilePermissionResponse uploadFilePermissionResponse = (UploadFilePermissionResponse) other;
        // Compares only token, note, status and fileUploadHost, matching hashCode below;
        // Intrinsics.areEqual treats two nulls as equal.
        return Intrinsics.areEqual(this.token, uploadFilePermissionResponse.token) && Intrinsics.areEqual(this.note, uploadFilePermissionResponse.note) && Intrinsics.areEqual(this.status, uploadFilePermissionResponse.status) && Intrinsics.areEqual(this.fileUploadHost, uploadFilePermissionResponse.fileUploadHost);
    }

    public final String getFileUploadHost() {
        return this.fileUploadHost;
    }

    public final String getNote() {
        return this.note;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final String getToken() {
        return this.token;
    }

    @Override
    public int hashCode() {
        String token = this.token;
        // Uses the usual 31-multiplier chain with null hashing to 0, and int overflow wraps.
        // Example: with only fileUploadHost set, the result is just fileUploadHost.hashCode(),
        // since every earlier term is 0.
        int tokenHash = (token == null ? 0 : token.hashCode()) * 31;
        String note = this.note;
        int noteHash = (tokenHash + (note == null ? 0 : note.hashCode())) * 31;
        Integer status = this.status;
        int statusHash = (noteHash + (status == null ? 0 : status.hashCode())) * 31;
        String fileUploadHost = this.fileUploadHost;
        return statusHash + (fileUploadHost != null ? fileUploadHost.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints only the four own fields.
        return "UploadFilePermissionResponse(token=" + this.token + ", note=" + this.note + ", status=" + this.status + ", fileUploadHost=" + this.fileUploadHost + ")";
    }
}
