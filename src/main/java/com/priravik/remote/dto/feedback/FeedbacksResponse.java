package com.priravik.remote.dto.feedback;

import com.priravik.remote.dto.ApiResponse;
import com.priravik.remote.dto.ResponseMeta;

import domain.FeedbackItem;
import domain.FeedbackStatus;
import domain.FeedbacksDomain;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.json.JsonNames;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@Serializable
public final class FeedbacksResponse extends ApiResponse {

    public static final Companion Companion = new Companion(null);

    /**
     * This list is required in the input (element "Opened"). Together with archiveFeedbacks, it is
     * never absent after deserialization.
     */
    private final List<Feedback> activeFeedbacks;

    private final List<Feedback> archiveFeedbacks;

    /**
     * This is never null after deserialization. It is empty when DriverAssistanceLink is missing.
     */
    private final String driverAssistanceLink;
    /**
     * Only slots 6 and 7, the two feedback lists, need a list serializer here. The other slots are
     * null because those elements are encoded with their own serializers elsewhere. Indices must
     * match the descriptor order.
     */
    private static final KSerializer[] childSerializers = {null, null, null, null, null, null, new ArrayListSerializer(Feedback.$serializer.INSTANCE), new ArrayListSerializer(Feedback.$serializer.INSTANCE), null};

    @Serializable
    public static final class Feedback {

        public static final Companion Companion = new Companion(null);
        private final int _hasNewMessage;
        private final int _isClosed;
        private final int _isLocked;

        private final String content;

        private final String description;
        private final long id;
        private final long organizationId;
        private final long typeId;

        private final String title;

        public static final class $serializer implements GeneratedSerializer<Feedback> {

            public static final $serializer INSTANCE;

            private static final PluginGeneratedSerialDescriptor descriptor;

            static {
                $serializer feedbackSerializer = new $serializer();
                INSTANCE = feedbackSerializer;
                // Element indices 0 to 8 are fixed by the order of these addElement calls.
                // deserialize, write$Self$domain_release and childSerializers all address elements
                // by these indices, so reordering here breaks all three. The boolean marks the
                // element as optional.
                PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.feedback.FeedbacksResponse.Feedback", feedbackSerializer, 9);
                pluginGeneratedSerialDescriptor.addElement("Id", false);
                pluginGeneratedSerialDescriptor.addElement("Title", false);
                pluginGeneratedSerialDescriptor.addElement("Content", false);
                pluginGeneratedSerialDescriptor.addElement("Description", false);
                pluginGeneratedSerialDescriptor.addElement("OrganizationId", false);
                pluginGeneratedSerialDescriptor.addElement("TypeId", true);
                pluginGeneratedSerialDescriptor.addElement("IsClosed", true);
                pluginGeneratedSerialDescriptor.addElement("IsLocked", true);
                pluginGeneratedSerialDescriptor.addElement("HasNewMessage", true);
                descriptor = pluginGeneratedSerialDescriptor;
            }

            private $serializer() {
            }

            @Override
            public KSerializer<?>[] childSerializers() {
                // The array order must match the descriptor: Id, the three strings,
                // OrganizationId, TypeId, then the three int flags.
                LongSerializer longSerializer = LongSerializer.INSTANCE;
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                IntSerializer intSerializer = IntSerializer.INSTANCE;
                return new KSerializer[]{longSerializer, stringSerializer, stringSerializer, stringSerializer, longSerializer, longSerializer, intSerializer, intSerializer, intSerializer};
            }

            @Override
            public SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public KSerializer<?>[] typeParametersSerializers() {
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }

