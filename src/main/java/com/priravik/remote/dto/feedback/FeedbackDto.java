/*
 * Maps a feedback-thread API response to and from a serialized form with kotlinx.serialization and
 * exposes it as domain objects. FeedbackDto extends ApiResponse: the first six descriptor elements
 * (indices 0–5) are decoded here and passed to the super constructor, and the class adds a
 * required message list, an optional footer, optional capability flags and an integer closed flag.
 * Message, Order, Footer and Capabilities are nested records built the same way. Each $serializer
 * reads elements in whatever order the decoder reports them, records which ones arrived in an int
 * bit mask, and passes that mask to a constructor that puts defaults in place of absent elements;
 * writing goes through static write$Self$domain_release methods that skip elements still at their
 * default unless the encoder asks for defaults. Callers read the result through getMessages,
 * getInformation, isClosed and getCapabilities, which turn raw ints and nullable strings into
 * domain values.
 */
package com.priravik.remote.dto.feedback;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

import feedback.Feedback;
import feedback.FeedbackMessage;
import feedback.FeedbackOrder;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlinx.serialization.json.JsonNames;

import com.priravik.remote.dto.ApiResponse;
import com.priravik.remote.dto.ResponseMeta;

import kotlin.collections.CollectionsKt;

import com.priravik.remote.dto.order.Address;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import feedback.Rating;

/**
 * The only constructor takes the decoded-element mask and a SerializationConstructorMarker, so
 * instances are built by the serializer. The underscore fields hold raw wire values; the public
 * accessors further down convert them on each call.
 */
@Serializable
public final class FeedbackDto extends ApiResponse {
    public static final Companion Companion;
    private final Capabilities capabilities;
    private final Footer footer;
    /**
     * Raw wire messages, set from the required Messages element; getMessages converts them into
     * domain messages on every call.
     */
    private final List<Message> _messages;
    /**
     * Wire int for the closed state; isClosed() treats only exactly 1 as closed, so 0, 2 or a
     * negative value all read as open.
     */
    private final int _isClosed;
    /**
     * Indexed by descriptor element. Only index 6 (Messages) needs a stored serializer, an
     * ArrayListSerializer of Message; deserialize, childSerializers and write$Self$domain_release
     * all read this same slot, so decoding and encoding of the list always agree. Null slots are
     * elements whose serializers are referenced directly at each call.
     */
    private static final KSerializer[] $childSerializers = {null, null, null, null, null, null, new ArrayListSerializer(Message.$serializer.INSTANCE), null, null, null};

    /**
     * Singleton KSerializer for FeedbackDto, returned by Companion.serializer(). It owns the
     * descriptor whose element order every index-based call in this class relies on.
     */
    public static final class $serializer implements GeneratedSerializer<FeedbackDto> {
        public static final $serializer INSTANCE;
        private static final SerialDescriptor descriptor;

