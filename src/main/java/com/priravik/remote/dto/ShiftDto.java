/*
 * Holds one shift entry as eight nullable values and converts it to and from
 * kotlinx.serialization's structured format under the wire names set in the descriptor. On
 * decoding, $serializer.deserialize reads the elements and records each one it sees as a bit in an
 * int mask. It then passes the mask to the marker constructor, which rejects the object if any of
 * the eight bits is missing. On encoding, serialize opens a structure and hands the fields to
 * write$Self$domain_release, which writes them in descriptor index order. The same index order
 * links the descriptor, childSerializers, the decode switch and the write calls, so all four must
 * change together.
 */
package com.priravik.remote.dto;

import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Instances are immutable once built. equals and hashCode cover all eight fields. The only
 * constructor shown needs a presence mask, so new instances come from the deserializer.
 */
@kotlinx.serialization.Serializable
public final class ShiftDto {
    /**
     * The single Companion instance is the entry point callers use to get the serializer for this
     * class.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Every field may hold null, yet every element must be present in the input. A key given with
     * an explicit null still counts as present.
     */
    private final Long id;
    private final String title;
    private final String subTitle;
    private final Integer actionType;
    /**
     * The wire name of this field is "PriceString", not "formattedPrice".
     */
    private final String formattedPrice;
    private final Double price;
    private final String currencySymbol;
    private final String organizationName;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the shared $serializer singleton, so every caller uses the same descriptor
         * object.
         */
        public final kotlinx.serialization.KSerializer serializer() {
            return $serializer.INSTANCE;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public String toString() {
        // Builds the text from the Kotlin property names, not the wire names, and prints null
        // fields as "null".
        return "ShiftDto(id=" + this.id + ", title=" + this.title + ", subTitle=" + this.subTitle + ", actionType=" + this.actionType + ", formattedPrice=" + this.formattedPrice + ", price=" + this.price + ", currencySymbol=" + this.currencySymbol + ", organizationName=" + this.organizationName + ")";
    }

    @Override
    public int hashCode() {
        Long l = this.id;
        // Uses the usual 31-multiplier fold in field order, and a null field adds 0. For example,
        // if only title is non-null with hash h, the result is h·31^6, because six more
        // multiplications follow its term.
        int hashCode = (((((((((((((l != null ? l.hashCode() : 0) * 31) + (this.title != null ? this.title.hashCode() : 0)) * 31) + (this.subTitle != null ? this.subTitle.hashCode() : 0)) * 31) + (this.actionType != null ? this.actionType.hashCode() : 0)) * 31) + (this.formattedPrice != null ? this.formattedPrice.hashCode() : 0)) * 31) + (this.price != null ? this.price.hashCode() : 0)) * 31) + (this.currencySymbol != null ? this.currencySymbol.hashCode() : 0)) * 31;
        String str = this.organizationName;
        return hashCode + (str != null ? str.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShiftDto)) {
            return false;
        }
        ShiftDto shiftDto = (ShiftDto) obj;
        // Intrinsics.areEqual is null-tolerant, so two null fields compare equal. The && chain
        // stops at the first field that differs.
        return Intrinsics.areEqual((Object) this.id, (Object) shiftDto.id) && Intrinsics.areEqual((Object) this.title, (Object) shiftDto.title) && Intrinsics.areEqual((Object) this.subTitle, (Object) shiftDto.subTitle) && Intrinsics.areEqual((Object) this.actionType, (Object) shiftDto.actionType) && Intrinsics.areEqual((Object) this.formattedPrice, (Object) shiftDto.formattedPrice) && Intrinsics.areEqual((Object) this.price, (Object) shiftDto.price) && Intrinsics.areEqual((Object) this.currencySymbol, (Object) shiftDto.currencySymbol) && Intrinsics.areEqual((Object) this.organizationName, (Object) shiftDto.organizationName);
    }