            @Override
            public Feedback deserialize(Decoder decoder) {
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                SerialDescriptor desc = getDescriptor();
                CompositeDecoder compositeDecoder = decoder.beginStructure(desc);
                // Bit i records that element i was read. The constructor uses this mask to reject
                // missing required fields and to default absent optional ones.
                int seen = 0;
                String title;
                String content;
                String description;
                int closed;
                int locked;
                int hasNewMessage;
                long id;
                long organizationId;
                long typeId;
                if (compositeDecoder.decodeSequentially()) {
                    id = compositeDecoder.decodeLongElement(desc, 0);
                    title = compositeDecoder.decodeStringElement(desc, 1);
                    content = compositeDecoder.decodeStringElement(desc, 2);
                    description = compositeDecoder.decodeStringElement(desc, 3);
                    organizationId = compositeDecoder.decodeLongElement(desc, 4);
                    typeId = compositeDecoder.decodeLongElement(desc, 5);
                    closed = compositeDecoder.decodeIntElement(desc, 6);
                    locked = compositeDecoder.decodeIntElement(desc, 7);
                    hasNewMessage = compositeDecoder.decodeIntElement(desc, 8);
                    // The sequential path reads every element in descriptor order, so all nine
                    // bits are marked as seen (511 = 2^9 - 1).
                    seen = 511;
                } else {
                    title = null;
                    content = null;
                    description = null;
                    boolean readMore = true;
                    hasNewMessage = 0;
                    id = 0L;
                    organizationId = 0L;
                    typeId = 0L;
                    locked = 0;
                    closed = 0;
                    while (readMore) {
                        int index = compositeDecoder.decodeElementIndex(desc);
                        switch (index) {
                            // -1 means the decoder has no more elements in this structure.
                            case -1:
                                readMore = false;
                                break;
                            case 0:
                                id = compositeDecoder.decodeLongElement(desc, 0);
                                seen |= 1;
                                break;
                            case 1:
                                title = compositeDecoder.decodeStringElement(desc, 1);
                                seen |= 2;
                                break;
                            case 2:
                                content = compositeDecoder.decodeStringElement(desc, 2);
                                seen |= 4;
                                break;
                            case 3:
                                description = compositeDecoder.decodeStringElement(desc, 3);
                                seen |= 8;
                                break;
                            case 4:
                                organizationId = compositeDecoder.decodeLongElement(desc, 4);
                                seen |= 16;
                                break;
                            case 5:
                                typeId = compositeDecoder.decodeLongElement(desc, 5);
                                seen |= 32;
                                break;
                            case 6:
                                closed = compositeDecoder.decodeIntElement(desc, 6);
                                seen |= 64;
                                break;
                            case 7:
                                locked = compositeDecoder.decodeIntElement(desc, 7);
                                seen |= 128;
                                break;
                            case 8:
                                hasNewMessage = compositeDecoder.decodeIntElement(desc, 8);
                                seen |= 256;
                                break;
                            default:
                                // Any index outside the nine declared elements is rejected instead
                                // of being skipped.
                                throw new UnknownFieldException(index);
                        }
                    }
                }
                // endStructure must follow the last element read so the decoder can check and
                // consume the closing token.
                compositeDecoder.endStructure(desc);
                return new Feedback(seen, id, title, content, description, organizationId, typeId, closed, locked, hasNewMessage, null);
            }

            @Override
            public void serialize(Encoder encoder, Feedback value) {
                Intrinsics.checkNotNullParameter(encoder, "encoder");
                Intrinsics.checkNotNullParameter(value, "value");
                SerialDescriptor desc = getDescriptor();
                CompositeEncoder compositeEncoder = encoder.beginStructure(desc);
                // The element body is written by write$Self$domain_release. The structure begin
                // and end stay here so the encoder sees a balanced object.
                Feedback.write$Self$domain_release(value, compositeEncoder, desc);
                compositeEncoder.endStructure(desc);
            }
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            /**
             * This returns the single shared serializer instance used for both directions.
             */
            public final KSerializer<Feedback> serializer() {
                return $serializer.INSTANCE;
            }
        }

        /**
         * Only the deserializer calls this constructor. Bit i of seen is set when element i of the
         * descriptor was read. Absent optional elements fall back to 0 here even when the decoder
         * passed some other value.
         */
        public Feedback(int seen, long id, String title, String content, String description, long organizationId, long typeId, int _isClosed, int _isLocked, int _hasNewMessage, SerializationConstructorMarker serializationConstructorMarker) {
            // The mask 31 covers bits 0 to 4: Id, Title, Content, Description and OrganizationId
            // are required. For example, if Description is absent, seen lacks bit 8, so 31 !=
            // (seen & 31) and a missing-field exception names the absent keys. TypeId and the
            // three flags may be omitted.
            if (31 != (seen & 31)) {
                PluginExceptionsKt.throwMissingFieldException(seen, 31, $serializer.INSTANCE.getDescriptor());
            }
            this.id = id;
            this.title = title;
            this.content = content;
            this.description = description;
            this.organizationId = organizationId;
            this.typeId = (seen & 32) == 0 ? 0L : typeId;
            if ((seen & 64) == 0) {
                this._isClosed = 0;
            } else {
                this._isClosed = _isClosed;
            }
            if ((seen & 128) == 0) {
                this._isLocked = 0;
            } else {
                this._isLocked = _isLocked;
            }
            if ((seen & 256) == 0) {
                this._hasNewMessage = 0;
            } else {
                this._hasNewMessage = _hasNewMessage;
            }
        }

