/*
 * Holds the six common fields of a server reply and writes them with kotlinx.serialization;
 * ResponseCode and ResponseStatus each have a $serializer singleton that reads and writes them.
 * Decoding loops over element indices, records in a bit mask which elements appeared, and hands
 * the mask to a constructor that keeps a value only when its bit is set, else the default.
 * Encoding leaves out any element equal to its default unless the encoder asks for defaults.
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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Common part of the server replies: elements 0..5 ("s"/"Success", "m"/"Message", "ID",
 * "Redirect", "UniversalDialog", "Error") of every subclass descriptor. The Gson twin is
 * StatusResponse.
 */
public class ApiResponse {
    /**
     * Defaults to false; the other five fields default to null.
     */
    private final boolean success;
    private final String message;
    private final Long id;
    private final ResponseCode redirect;
    private final ResponseMeta universalDialog;
    private final ResponseStatus error;

    /**
     * Bit i of seen is set when element i was decoded; e.g. seen = 3 (bits 0 and 1) keeps success
     * and message and nulls id, redirect, universalDialog and error whatever values are passed.
     */
    public ApiResponse(int seen, boolean success, String message, Long id, ResponseCode redirect, ResponseMeta universalDialog, ResponseStatus error, SerializationConstructorMarker serializationConstructorMarker) {
        this.success = (seen & 1) == 0 ? false : success;
        this.message = (seen & 2) == 0 ? null : message;
        this.id = (seen & 4) == 0 ? null : id;
        this.redirect = (seen & 8) == 0 ? null : redirect;
        this.universalDialog = (seen & 16) == 0 ? null : universalDialog;
        this.error = (seen & 32) == 0 ? null : error;
    }