    /**
     * seen is the bit mask built by the deserializer, with bit i set when element i was read.
     */
    public ShiftDto(int seen, Long id, String title, String subTitle, Integer actionType, String formattedPrice, Double price, String currencySymbol, String organizationName, SerializationConstructorMarker serializationConstructorMarker) {
        // All eight elements are required; each one sets its bit in the mask.
        if (255 != (seen & 255)) {
            // The call gets both the actual mask and the required mask 255, along with the
            // descriptor, so the exception can name the elements whose bits are clear.
            PluginExceptionsKt.throwMissingFieldException(seen, 255, $serializer.INSTANCE.getDescriptor());
        }
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.actionType = actionType;
        this.formattedPrice = formattedPrice;
        this.price = price;
        this.currencySymbol = currencySymbol;
        this.organizationName = organizationName;
    }

    public final Long getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSubTitle() {
        return this.subTitle;
    }

    public final Integer getActionType() {
        return this.actionType;
    }

    public final String getFormattedPrice() {
        return this.formattedPrice;
    }

    /**
     * Serializer for ShiftDto. The descriptor and child serializers define the element order, and
     * deserialize, serialize and write$Self$domain_release all depend on that order.
     */
    public static final class $serializer implements kotlinx.serialization.internal.GeneratedSerializer {
        public static final $serializer INSTANCE;
        private static final kotlinx.serialization.descriptors.SerialDescriptor descriptor;