        /**
         * Only the exact value 1 counts as true. Any other number, such as 2 or -1, reads as
         * false. The same rule applies to isClosed and isLocked.
         */
        private final boolean getHasNewMessage() {
            return this._hasNewMessage == 1;
        }

        private final boolean isClosed() {
            return this._isClosed == 1;
        }

        private final boolean isLocked() {
            return this._isLocked == 1;
        }

        /**
         * Required elements 0 to 4 are always written. TypeId and the flags are skipped when they
         * equal 0, unless the encoder asks for defaults. Because an absent element decodes back to
         * 0, the round trip still gives the same values.
         */
        public static final void write$Self$domain_release(Feedback self, CompositeEncoder output, SerialDescriptor serialDesc) {
            output.encodeLongElement(serialDesc, 0, self.id);
            output.encodeStringElement(serialDesc, 1, self.title);
            output.encodeStringElement(serialDesc, 2, self.content);
            output.encodeStringElement(serialDesc, 3, self.description);
            output.encodeLongElement(serialDesc, 4, self.organizationId);
            if (output.shouldEncodeElementDefault(serialDesc, 5) || self.typeId != 0) {
                output.encodeLongElement(serialDesc, 5, self.typeId);
            }
            if (output.shouldEncodeElementDefault(serialDesc, 6) || self._isClosed != 0) {
                output.encodeIntElement(serialDesc, 6, self._isClosed);
            }
            if (output.shouldEncodeElementDefault(serialDesc, 7) || self._isLocked != 0) {
                output.encodeIntElement(serialDesc, 7, self._isLocked);
            }
            // HasNewMessage is skipped only when the encoder does not want defaults and the value
            // is 0.
            if (!output.shouldEncodeElementDefault(serialDesc, 8) && self._hasNewMessage == 0) {
                return;
            }
            output.encodeIntElement(serialDesc, 8, self._hasNewMessage);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Feedback)) {
                return false;
            }
            Feedback feedback = (Feedback) other;
            return this.id == feedback.id && Intrinsics.areEqual(this.title, feedback.title) && Intrinsics.areEqual(this.content, feedback.content) && Intrinsics.areEqual(this.description, feedback.description) && this.organizationId == feedback.organizationId && this.typeId == feedback.typeId && this._isClosed == feedback._isClosed && this._isLocked == feedback._isLocked && this._hasNewMessage == feedback._hasNewMessage;
        }

        @Override
        public int hashCode() {
            // This dereferences title, content and description directly, so it relies on the
            // constructor check that these required strings were present.
            return (((((((Long.hashCode(this.id) * 31 + this.title.hashCode()) * 31 + this.content.hashCode()) * 31 + this.description.hashCode()) * 31 + Long.hashCode(this.organizationId)) * 31 + Long.hashCode(this.typeId)) * 31 + Integer.hashCode(this._isClosed)) * 31 + Integer.hashCode(this._isLocked)) * 31 + Integer.hashCode(this._hasNewMessage);
        }

        public final FeedbackItem toDomain() {
            // Status precedence is Locked, then Closed, then NewMessage, then Open. For example,
            // IsLocked=1 with HasNewMessage=1 maps to Locked, so that item is not counted as a new
            // message.
            return new FeedbackItem(this.id, this.title, this.content, this.description, this.organizationId, this.typeId, isLocked() ? FeedbackStatus.Locked.INSTANCE : isClosed() ? FeedbackStatus.Closed.INSTANCE : getHasNewMessage() ? FeedbackStatus.NewMessage.INSTANCE : FeedbackStatus.Open.INSTANCE);
        }

        @Override
        public String toString() {
            long id = this.id;
            String title = this.title;
            String content = this.content;
            String description = this.description;
            long organizationId = this.organizationId;
            long typeId = this.typeId;
            // The flags print as raw integers, not as the booleans derived from them.
            int closed = this._isClosed;
            int locked = this._isLocked;
            int hasNewMessage = this._hasNewMessage;
            StringBuilder sb = new StringBuilder();
            sb.append("Feedback(id=");
            sb.append(id);
            sb.append(", title=");
            sb.append(title);
            sb.append(", content=");
            sb.append(content);
            sb.append(", description=");
            sb.append(description);
            sb.append(", organizationId=");
            sb.append(organizationId);
            sb.append(", typeId=");
            sb.append(typeId);
            sb.append(", _isClosed=");
            sb.append(closed);
            sb.append(", _isLocked=");
            sb.append(locked);
            sb.append(", _hasNewMessage=");
            sb.append(hasNewMessage);
            sb.append(")");
            return sb.toString();
        }
    }

    public static final class $serializer implements GeneratedSerializer<FeedbacksResponse> {

        public static final $serializer INSTANCE;

        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            $serializer responseSerializer = new $serializer();
            INSTANCE = responseSerializer;
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.feedback.FeedbacksResponse", responseSerializer, 9);
            // The short key "s" is the primary name. The JsonNames annotation pushed next also
            // lets Json accept "Success" for the same element when alternative names are enabled.
            pluginGeneratedSerialDescriptor.addElement("s", true);
            final String[] successNames = {"Success"};
            pluginGeneratedSerialDescriptor.pushAnnotation(new JsonNames() {

                {
                    Intrinsics.checkNotNullParameter(successNames, "names");
                }

                @Override
                public final Class<? extends Annotation> annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object other) {
                    if (!(other instanceof JsonNames)) {
                        return false;
                    }
                    JsonNames jsonNames = (JsonNames) other;
                    return Arrays.equals(names(), jsonNames.names());
                }

                @Override
                public final String[] names() {
                    return successNames;
                }

                @Override
                public final int hashCode() {
                    return Arrays.hashCode(successNames) ^ 0x17afccb8;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(successNames) + ")";
                }
            });
            // The same as element 0: "m" is primary, and "Message" is accepted as an alternative
            // key through the following JsonNames annotation.
            pluginGeneratedSerialDescriptor.addElement("m", true);
            final String[] messageNames = {"Message"};
            pluginGeneratedSerialDescriptor.pushAnnotation(new JsonNames() {

                {
                    Intrinsics.checkNotNullParameter(messageNames, "names");
                }

                @Override
                public final Class<? extends Annotation> annotationType() {
                    return JsonNames.class;
                }

                @Override
                public final boolean equals(Object other) {
                    if (!(other instanceof JsonNames)) {
                        return false;
                    }
                    JsonNames jsonNames = (JsonNames) other;
                    return Arrays.equals(names(), jsonNames.names());
                }

                @Override
                public final String[] names() {
                    return messageNames;
                }

                @Override
                public final int hashCode() {
                    return Arrays.hashCode(messageNames) ^ 0x17afccb8;
                }

                @Override
                public final String toString() {
                    return "@kotlinx.serialization.json.JsonNames(names=" + Arrays.toString(messageNames) + ")";
                }
            });
            // Elements 0 to 5 belong to the ApiResponse part. They must stay at these indices
            // because ApiResponse.write$Self and the base constructor use the same mask bits.
            pluginGeneratedSerialDescriptor.addElement("ID", true);
            pluginGeneratedSerialDescriptor.addElement("Redirect", true);
            pluginGeneratedSerialDescriptor.addElement("UniversalDialog", true);
            pluginGeneratedSerialDescriptor.addElement("Error", true);
            pluginGeneratedSerialDescriptor.addElement("Opened", false);
            pluginGeneratedSerialDescriptor.addElement("Closed", false);
            // This element is optional. When it is absent, the constructor stores an empty string,
            // never null.
            pluginGeneratedSerialDescriptor.addElement("DriverAssistanceLink", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            // Slots 1 to 5 are nullable, so an explicit null in the input is accepted for those
            // base elements. Slots 6 and 7 come from the shared static array.
            KSerializer[] serializers = FeedbacksResponse.childSerializers;
            KSerializer messageSerializer = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
            KSerializer idSerializer = BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE);
            KSerializer codeSerializer = BuiltinSerializersKt.getNullable(ResponseCode.$serializer.INSTANCE);
            KSerializer metaSerializer = BuiltinSerializersKt.getNullable(ResponseMeta.$serializer.INSTANCE);
            KSerializer statusSerializer = BuiltinSerializersKt.getNullable(ResponseStatus.$serializer.INSTANCE);
            KSerializer activeSerializer = serializers[6];
            KSerializer archiveSerializer = serializers[7];
            return new KSerializer[]{BooleanSerializer.INSTANCE, messageSerializer, idSerializer, codeSerializer, metaSerializer, statusSerializer, activeSerializer, archiveSerializer, StringSerializer.INSTANCE};
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public FeedbacksResponse deserialize(Decoder decoder) {
            int seen;
            boolean isSuccess;
            String message;
            Long id;
            ResponseCode responseCode;
            ResponseMeta responseMeta;
            ResponseStatus responseStatus;
            List activeList;
            List archiveList;
            String link;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(desc);
            KSerializer[] serializers = FeedbacksResponse.childSerializers;
            if (compositeDecoder.decodeSequentially()) {
                isSuccess = compositeDecoder.decodeBooleanElement(desc, 0);
                message = (String) compositeDecoder.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, null);
                id = (Long) compositeDecoder.decodeNullableSerializableElement(desc, 2, LongSerializer.INSTANCE, null);
                responseCode = (ResponseCode) compositeDecoder.decodeNullableSerializableElement(desc, 3, ResponseCode.$serializer.INSTANCE, null);
                responseMeta = (ResponseMeta) compositeDecoder.decodeNullableSerializableElement(desc, 4, ResponseMeta.$serializer.INSTANCE, null);
                responseStatus = (ResponseStatus) compositeDecoder.decodeNullableSerializableElement(desc, 5, ResponseStatus.$serializer.INSTANCE, null);
                activeList = (List) compositeDecoder.decodeSerializableElement(desc, 6, serializers[6], null);
                archiveList = (List) compositeDecoder.decodeSerializableElement(desc, 7, serializers[7], null);
                // DriverAssistanceLink is read as a non-null string, so an explicit null for this
                // key fails decoding.
                link = compositeDecoder.decodeStringElement(desc, 8);
                seen = 511;
            } else {
                isSuccess = false;
                activeList = null;
                archiveList = null;
                responseStatus = null;
                responseMeta = null;
                message = null;
                id = null;
                link = null;
                responseCode = null;
                seen = 0;
                boolean readMore = true;
                while (readMore) {
                    int index = compositeDecoder.decodeElementIndex(desc);
                    switch (index) {
                        case -1:
                            readMore = false;
                            break;
                        case 0:
                            isSuccess = compositeDecoder.decodeBooleanElement(desc, 0);
                            seen |= 1;
                            break;
                        case 1:
                            // The previously decoded value is passed back in, so a repeated key is
                            // handed the earlier value. In the sequential path, null is passed
                            // because each element is read once.
                            message = (String) compositeDecoder.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, message);
                            seen |= 2;
                            break;
                        case 2:
                            id = (Long) compositeDecoder.decodeNullableSerializableElement(desc, 2, LongSerializer.INSTANCE, id);
                            seen |= 4;
                            break;
                        case 3:
                            responseCode = (ResponseCode) compositeDecoder.decodeNullableSerializableElement(desc, 3, ResponseCode.$serializer.INSTANCE, responseCode);
                            seen |= 8;
                            break;
                        case 4:
                            responseMeta = (ResponseMeta) compositeDecoder.decodeNullableSerializableElement(desc, 4, ResponseMeta.$serializer.INSTANCE, responseMeta);
                            seen |= 16;
                            break;
                        case 5:
                            responseStatus = (ResponseStatus) compositeDecoder.decodeNullableSerializableElement(desc, 5, ResponseStatus.$serializer.INSTANCE, responseStatus);
                            seen |= 32;
                            break;
                        case 6:
                            // The list read earlier is passed in, so a repeated Opened key reaches
                            // the list serializer together with the list already read.
                            activeList = (List) compositeDecoder.decodeSerializableElement(desc, 6, serializers[6], activeList);
                            seen |= 64;
                            break;
                        case 7:
                            archiveList = (List) compositeDecoder.decodeSerializableElement(desc, 7, serializers[7], archiveList);
                            seen |= 128;
                            break;
                        case 8:
                            link = compositeDecoder.decodeStringElement(desc, 8);
                            seen |= 256;
                            break;
                        default:
                            // Indices outside 0 to 8 are rejected, and decoding stops with an
                            // exception.
                            throw new UnknownFieldException(index);
                    }
                }
            }
            compositeDecoder.endStructure(desc);
            return new FeedbacksResponse(seen, isSuccess, message, id, responseCode, responseMeta, responseStatus, activeList, archiveList, link, null);
        }

        @Override
        public void serialize(Encoder encoder, FeedbacksResponse value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(desc);
            FeedbacksResponse.write$Self$domain_release(value, compositeEncoder, desc);
            compositeEncoder.endStructure(desc);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * This returns the shared serializer that reads and writes the whole response, including
         * the ApiResponse elements.
         */
        public final KSerializer<FeedbacksResponse> serializer() {
            return $serializer.INSTANCE;
        }
    }

    public FeedbacksResponse(int seen, boolean isSuccess, String message, Long id, ResponseCode errorCode, ResponseMeta meta, ResponseStatus status, List activeFeedbacks, List archiveFeedbacks, String driverAssistanceLink, SerializationConstructorMarker serializationConstructorMarker) {
        // The base part receives the same seen mask and fills in its own optional defaults from
        // bits 0 to 5.
        super(seen, isSuccess, message, id, errorCode, meta, status, serializationConstructorMarker);
        // The mask 192 covers bits 6 and 7, Opened and Closed, so both lists must be present in
        // the input or decoding fails. For example, a body with only Opened yields seen without
        // bit 128 and throws. Every element that ApiResponse owns (bits 0 to 5) is optional.
        if (192 != (seen & 192)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 192, $serializer.INSTANCE.getDescriptor());
        }
        this.activeFeedbacks = activeFeedbacks;
        this.archiveFeedbacks = archiveFeedbacks;
        if ((seen & 256) == 0) {
            this.driverAssistanceLink = "";
        } else {
            this.driverAssistanceLink = driverAssistanceLink;
        }
    }

    /**
     * Counts items whose status is NewMessage. Locked or Closed items never count, even if they
     * carry a new message flag. The overflow check throws instead of wrapping past Int.MAX_VALUE.
     */
    private final int getNewMessagesCount(List<FeedbackItem> list) {
        int count = 0;
        if (!(list instanceof Collection) || !list.isEmpty()) {
            for (FeedbackItem item : list) {
                if (Intrinsics.areEqual(item.getStatus(), FeedbackStatus.NewMessage.INSTANCE) && ++count < 0) {
                    CollectionsKt.throwCountOverflow();
                }
            }
        }
        return count;
    }

    public static final void write$Self$domain_release(FeedbacksResponse self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // The base fields (indices 0 to 5) are written first so element order matches the
        // descriptor.
        ApiResponse.write$Self(self, output, serialDesc);
        KSerializer[] serializers = childSerializers;
        output.encodeSerializableElement(serialDesc, 6, serializers[6], self.activeFeedbacks);
        output.encodeSerializableElement(serialDesc, 7, serializers[7], self.archiveFeedbacks);
        // An empty link is omitted unless defaults are requested. Decoding an omitted link
        // restores it as an empty string.
        if (!output.shouldEncodeElementDefault(serialDesc, 8) && Intrinsics.areEqual(self.driverAssistanceLink, "")) {
            return;
        }
        output.encodeStringElement(serialDesc, 8, self.driverAssistanceLink);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FeedbacksResponse)) {
            return false;
        }
        FeedbacksResponse feedbacksResponse = (FeedbacksResponse) other;
        // Only the two lists and the link take part. Responses that differ only in success,
        // message, id, code, meta or status compare equal, and hashCode follows the same rule.
        return Intrinsics.areEqual(this.activeFeedbacks, feedbacksResponse.activeFeedbacks) && Intrinsics.areEqual(this.archiveFeedbacks, feedbacksResponse.archiveFeedbacks) && Intrinsics.areEqual(this.driverAssistanceLink, feedbacksResponse.driverAssistanceLink);
    }

    @Override
    public int hashCode() {
        return (this.activeFeedbacks.hashCode() * 31 + this.archiveFeedbacks.hashCode()) * 31 + this.driverAssistanceLink.hashCode();
    }

    public final FeedbacksDomain toDomain() {
        // The target list is presized to the source size, which is a known size for a List, so
        // adding items does not trigger a resize.
        ArrayList<FeedbackItem> activeItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.activeFeedbacks, 10));
        Iterator<Feedback> activeIterator = this.activeFeedbacks.iterator();
        while (activeIterator.hasNext()) {
            activeItems.add(activeIterator.next().toDomain());
        }
        ArrayList<FeedbackItem> archiveItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.archiveFeedbacks, 10));
        Iterator<Feedback> archiveIterator = this.archiveFeedbacks.iterator();
        while (archiveIterator.hasNext()) {
            archiveItems.add(archiveIterator.next().toDomain());
        }
        // The new-message count covers only the active list, so archived feedbacks never add to
        // it.
        return new FeedbacksDomain(activeItems, archiveItems, getNewMessagesCount(activeItems), this.driverAssistanceLink);
    }

    @Override
    public String toString() {
        return "FeedbacksResponse(activeFeedbacks=" + this.activeFeedbacks + ", archiveFeedbacks=" + this.archiveFeedbacks + ", driverAssistanceLink=" + this.driverAssistanceLink + ")";
    }
}