    /**
     * Writes into an output already opened on serialDesc and neither begins nor ends the
     * structure, so the caller must open and close it; indices 0..5 must match serialDesc's
     * elements.
     */
    public static void write$Self(ApiResponse self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // success is written only when true or when defaults are requested, so a false reply omits
        // the key.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || self.success) {
            output.encodeBooleanElement(serialDesc, 0, self.success);
        }
        // Null fields are left out the same way; e.g. a reply with success true and a message, all
        // else null, writes two elements.
        if (output.shouldEncodeElementDefault(serialDesc, 1) || self.message != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, self.message);
        }
        // id is a boxed Long, so an absent value stays null and is not confused with 0.
        if (output.shouldEncodeElementDefault(serialDesc, 2) || self.id != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, LongSerializer.INSTANCE, self.id);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || self.redirect != null) {
            output.encodeNullableSerializableElement(serialDesc, 3, ResponseCode.$serializer.INSTANCE, self.redirect);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || self.universalDialog != null) {
            output.encodeNullableSerializableElement(serialDesc, 4, ResponseMeta.$serializer.INSTANCE, self.universalDialog);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 5) || self.error != null) {
            output.encodeNullableSerializableElement(serialDesc, 5, ResponseStatus.$serializer.INSTANCE, self.error);
        }
    }

    /**
     * The "Redirect" element: {"url", "forceUseInternalBrowser"}.
     */
    @Serializable
    public static final class ResponseCode {
        private final String url;
        private final int forceUseInternalBrowser;

        /**
         * Same bit scheme: bit 0 for url, bit 1 for forceUseInternalBrowser.
         */
        public ResponseCode(int seen, String url, int forceUseInternalBrowser, SerializationConstructorMarker serializationConstructorMarker) {
            this.url = (seen & 1) == 0 ? null : url;
            this.forceUseInternalBrowser = (seen & 2) == 0 ? 0 : forceUseInternalBrowser;
        }

        public static final class $serializer implements GeneratedSerializer {
            public static final $serializer INSTANCE;
            private static final PluginGeneratedSerialDescriptor descriptor;

            static {
                // INSTANCE is set before the descriptor is built because the descriptor takes the
                // serializer itself.
                $serializer serializer = new $serializer();
                INSTANCE = serializer;
                PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.ApiResponse.ResponseCode", serializer, 2);
                // true marks the key optional, so an object without it decodes to the default
                // instead of failing.
                serialDescriptor.addElement("url", true);
                serialDescriptor.addElement("forceUseInternalBrowser", true);
                descriptor = serialDescriptor;
            }

            /**
             * Private, so INSTANCE is the only serializer.
             */
            private $serializer() {
            }

            @Override
            public KSerializer[] childSerializers() {
                // One serializer per element in index order: url may be null,
                // forceUseInternalBrowser is a plain int.
                return new KSerializer[]{BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), IntSerializer.INSTANCE};
            }

            @Override
            public ResponseCode deserialize(Decoder decoder) {
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                SerialDescriptor serialDescriptor = getDescriptor();
                // beginStructure reads the start of this object, and every element is then decoded
                // from the returned input.
                CompositeDecoder input = decoder.beginStructure(serialDescriptor);
                String url = null;
                int forceUseInternalBrowser = 0;
                int seen = 0;
                while (true) {
                    // Index -1 means no elements are left; keys may come in any order, and a
                    // repeated key overwrites the earlier value.
                    int index = input.decodeElementIndex(serialDescriptor);
                    if (index == -1) {
                        break;
                    } else if (index == 0) {
                        url = (String) input.decodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, url);
                        seen |= 1;
                    } else if (index == 1) {
                        // forceUseInternalBrowser is read as an int and has no null form.
                        forceUseInternalBrowser = input.decodeIntElement(serialDescriptor, 1);
                        seen |= 2;
                    } else {
                        // Any index beyond the two elements aborts the decode.
                        throw new UnknownFieldException(index);
                    }
                }
                // Closes the object in the input before the value is built from what was read.
                input.endStructure(serialDescriptor);
                return new ResponseCode(seen, url, forceUseInternalBrowser, null);
            }

            @Override
            public SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public KSerializer[] typeParametersSerializers() {
                // No type parameters, so the library's default, an empty array, serves.
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }

            @Override
            public void serialize(Encoder encoder, Object obj) {
                Intrinsics.checkNotNullParameter(encoder, "encoder");
                ResponseCode value = (ResponseCode) obj;
                SerialDescriptor serialDescriptor = getDescriptor();
                CompositeEncoder output = encoder.beginStructure(serialDescriptor);
                // With defaults not requested, a null url and a forceUseInternalBrowser of 0 give
                // an empty object.
                if (output.shouldEncodeElementDefault(serialDescriptor, 0) || value.url != null) {
                    output.encodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, value.url);
                }
                // 0 counts as the default, so it is written only when non-zero or when defaults
                // are requested.
                if (output.shouldEncodeElementDefault(serialDescriptor, 1) || value.forceUseInternalBrowser != 0) {
                    output.encodeIntElement(serialDescriptor, 1, value.forceUseInternalBrowser);
                }
                output.endStructure(serialDescriptor);
            }
        }
    }

    /**
     * The "Error" element: {"Code"}.
     */
    @Serializable
    public static final class ResponseStatus {
        private final String code;

        /**
         * Bit 0 of seen marks "Code" as decoded; without it code stays null.
         */
        public ResponseStatus(int seen, String code, SerializationConstructorMarker serializationConstructorMarker) {
            this.code = (seen & 1) == 0 ? null : code;
        }

        public static final class $serializer implements GeneratedSerializer {
            public static final $serializer INSTANCE;
            private static final PluginGeneratedSerialDescriptor descriptor;

            static {
                $serializer serializer = new $serializer();
                INSTANCE = serializer;
                PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.ApiResponse.ResponseStatus", serializer, 1);
                // The key is matched with its capital C and is optional.
                serialDescriptor.addElement("Code", true);
                descriptor = serialDescriptor;
            }

            private $serializer() {
            }

            @Override
            public KSerializer[] childSerializers() {
                return new KSerializer[]{BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
            }

            @Override
            public ResponseStatus deserialize(Decoder decoder) {
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                SerialDescriptor serialDescriptor = getDescriptor();
                CompositeDecoder input = decoder.beginStructure(serialDescriptor);
                String code = null;
                int seen = 0;
                while (true) {
                    // Same loop as in ResponseCode's serializer, with a single element at index 0.
                    int index = input.decodeElementIndex(serialDescriptor);
                    if (index == -1) {
                        break;
                    } else if (index == 0) {
                        code = (String) input.decodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, code);
                        seen |= 1;
                    } else {
                        throw new UnknownFieldException(index);
                    }
                }
                input.endStructure(serialDescriptor);
                // A missing "Code" key gives a ResponseStatus whose code is null, not a failure.
                return new ResponseStatus(seen, code, null);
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
                ResponseStatus value = (ResponseStatus) obj;
                SerialDescriptor serialDescriptor = getDescriptor();
                CompositeEncoder output = encoder.beginStructure(serialDescriptor);
                // A null code is left out unless defaults are requested, which gives an empty
                // object.
                if (output.shouldEncodeElementDefault(serialDescriptor, 0) || value.code != null) {
                    output.encodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, value.code);
                }
                output.endStructure(serialDescriptor);
            }
        }
    }
}