        static {
            // INSTANCE is assigned before the descriptor is built, because the descriptor
            // constructor takes this serializer as an argument.
            $serializer $serializer = new $serializer();
            INSTANCE = $serializer;
            // The element count 8 must match the number of addElement calls below and the width of
            // the 255 mask.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.ShiftDto", $serializer, 8);
            // The false flag marks an element as not optional. That is why no defaults exist and a
            // missing key fails construction.
            pluginGeneratedSerialDescriptor.addElement("Id", false);
            pluginGeneratedSerialDescriptor.addElement("Title", false);
            pluginGeneratedSerialDescriptor.addElement("SubTitle", false);
            pluginGeneratedSerialDescriptor.addElement("ActionType", false);
            // Element 4 is stored in formattedPrice. The plain numeric "Price" is element 5.
            pluginGeneratedSerialDescriptor.addElement("PriceString", false);
            pluginGeneratedSerialDescriptor.addElement("Price", false);
            pluginGeneratedSerialDescriptor.addElement("CurrencySymbol", false);
            pluginGeneratedSerialDescriptor.addElement("OrganizationName", false);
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
            // The array is ordered by element index 0–7. Each entry is wrapped with getNullable
            // because any element may carry null.
            return new kotlinx.serialization.KSerializer[]{BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(DoubleSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
        }

        @Override
        public ShiftDto deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDescriptor = getDescriptor();
            // Every element read below goes through this CompositeDecoder. It must be closed with
            // endStructure before the object is built.
            CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
            Long id = null;
            String title;
            String subTitle;
            Integer actionType;
            String formattedPrice;
            Double price;
            String currencySymbol;
            String organizationName;
            int seen;
            // In sequential mode the decoder promises all elements in index order. Each one is
            // read once with no previous value.
            if (beginStructure.decodeSequentially()) {
                id = (Long) beginStructure.decodeNullableSerializableElement(serialDescriptor, 0, LongSerializer.INSTANCE, null);
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                title = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, stringSerializer, null);
                subTitle = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, stringSerializer, null);
                actionType = (Integer) beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, IntSerializer.INSTANCE, null);
                formattedPrice = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 4, stringSerializer, null);
                price = (Double) beginStructure.decodeNullableSerializableElement(serialDescriptor, 5, DoubleSerializer.INSTANCE, null);
                currencySymbol = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 6, stringSerializer, null);
                organizationName = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 7, stringSerializer, null);
                // Every element was read on the path above, so the mask is set to full without any
                // checks.
                seen = 255;
            } else {
                // The fields start as null so a value is defined for keys that never appear. Their
                // bits stay clear, and the constructor then rejects the result.
                boolean decoding = true;
                seen = 0;
                organizationName = null;
                currencySymbol = null;
                price = null;
                title = null;
                subTitle = null;
                actionType = null;
                formattedPrice = null;
                while (decoding) {
                    // The decoder returns the index of the next element it finds, in any order. It
                    // returns -1 once the structure has no more elements.
                    int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                    switch (decodeElementIndex) {
                        case -1:
                            decoding = false;
                            continue;
                        case 0:
                            // The current value is passed as the previous value. If a key appears
                            // twice, it is decoded again and the result is stored in place of the
                            // earlier one. Its bit is simply set again.
                            id = (Long) beginStructure.decodeNullableSerializableElement(serialDescriptor, 0, LongSerializer.INSTANCE, id);
                            seen |= 1;
                            continue;
                        case 1:
                            title = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, title);
                            seen |= 2;
                            continue;
                        case 2:
                            subTitle = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, subTitle);
                            seen |= 4;
                            continue;
                        case 3:
                            actionType = (Integer) beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, IntSerializer.INSTANCE, actionType);
                            seen |= 8;
                            continue;
                        case 4:
                            formattedPrice = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, formattedPrice);
                            seen |= 16;
                            continue;
                        case 5:
                            price = (Double) beginStructure.decodeNullableSerializableElement(serialDescriptor, 5, DoubleSerializer.INSTANCE, price);
                            seen |= 32;
                            continue;
                        case 6:
                            currencySymbol = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 6, StringSerializer.INSTANCE, currencySymbol);
                            seen |= 64;
                            continue;
                        case 7:
                            organizationName = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 7, StringSerializer.INSTANCE, organizationName);
                            seen |= 128;
                            continue;
                        // An index outside 0–7 cannot be mapped to a field, so decoding stops with
                        // an UnknownFieldException.
                        default:
                            throw new UnknownFieldException(decodeElementIndex);
                    }
                }
            }
            // The structure is closed before the object is constructed. If the constructor then
            // throws over a missing element, the decoder has already finished this structure.
            beginStructure.endStructure(serialDescriptor);
            // The null marker only selects this mask-checking constructor. The required-element
            // check happens inside it.
            return new ShiftDto(seen, id, title, subTitle, actionType, formattedPrice, price, currencySymbol, organizationName, (SerializationConstructorMarker) null);
        }

        /**
         * Typed entry point that opens the structure, delegates the field writes, and closes the
         * structure, in that order.
         */
        public void serialize(Encoder encoder, ShiftDto shiftDto) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(shiftDto, "value");
            SerialDescriptor serialDescriptor = getDescriptor();
            CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
            // The write is delegated to the static method on ShiftDto, which reads the private
            // fields directly.
            ShiftDto.write$Self$domain_release(shiftDto, beginStructure, serialDescriptor);
            beginStructure.endStructure(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Bridge for the untyped interface method. A value that is not a ShiftDto throws
            // ClassCastException here.
            serialize(encoder, (ShiftDto) value);
        }

        @Override
        public kotlinx.serialization.KSerializer[] typeParametersSerializers() {
            // Uses the interface's default, since ShiftDto declares no type parameters.
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    public final String getOrganizationName() {
        return this.organizationName;
    }

    /**
     * Writes all eight elements under the same indices the descriptor and the decoder use. Each
     * value is passed to encodeNullableSerializableElement even when it is null.
     */
    public static final void write$Self$domain_release(ShiftDto shiftDto, CompositeEncoder compositeEncoder, kotlinx.serialization.descriptors.SerialDescriptor serialDescriptor) {
        // A single StringSerializer reference is reused for the five String elements that follow.
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 0, LongSerializer.INSTANCE, shiftDto.id);
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 1, stringSerializer, shiftDto.title);
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 2, stringSerializer, shiftDto.subTitle);
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 3, IntSerializer.INSTANCE, shiftDto.actionType);
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 4, stringSerializer, shiftDto.formattedPrice);
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 5, DoubleSerializer.INSTANCE, shiftDto.price);
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 6, stringSerializer, shiftDto.currencySymbol);
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 7, stringSerializer, shiftDto.organizationName);
    }
}