        static {
            $serializer $serializer = new $serializer();
            INSTANCE = $serializer;
            // Ten elements are declared. Their positions are the indices used by deserialize, the
            // bits of the seen mask (bit i is 1 << i) and the indices in
            // write$Self$domain_release, so adding or reordering an element has to change all
            // three together.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.feedback.FeedbackDto", $serializer, 10);
            // The second argument marks the element as optional. Elements 0–5, starting with the
            // short wire names "s" and "m", are the values handed on to the ApiResponse
            // constructor.
            pluginGeneratedSerialDescriptor.addElement("s", true);
            // pushAnnotation attaches to the element added just before it, so it must directly
            // follow that addElement call; the JsonNames annotation lets JSON input use "Success"
            // as an alternative key for element 0.
            pluginGeneratedSerialDescriptor.pushAnnotation(new JsonNamesImpl(new String[]{"Success"}));
            pluginGeneratedSerialDescriptor.addElement("m", true);
            // Same pairing for element 1: JSON input may carry it under "m" or under "Message".
            pluginGeneratedSerialDescriptor.pushAnnotation(new JsonNamesImpl(new String[]{"Message"}));
            pluginGeneratedSerialDescriptor.addElement("ID", true);
            pluginGeneratedSerialDescriptor.addElement("Redirect", true);
            pluginGeneratedSerialDescriptor.addElement("UniversalDialog", true);
            pluginGeneratedSerialDescriptor.addElement("Error", true);
            // Messages is the only element of FeedbackDto added as non-optional; the FeedbackDto
            // constructor throws a missing-field exception when the input lacks it.
            pluginGeneratedSerialDescriptor.addElement("Messages", false);
            pluginGeneratedSerialDescriptor.addElement("Footer", true);
            pluginGeneratedSerialDescriptor.addElement("Capabilities", true);
            pluginGeneratedSerialDescriptor.addElement("IsClosed", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        /** Runtime instance of {@code @JsonNames} attached to a descriptor element (alternative JSON keys). */
        private static final class JsonNamesImpl implements JsonNames {
            private final String[] names;

            /**
             * Keeps the passed array itself without copying, so names() hands out that same array.
             */
            JsonNamesImpl(String[] names) {
                this.names = names;
            }

            @Override
            public Class<? extends Annotation> annotationType() {
                return JsonNames.class;
            }

            @Override
            public boolean equals(Object obj) {
                if (!(obj instanceof JsonNames)) {
                    return false;
                }
                return Arrays.equals(names(), ((JsonNames) obj).names());
            }

            @Override
            public int hashCode() {
                return Arrays.hashCode(this.names) ^ 0x17afccb8;
            }

            @Override
            public String[] names() {
                return this.names;
            }

            @Override
            public String toString() {
                // Produces the same textual shape as the annotation's own string form, listing the
                // names array contents.
                return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(this.names) + ")";
            }
        }

        @Override
        public FeedbackDto deserialize(Decoder decoder) {
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
            KSerializer[] serializers = FeedbackDto.$childSerializers;
            boolean success;
            String message;
            Long id;
            ApiResponse.ResponseCode responseCode;
            ResponseMeta responseMeta;
            ApiResponse.ResponseStatus responseStatus;
            List messages;
            Footer footer;
            Capabilities capabilities;
            int isClosed;
            int seen;
            // decodeSequentially returns true only for decoders that guarantee every element in
            // descriptor order; then all ten are read directly and seen is 1023, i.e. bits 0–9 all
            // set.
            if (compositeDecoder.decodeSequentially()) {
                success = compositeDecoder.decodeBooleanElement(serialDescriptor, 0);
                // The last argument is the previous value used for merging; on this path there is
                // none yet, so null is passed.
                message = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, null);
                id = (Long) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, LongSerializer.INSTANCE, null);
                responseCode = (ApiResponse.ResponseCode) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 3, ApiResponse.ResponseCode.$serializer.INSTANCE, null);
                responseMeta = (ResponseMeta) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 4, ResponseMeta.$serializer.INSTANCE, null);
                responseStatus = (ApiResponse.ResponseStatus) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 5, ApiResponse.ResponseStatus.$serializer.INSTANCE, null);
                // Messages is the only object element decoded as non-nullable, through the shared
                // list serializer in slot 6.
                messages = (List) compositeDecoder.decodeSerializableElement(serialDescriptor, 6, serializers[6], null);
                footer = (Footer) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 7, Footer.$serializer.INSTANCE, null);
                capabilities = (Capabilities) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 8, Capabilities.$serializer.INSTANCE, null);
                isClosed = compositeDecoder.decodeIntElement(serialDescriptor, 9);
                seen = 1023;
            } else {
                // Index-driven path: the decoder reports which element comes next, in any order.
                // The locals start at placeholders that the constructor ignores whenever their bit
                // stays clear.
                boolean reading = true;
                success = false;
                seen = 0;
                capabilities = null;
                messages = null;
                responseMeta = null;
                responseStatus = null;
                responseCode = null;
                footer = null;
                id = null;
                message = null;
                isClosed = 0;
                while (reading) {
                    // -1 is CompositeDecoder.DECODE_DONE and ends the loop; an index outside 0–9
                    // reaches the default branch and throws UnknownFieldException.
                    int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            success = compositeDecoder.decodeBooleanElement(serialDescriptor, 0);
                            seen |= 1;
                            break;
                        case 1:
                            // The current value is passed back as the old value, so a repeated key
                            // is decoded with the earlier result available; the bit is set again
                            // either way.
                            message = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, message);
                            seen |= 2;
                            break;
                        case 2:
                            id = (Long) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, LongSerializer.INSTANCE, id);
                            seen |= 4;
                            break;
                        case 3:
                            responseCode = (ApiResponse.ResponseCode) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 3, ApiResponse.ResponseCode.$serializer.INSTANCE, responseCode);
                            seen |= 8;
                            break;
                        case 4:
                            responseMeta = (ResponseMeta) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 4, ResponseMeta.$serializer.INSTANCE, responseMeta);
                            seen |= 16;
                            break;
                        case 5:
                            responseStatus = (ApiResponse.ResponseStatus) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 5, ApiResponse.ResponseStatus.$serializer.INSTANCE, responseStatus);
                            seen |= 32;
                            break;
                        case 6:
                            // The previous list is passed as the old value, so a second Messages
                            // entry is decoded with the first one available to the list
                            // serializer.
                            messages = (List) compositeDecoder.decodeSerializableElement(serialDescriptor, 6, serializers[6], messages);
                            seen |= 64;
                            break;
                        case 7:
                            footer = (Footer) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 7, Footer.$serializer.INSTANCE, footer);
                            seen |= 128;
                            break;
                        case 8:
                            capabilities = (Capabilities) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 8, Capabilities.$serializer.INSTANCE, capabilities);
                            seen |= 256;
                            break;
                        case 9:
                            // Example: input holding only Messages and IsClosed yields seen = 64 |
                            // 512 = 576; the constructor keeps both and sets footer and
                            // capabilities to null.
                            isClosed = compositeDecoder.decodeIntElement(serialDescriptor, 9);
                            seen |= 512;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // endStructure must come after the last element is read, so the decoder can close the
            // object before the instance is built.
            compositeDecoder.endStructure(serialDescriptor);
            // The trailing null fills the SerializationConstructorMarker parameter that
            // distinguishes this constructor.
            return new FeedbackDto(seen, success, message, id, responseCode, responseMeta, responseStatus, messages, footer, capabilities, isClosed, null);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public void serialize(Encoder encoder, FeedbackDto feedbackDto) {
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
            FeedbackDto.write$Self$domain_release(feedbackDto, compositeEncoder, serialDescriptor);
            compositeEncoder.endStructure(serialDescriptor);
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        private $serializer() {
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            KSerializer[] serializers = FeedbackDto.$childSerializers;
            return new KSerializer[]{BooleanSerializer.INSTANCE, BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE), BuiltinSerializersKt.getNullable(ApiResponse.ResponseCode.$serializer.INSTANCE), BuiltinSerializersKt.getNullable(ResponseMeta.$serializer.INSTANCE), BuiltinSerializersKt.getNullable(ApiResponse.ResponseStatus.$serializer.INSTANCE), serializers[6], BuiltinSerializersKt.getNullable(Footer.$serializer.INSTANCE), BuiltinSerializersKt.getNullable(Capabilities.$serializer.INSTANCE), IntSerializer.INSTANCE};
        }
    }

    /**
     * Two permission flags carried as ints. A flag that is absent becomes 0, which its getter
     * reads as false.
     */
    @Serializable
    public static final class Capabilities {
        public static final Companion Companion = new Companion(null);
        private final int _canPostRatingComment;
        private final int _canRating;

        public static final class $serializer implements GeneratedSerializer<Capabilities> {
            public static final $serializer INSTANCE;
            private static final SerialDescriptor descriptor;

            static {
                $serializer $serializer = new $serializer();
                INSTANCE = $serializer;
                // Two optional int elements, CanPostRatingComment at index 0 and CanRating at
                // index 1, matching bits 1 and 2 of seen.
                PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.feedback.FeedbackDto.Capabilities", $serializer, 2);
                pluginGeneratedSerialDescriptor.addElement("CanPostRatingComment", true);
                pluginGeneratedSerialDescriptor.addElement("CanRating", true);
                descriptor = pluginGeneratedSerialDescriptor;
            }

            @Override
            public Capabilities deserialize(Decoder decoder) {
                int canPostRatingComment;
                int seen;
                int canRating;
                SerialDescriptor serialDescriptor = getDescriptor();
                CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
                if (compositeDecoder.decodeSequentially()) {
                    canPostRatingComment = compositeDecoder.decodeIntElement(serialDescriptor, 0);
                    canRating = compositeDecoder.decodeIntElement(serialDescriptor, 1);
                    seen = 3;
                } else {
                    boolean reading = true;
                    seen = 0;
                    canPostRatingComment = 0;
                    canRating = 0;
                    while (reading) {
                        int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                        // -1 ends the loop; indices other than 0 and 1 throw
                        // UnknownFieldException.
                        if (index == -1) {
                            reading = false;
                        } else if (index == 0) {
                            canPostRatingComment = compositeDecoder.decodeIntElement(serialDescriptor, 0);
                            seen |= 1;
                        } else if (index == 1) {
                            canRating = compositeDecoder.decodeIntElement(serialDescriptor, 1);
                            seen |= 2;
                        } else {
                            throw new UnknownFieldException(index);
                        }
                    }
                }
                compositeDecoder.endStructure(serialDescriptor);
                return new Capabilities(seen, canPostRatingComment, canRating, null);
            }

            @Override
            public SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public void serialize(Encoder encoder, Capabilities capabilities) {
                SerialDescriptor serialDescriptor = getDescriptor();
                CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
                Capabilities.write$Self$domain_release(capabilities, compositeEncoder, serialDescriptor);
                compositeEncoder.endStructure(serialDescriptor);
            }

            @Override
            public KSerializer<?>[] typeParametersSerializers() {
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }

            private $serializer() {
            }

            /**
             * Both elements are plain ints and never null, so no getNullable wrapper is used.
             */
            @Override
            public KSerializer<?>[] childSerializers() {
                IntSerializer intSerializer = IntSerializer.INSTANCE;
                return new KSerializer[]{intSerializer, intSerializer};
            }
        }

        public static final class Companion {
            private Companion() {
            }

            /**
             * Public constructor with a marker argument that only delegates to the private one;
             * the static Companion field uses it with null.
             */
            public Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            public final KSerializer<Capabilities> serializer() {
                return $serializer.INSTANCE;
            }
        }

        /**
         * Bit 0 guards CanPostRatingComment and bit 1 guards CanRating. Example: seen = 2 with
         * canRating 1 gives _canPostRatingComment 0 and _canRating 1, whatever value was passed
         * for the first flag.
         */
        public Capabilities(int seen, int canPostRatingComment, int canRating, SerializationConstructorMarker serializationConstructorMarker) {
            this._canPostRatingComment = (seen & 1) == 0 ? 0 : canPostRatingComment;
            if ((seen & 2) == 0) {
                this._canRating = 0;
            } else {
                this._canRating = canRating;
            }
        }

        /**
         * Each flag is written only when nonzero or when the encoder asks for defaults; a 0 left
         * out this way comes back as 0 through the constructor default.
         */
        public static final void write$Self$domain_release(Capabilities capabilities, CompositeEncoder compositeEncoder, SerialDescriptor serialDescriptor) {
            if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 0) || capabilities._canPostRatingComment != 0) {
                compositeEncoder.encodeIntElement(serialDescriptor, 0, capabilities._canPostRatingComment);
            }
            if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 1) || capabilities._canRating != 0) {
                compositeEncoder.encodeIntElement(serialDescriptor, 1, capabilities._canRating);
            }
        }

        /**
         * Compares the raw ints, so flags of 0 and 2 differ here even though both getters return
         * false for them.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Capabilities)) {
                return false;
            }
            Capabilities capabilities = (Capabilities) obj;
            return this._canPostRatingComment == capabilities._canPostRatingComment && this._canRating == capabilities._canRating;
        }

        /**
         * True only for exactly 1; 0, 2 or a negative value all give false.
         */
        public final boolean getCanPostRatingComment() {
            return this._canPostRatingComment == 1;
        }

        public final boolean getCanRating() {
            return this._canRating == 1;
        }

        public int hashCode() {
            // Combines the two raw ints with multiplier 31, consistent with equals.
            return (Integer.hashCode(this._canPostRatingComment) * 31) + Integer.hashCode(this._canRating);
        }

        public String toString() {
            return "Capabilities(_canPostRatingComment=" + this._canPostRatingComment + ", _canRating=" + this._canRating + ")";
        }
    }

    /**
     * Companion.serializer() is how callers obtain FeedbackDto.$serializer.INSTANCE; the Companion
     * field itself is assigned in the static block near the end of the class.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final KSerializer<FeedbackDto> serializer() {
            return $serializer.INSTANCE;
        }
    }

    /**
     * Optional title and text, each of which may be absent or null; getInformation puts empty
     * strings in place of either missing value.
     */
    @Serializable
    public static final class Footer {
        public static final Companion Companion = new Companion(null);
        private final String text;
        private final String title;

        public static final class $serializer implements GeneratedSerializer<Footer> {
            public static final $serializer INSTANCE;
            private static final SerialDescriptor descriptor;

            static {
                $serializer $serializer = new $serializer();
                INSTANCE = $serializer;
                PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.feedback.FeedbackDto.Footer", $serializer, 2);
                // Index 0 is Title and index 1 is Text, which is the order the seen bits and
                // write$Self$domain_release use, not the order the fields are declared in.
                pluginGeneratedSerialDescriptor.addElement("Title", true);
                pluginGeneratedSerialDescriptor.addElement("Text", true);
                descriptor = pluginGeneratedSerialDescriptor;
            }

            @Override
            public Footer deserialize(Decoder decoder) {
                int seen;
                String title;
                String text;
                SerialDescriptor serialDescriptor = getDescriptor();
                CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
                if (compositeDecoder.decodeSequentially()) {
                    StringSerializer stringSerializer = StringSerializer.INSTANCE;
                    title = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 0, stringSerializer, null);
                    text = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, stringSerializer, null);
                    seen = 3;
                } else {
                    boolean reading = true;
                    seen = 0;
                    title = null;
                    text = null;
                    while (reading) {
                        int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                        if (index == -1) {
                            reading = false;
                        } else if (index == 0) {
                            title = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, title);
                            seen |= 1;
                        } else if (index == 1) {
                            text = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, text);
                            seen |= 2;
                        } else {
                            throw new UnknownFieldException(index);
                        }
                    }
                }
                compositeDecoder.endStructure(serialDescriptor);
                return new Footer(seen, title, text, null);
            }

            @Override
            public SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public void serialize(Encoder encoder, Footer footer) {
                SerialDescriptor serialDescriptor = getDescriptor();
                CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
                Footer.write$Self$domain_release(footer, compositeEncoder, serialDescriptor);
                compositeEncoder.endStructure(serialDescriptor);
            }

            @Override
            public KSerializer<?>[] typeParametersSerializers() {
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }

            private $serializer() {
            }

            @Override
            public KSerializer<?>[] childSerializers() {
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                return new KSerializer[]{BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
            }
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            public final KSerializer<Footer> serializer() {
                return $serializer.INSTANCE;
            }
        }

        /**
         * Absent elements become null, so a null field here means either an explicit null in the
         * input or no element at all.
         */
        public Footer(int seen, String title, String text, SerializationConstructorMarker serializationConstructorMarker) {
            this.title = (seen & 1) == 0 ? null : title;
            if ((seen & 2) == 0) {
                this.text = null;
            } else {
                this.text = text;
            }
        }

        /**
         * A null title or text is left out unless the encoder asks for defaults; reading it back
         * restores null through the constructor.
         */
        public static final void write$Self$domain_release(Footer footer, CompositeEncoder compositeEncoder, SerialDescriptor serialDescriptor) {
            if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 0) || footer.title != null) {
                compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, footer.title);
            }
            if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 1) || footer.text != null) {
                compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, footer.text);
            }
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Footer)) {
                return false;
            }
            Footer footer = (Footer) obj;
            return Intrinsics.areEqual(this.title, footer.title) && Intrinsics.areEqual(this.text, footer.text);
        }

        public final String getText() {
            return this.text;
        }

        public final String getTitle() {
            return this.title;
        }

        /**
         * Null-safe: a null title or text contributes 0, matching the null-aware comparison in
         * equals.
         */
        public int hashCode() {
            String title = this.title;
            int textHash = 0;
            int hashCode = (title == null ? 0 : title.hashCode()) * 31;
            String text = this.text;
            if (text != null) {
                textHash = text.hashCode();
            }
            return hashCode + textHash;
        }

        public String toString() {
            return "Footer(title=" + this.title + ", text=" + this.text + ")";
        }
    }

    /**
     * One message in the thread. content, date and alias default to "" and are read with
     * decodeStringElement, so none of them becomes null by decoding; order and rating default to
     * null.
     */
    @Serializable
    public static final class Message {
        public static final Companion Companion = new Companion(null);
        private final String alias;
        private final String content;
        private final String date;
        private final long id;
        private final int _isAnswer;
        private final String _rating;
        private final Order order;

        public static final class $serializer implements GeneratedSerializer<Message> {
            public static final $serializer INSTANCE;
            private static final SerialDescriptor descriptor;

            static {
                $serializer $serializer = new $serializer();
                INSTANCE = $serializer;
                // Seven optional elements; descriptor order (Id, Content, Date, Order, IsAnswer,
                // Rating, Alias) defines the indices and seen bits, not the field declaration
                // order.
                PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.feedback.FeedbackDto.Message", $serializer, 7);
                pluginGeneratedSerialDescriptor.addElement("Id", true);
                pluginGeneratedSerialDescriptor.addElement("Content", true);
                pluginGeneratedSerialDescriptor.addElement("Date", true);
                pluginGeneratedSerialDescriptor.addElement("Order", true);
                pluginGeneratedSerialDescriptor.addElement("IsAnswer", true);
                pluginGeneratedSerialDescriptor.addElement("Rating", true);
                pluginGeneratedSerialDescriptor.addElement("Alias", true);
                descriptor = pluginGeneratedSerialDescriptor;
            }

            @Override
            public Message deserialize(Decoder decoder) {
                String content;
                String alias;
                String rating;
                Order order;
                int isAnswer;
                String date;
                int seen;
                long id;
                SerialDescriptor serialDescriptor = getDescriptor();
                CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
                if (compositeDecoder.decodeSequentially()) {
                    id = compositeDecoder.decodeLongElement(serialDescriptor, 0);
                    content = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                    date = compositeDecoder.decodeStringElement(serialDescriptor, 2);
                    order = (Order) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 3, Order.$serializer.INSTANCE, null);
                    isAnswer = compositeDecoder.decodeIntElement(serialDescriptor, 4);
                    rating = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 5, StringSerializer.INSTANCE, null);
                    alias = compositeDecoder.decodeStringElement(serialDescriptor, 6);
                    seen = 127;
                } else {
                    boolean reading = true;
                    isAnswer = 0;
                    order = null;
                    rating = null;
                    alias = null;
                    id = 0L;
                    content = null;
                    date = null;
                    seen = 0;
                    while (reading) {
                        // -1 ends the loop; any index outside 0–6 throws UnknownFieldException.
                        int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                        switch (index) {
                            case -1:
                                reading = false;
                                break;
                            case 0:
                                id = compositeDecoder.decodeLongElement(serialDescriptor, 0);
                                seen |= 1;
                                break;
                            case 1:
                                content = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                                seen |= 2;
                                break;
                            case 2:
                                date = compositeDecoder.decodeStringElement(serialDescriptor, 2);
                                seen |= 4;
                                break;
                            case 3:
                                order = (Order) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 3, Order.$serializer.INSTANCE, order);
                                seen |= 8;
                                break;
                            case 4:
                                isAnswer = compositeDecoder.decodeIntElement(serialDescriptor, 4);
                                seen |= 16;
                                break;
                            case 5:
                                rating = (String) compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 5, StringSerializer.INSTANCE, rating);
                                seen |= 32;
                                break;
                            case 6:
                                alias = compositeDecoder.decodeStringElement(serialDescriptor, 6);
                                seen |= 64;
                                break;
                            default:
                                throw new UnknownFieldException(index);
                        }
                    }
                }
                compositeDecoder.endStructure(serialDescriptor);
                // Arguments follow descriptor order, and the final null fills the marker
                // parameter.
                return new Message(seen, id, content, date, order, isAnswer, rating, alias, null);
            }

            @Override
            public SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public void serialize(Encoder encoder, Message message) {
                SerialDescriptor serialDescriptor = getDescriptor();
                CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
                Message.write$Self$domain_release(message, compositeEncoder, serialDescriptor);
                compositeEncoder.endStructure(serialDescriptor);
            }

            @Override
            public KSerializer<?>[] typeParametersSerializers() {
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }

            private $serializer() {
            }

            @Override
            public KSerializer<?>[] childSerializers() {
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                // Order and Rating are wrapped with getNullable because those two elements may
                // hold null; the other five are plain.
                return new KSerializer[]{LongSerializer.INSTANCE, stringSerializer, stringSerializer, BuiltinSerializersKt.getNullable(Order.$serializer.INSTANCE), IntSerializer.INSTANCE, BuiltinSerializersKt.getNullable(stringSerializer), stringSerializer};
            }
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            public final KSerializer<Message> serializer() {
                return $serializer.INSTANCE;
            }
        }

        /**
         * Example: input {"Id":5,"Content":"hi"} gives seen = 1 | 2 = 3, so id is 5 and content
         * "hi", while date and alias become "", order and rating null, and _isAnswer 0.
         */
        public Message(int seen, long id, String content, String date, Order order, int isAnswer, String rating, String alias, SerializationConstructorMarker serializationConstructorMarker) {
            this.id = (seen & 1) == 0 ? 0L : id;
            if ((seen & 2) == 0) {
                this.content = "";
            } else {
                this.content = content;
            }
            if ((seen & 4) == 0) {
                this.date = "";
            } else {
                this.date = date;
            }
            if ((seen & 8) == 0) {
                this.order = null;
            } else {
                this.order = order;
            }
            if ((seen & 16) == 0) {
                this._isAnswer = 0;
            } else {
                this._isAnswer = isAnswer;
            }
            if ((seen & 32) == 0) {
                this._rating = null;
            } else {
                this._rating = rating;
            }
            if ((seen & 64) == 0) {
                this.alias = "";
            } else {
                this.alias = alias;
            }
        }

        /**
         * Each element is compared with its own default (id 0, the three strings against "", order
         * and rating against null, _isAnswer 0) and omitted when equal unless the encoder requests
         * defaults; the constructor restores exactly those defaults on reading.
         */
        public static final void write$Self$domain_release(Message message, CompositeEncoder compositeEncoder, SerialDescriptor serialDescriptor) {
            if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 0) || message.id != 0) {
                compositeEncoder.encodeLongElement(serialDescriptor, 0, message.id);
            }
            if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 1) || !Intrinsics.areEqual(message.content, "")) {
                compositeEncoder.encodeStringElement(serialDescriptor, 1, message.content);
            }
            if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 2) || !Intrinsics.areEqual(message.date, "")) {
                compositeEncoder.encodeStringElement(serialDescriptor, 2, message.date);
            }
            if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 3) || message.order != null) {
                compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 3, Order.$serializer.INSTANCE, message.order);
            }
            if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 4) || message._isAnswer != 0) {
                compositeEncoder.encodeIntElement(serialDescriptor, 4, message._isAnswer);
            }
            if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 5) || message._rating != null) {
                compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 5, StringSerializer.INSTANCE, message._rating);
            }
            if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 6) || !Intrinsics.areEqual(message.alias, "")) {
                compositeEncoder.encodeStringElement(serialDescriptor, 6, message.alias);
            }
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Message)) {
                return false;
            }
            Message message = (Message) obj;
            // Compares all seven fields with null-aware checks for the reference fields, so two
            // messages from identical input are equal.
            return this.id == message.id && Intrinsics.areEqual(this.content, message.content) && Intrinsics.areEqual(this.date, message.date) && Intrinsics.areEqual(this.order, message.order) && this._isAnswer == message._isAnswer && Intrinsics.areEqual(this._rating, message._rating) && Intrinsics.areEqual(this.alias, message.alias);
        }

        public int hashCode() {
            // Calls hashCode directly on content, date and alias, which relies on those strings
            // being non-null as the constructor and decoder leave them; order and rating get 0
            // when null.
            int hashCode = ((((((Long.hashCode(this.id) * 31) + this.content.hashCode()) * 31) + this.date.hashCode()) * 31) + (this.order == null ? 0 : this.order.hashCode())) * 31;
            int isAnswerHash = Integer.hashCode(this._isAnswer);
            String rating = this._rating;
            return ((((hashCode + isAnswerHash) * 31) + (rating != null ? rating.hashCode() : 0)) * 31) + this.alias.hashCode();
        }

        /**
         * IsAnswer counts as true only for exactly 1. The raw rating string goes through
         * Rating.Companion.parse even when it is null, and the nested order is converted only when
         * present, otherwise null is passed on.
         */
        public final FeedbackMessage toDomain() {
            long id = this.id;
            String content = this.content;
            boolean isAnswer = this._isAnswer == 1;
            String date = this.date;
            Rating rating = Rating.Companion.parse(this._rating);
            return new FeedbackMessage(id, content, isAnswer, date, rating, this.alias, this.order != null ? this.order.toDomain() : null);
        }

        public String toString() {
            return "Message(id=" + this.id + ", content=" + this.content + ", date=" + this.date + ", order=" + this.order + ", _isAnswer=" + this._isAnswer + ", _rating=" + this._rating + ", alias=" + this.alias + ")";
        }
    }

    @Serializable
    public static final class Order {
        public static final Companion Companion = new Companion(null);
        /**
         * Slot 2 holds a list serializer for Address obtained from Address.Companion.serializer();
         * deserialize, childSerializers and write$Self$domain_release all read this slot.
         */
        private static final KSerializer[] $childSerializers = {null, null, new ArrayListSerializer(Address.Companion.serializer())};
        private final List<Address> addresses;
        private final String dateComplete;
        private final long id;

        public static final class $serializer implements GeneratedSerializer<Order> {
            public static final $serializer INSTANCE;
            private static final SerialDescriptor descriptor;

            static {
                $serializer $serializer = new $serializer();
                INSTANCE = $serializer;
                PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.feedback.FeedbackDto.Order", $serializer, 3);
                pluginGeneratedSerialDescriptor.addElement("Id", true);
                // The wire name DateCompleteInfo feeds the dateComplete field at index 1.
                pluginGeneratedSerialDescriptor.addElement("DateCompleteInfo", true);
                pluginGeneratedSerialDescriptor.addElement("Addresses", true);
                descriptor = pluginGeneratedSerialDescriptor;
            }

            @Override
            public Order deserialize(Decoder decoder) {
                long id;
                String dateComplete;
                List addresses;
                int seen;
                SerialDescriptor serialDescriptor = getDescriptor();
                CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
                KSerializer[] serializers = Order.$childSerializers;
                if (compositeDecoder.decodeSequentially()) {
                    id = compositeDecoder.decodeLongElement(serialDescriptor, 0);
                    dateComplete = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                    addresses = (List) compositeDecoder.decodeSerializableElement(serialDescriptor, 2, serializers[2], null);
                    seen = 7;
                } else {
                    boolean reading = true;
                    id = 0L;
                    seen = 0;
                    dateComplete = null;
                    addresses = null;
                    while (reading) {
                        int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                        // -1 ends the loop; any index outside 0–2 throws UnknownFieldException.
                        if (index == -1) {
                            reading = false;
                        } else if (index == 0) {
                            id = compositeDecoder.decodeLongElement(serialDescriptor, 0);
                            seen |= 1;
                        } else if (index == 1) {
                            dateComplete = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                            seen |= 2;
                        } else if (index == 2) {
                            addresses = (List) compositeDecoder.decodeSerializableElement(serialDescriptor, 2, serializers[2], addresses);
                            seen |= 4;
                        } else {
                            throw new UnknownFieldException(index);
                        }
                    }
                }
                compositeDecoder.endStructure(serialDescriptor);
                return new Order(seen, id, dateComplete, addresses, null);
            }

            @Override
            public SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public void serialize(Encoder encoder, Order order) {
                SerialDescriptor serialDescriptor = getDescriptor();
                CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
                Order.write$Self$domain_release(order, compositeEncoder, serialDescriptor);
                compositeEncoder.endStructure(serialDescriptor);
            }

            @Override
            public KSerializer<?>[] typeParametersSerializers() {
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }

            private $serializer() {
            }

            @Override
            public KSerializer<?>[] childSerializers() {
                return new KSerializer[]{LongSerializer.INSTANCE, StringSerializer.INSTANCE, Order.$childSerializers[2]};
            }
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            public final KSerializer<Order> serializer() {
                return $serializer.INSTANCE;
            }
        }

        public Order(int seen, long id, String dateComplete, List addresses, SerializationConstructorMarker serializationConstructorMarker) {
            this.id = (seen & 1) == 0 ? 0L : id;
            if ((seen & 2) == 0) {
                this.dateComplete = "";
            } else {
                this.dateComplete = dateComplete;
            }
            if ((seen & 4) == 0) {
                this.addresses = CollectionsKt.emptyList();
            } else {
                this.addresses = addresses;
            }
        }

        public static final void write$Self$domain_release(Order order, CompositeEncoder compositeEncoder, SerialDescriptor serialDescriptor) {
            KSerializer[] serializers = $childSerializers;
            if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 0) || order.id != 0) {
                compositeEncoder.encodeLongElement(serialDescriptor, 0, order.id);
            }
            if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 1) || !Intrinsics.areEqual(order.dateComplete, "")) {
                compositeEncoder.encodeStringElement(serialDescriptor, 1, order.dateComplete);
            }
            // The address list is compared with the empty list by equals, so any empty list counts
            // as the default and is omitted unless defaults are requested; reading it back then
            // yields the constructor's empty list.
            if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 2) || !Intrinsics.areEqual(order.addresses, CollectionsKt.emptyList())) {
                compositeEncoder.encodeSerializableElement(serialDescriptor, 2, serializers[2], order.addresses);
            }
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Order)) {
                return false;
            }
            Order order = (Order) obj;
            return this.id == order.id && Intrinsics.areEqual(this.dateComplete, order.dateComplete) && Intrinsics.areEqual(this.addresses, order.addresses);
        }

        public int hashCode() {
            // Uses dateComplete and addresses without null checks, relying on the constructor
            // defaults and non-null decoding.
            return (((Long.hashCode(this.id) * 31) + this.dateComplete.hashCode()) * 31) + this.addresses.hashCode();
        }

        /**
         * Hands the Address list itself to FeedbackOrder without converting its elements, together
         * with the id and the raw date text.
         */
        public final FeedbackOrder toDomain() {
            return new FeedbackOrder(this.id, this.addresses, this.dateComplete);
        }

        public String toString() {
            return "Order(id=" + this.id + ", dateComplete=" + this.dateComplete + ", addresses=" + this.addresses + ")";
        }
    }

    static {
        // Creates the single Companion instance when FeedbackDto is initialized;
        // $childSerializers, declared earlier, is set up before this block runs.
        Companion = new Companion(null);
    }

    // "seen" is the bit mask of decoded elements; bit 6 ("Messages") is required.
    public FeedbackDto(int seen, boolean success, String message, Long id, ApiResponse.ResponseCode responseCode, ResponseMeta responseMeta, ApiResponse.ResponseStatus responseStatus, List list, Footer footer, Capabilities capabilities, int isClosed, SerializationConstructorMarker serializationConstructorMarker) {
        // The full mask and elements 0–5 go to the ApiResponse constructor; the checks below cover
        // bits 6–9 only.
        super(seen, success, message, id, responseCode, responseMeta, responseStatus, serializationConstructorMarker);
        // Throws a MissingFieldException naming the missing element from the descriptor before any
        // field of this class is assigned.
        if (64 != (seen & 64)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 64, $serializer.INSTANCE.getDescriptor());
        }
        // No default applies here, since bit 6 is known to be set at this point.
        this._messages = list;
        if ((seen & 128) == 0) {
            this.footer = null;
        } else {
            this.footer = footer;
        }
        if ((seen & 256) == 0) {
            this.capabilities = null;
        } else {
            this.capabilities = capabilities;
        }
        // An absent IsClosed becomes 0, which isClosed() reads as open.
        this._isClosed = (seen & 512) == 0 ? 0 : isClosed;
    }

    /**
     * The inherited part is written first through ApiResponse.write$Self with the same encoder and
     * descriptor, so the own elements follow at indices 6–9. Messages is always written, matching
     * its required status on input; footer, capabilities and _isClosed are skipped at their
     * defaults (null, null, 0) unless the encoder requests defaults.
     */
    public static final void write$Self$domain_release(FeedbackDto feedbackDto, CompositeEncoder compositeEncoder, SerialDescriptor serialDescriptor) {
        ApiResponse.write$Self(feedbackDto, compositeEncoder, serialDescriptor);
        compositeEncoder.encodeSerializableElement(serialDescriptor, 6, $childSerializers[6], feedbackDto._messages);
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 7) || feedbackDto.footer != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 7, Footer.$serializer.INSTANCE, feedbackDto.footer);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 8) || feedbackDto.capabilities != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 8, Capabilities.$serializer.INSTANCE, feedbackDto.capabilities);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 9) || feedbackDto._isClosed != 0) {
            compositeEncoder.encodeIntElement(serialDescriptor, 9, feedbackDto._isClosed);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FeedbackDto)) {
            return false;
        }
        FeedbackDto feedbackDto = (FeedbackDto) obj;
        return Intrinsics.areEqual(this._messages, feedbackDto._messages) && Intrinsics.areEqual(this.footer, feedbackDto.footer) && Intrinsics.areEqual(this.capabilities, feedbackDto.capabilities) && this._isClosed == feedbackDto._isClosed;
    }

    public final Capabilities getCapabilities() {
        return this.capabilities;
    }

    /**
     * Uses empty strings in place of a missing footer or a null title or text. Example: a footer
     * with title "A" and null text gives Information("A", ""); no footer at all gives
     * Information("", "").
     */
    public final Feedback.Information getInformation() {
        Footer footer = this.footer;
        String text = "";
        String title;
        if (footer == null || (title = footer.getTitle()) == null) {
            title = "";
        }
        Footer footer2 = this.footer;
        if (footer2 != null) {
            String footerText = footer2.getText();
            if (footerText != null) {
                text = footerText;
            }
        }
        return new Feedback.Information(title, text);
    }

    public final List<FeedbackMessage> getMessages() {
        List<Message> list = this._messages;
        ArrayList<FeedbackMessage> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (Message message : list) {
            arrayList.add(message.toDomain());
        }
        return arrayList;
    }

    @Override
    public int hashCode() {
        // Footer and capabilities contribute 0 when null; _messages is hashed directly, since the
        // required Messages element sets it.
        int hashCode = (this._messages.hashCode() * 31) + (this.footer == null ? 0 : this.footer.hashCode());
        Capabilities capabilities = this.capabilities;
        return (((hashCode * 31) + (capabilities != null ? capabilities.hashCode() : 0)) * 31) + Integer.hashCode(this._isClosed);
    }

    /**
     * True only when the raw value is exactly 1.
     */
    public final boolean isClosed() {
        return this._isClosed == 1;
    }

    @Override
    public String toString() {
        // Lists only the fields declared in this class, with raw underscore values rather than
        // converted ones.
        return "FeedbackDto(_messages=" + this._messages + ", footer=" + this.footer + ", capabilities=" + this.capabilities + ", _isClosed=" + this._isClosed + ")";
    }
}
