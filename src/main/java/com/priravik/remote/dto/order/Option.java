/*
 * Carries nine optional fields for one option entry and maps them to capitalised keys such as
 * "Name" and "NeedAccept" for both Gson and kotlinx.serialization. The element index of each
 * field, 0 through 8, ties together the descriptor order, the writer, the decoder's switch and the
 * presence bit, 1 shifted left by that index. The shared $childSerializers array supplies the
 * OptionCode enum serializer at index 4 to the writer, childSerializers() and deserialize; the
 * other slots stay null because those fields use built-in string and long serializers directly.
 * Decoding collects values and presence bits, then calls the marker constructor, which nulls every
 * field whose bit is clear.
 */
package com.priravik.remote.dto.order;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;

import com.priravik.driver.domain.model.OptionCode;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.EnumsKt;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class Option {
    /**
     * Static entry point whose serializer() hands out the shared $serializer instance.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Indexed by element position, so the array must keep nine slots with the enum serializer at
     * 4; only OptionCode needs a serializer built here, from the constants in OptionCode.values().
     */
    private static final KSerializer[] $childSerializers = {null, null, null, null, EnumsKt.createSimpleEnumSerializer("com.priravik.driver.domain.model.OptionCode", OptionCode.values()), null, null, null, null};

    @SerializedName("Name")
    private final String name;

    @SerializedName("UnitInfo")
    private final String unitInfo;

    @SerializedName("Count")
    private final Long count;

    @SerializedName("CountString")
    private final String countString;

    /**
     * Encoded and decoded through the enum serializer at slot 4 of $childSerializers rather than a
     * built-in one.
     */
    @SerializedName("OptionType")
    private final OptionCode optionType;

    @SerializedName("DataType")
    private final String dataType;

    @SerializedName("VisibleType")
    private final Long visibleType;

    @SerializedName("Source")
    private final String source;

    /**
     * Read through isNeedAccept, which counts only positive values as true.
     */
    @SerializedName("NeedAccept")
    private final Long needAccept;

    public Option() {
        // 511 is binary 111111111, one bit for each of the nine parameters, so every field ends up
        // null.
        this((String) null, (String) null, (Long) null, (String) null, (OptionCode) null, (String) null, (Long) null, (String) null, (Long) null, 511, (DefaultConstructorMarker) null);
    }

    /**
     * Each of the nine blocks below follows one rule: write element i only when its field is
     * non-null or the format asks for defaults, because null is every field's default; elements go
     * out in index order 0 to 8.
     */
    public static final void write$Self$domain_release(Option self, CompositeEncoder output, SerialDescriptor serialDesc) {
        KSerializer[] childSerializers = $childSerializers;
        boolean xIsNull = true;
        if (output.shouldEncodeElementDefault(serialDesc, 0) || self.name != null) {
            xIsNull = false;
        }
        if (!xIsNull) {
            output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, self.name);
        }
        boolean xIsNull2 = true;
        if (output.shouldEncodeElementDefault(serialDesc, 1) || self.unitInfo != null) {
            xIsNull2 = false;
        }
        if (!xIsNull2) {
            output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, self.unitInfo);
        }
        boolean xIsNull3 = true;
        if (output.shouldEncodeElementDefault(serialDesc, 2) || self.count != null) {
            xIsNull3 = false;
        }
        if (!xIsNull3) {
            output.encodeNullableSerializableElement(serialDesc, 2, LongSerializer.INSTANCE, self.count);
        }
        boolean xIsNull4 = true;
        if (output.shouldEncodeElementDefault(serialDesc, 3) || self.countString != null) {
            xIsNull4 = false;
        }
        if (!xIsNull4) {
            output.encodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, self.countString);
        }
        boolean xIsNull5 = true;
        if (output.shouldEncodeElementDefault(serialDesc, 4) || self.optionType != null) {
            xIsNull5 = false;
        }
        if (!xIsNull5) {
            // optionType is an enum, so it goes through the enum serializer kept at slot 4 of the
            // shared array instead of a built-in one.
            output.encodeNullableSerializableElement(serialDesc, 4, childSerializers[4], self.optionType);
        }
        boolean xIsNull6 = true;
        if (output.shouldEncodeElementDefault(serialDesc, 5) || self.dataType != null) {
            xIsNull6 = false;
        }
        if (!xIsNull6) {
            output.encodeNullableSerializableElement(serialDesc, 5, StringSerializer.INSTANCE, self.dataType);
        }
        boolean xIsNull7 = true;
        if (output.shouldEncodeElementDefault(serialDesc, 6) || self.visibleType != null) {
            xIsNull7 = false;
        }
        if (!xIsNull7) {
            output.encodeNullableSerializableElement(serialDesc, 6, LongSerializer.INSTANCE, self.visibleType);
        }
        boolean xIsNull8 = true;
        if (output.shouldEncodeElementDefault(serialDesc, 7) || self.source != null) {
            xIsNull8 = false;
        }
        if (!xIsNull8) {
            output.encodeNullableSerializableElement(serialDesc, 7, StringSerializer.INSTANCE, self.source);
        }
        boolean xIsNull9 = true;
        if (output.shouldEncodeElementDefault(serialDesc, 8) || self.needAccept != null) {
            xIsNull9 = false;
        }
        if (!xIsNull9) {
            output.encodeNullableSerializableElement(serialDesc, 8, LongSerializer.INSTANCE, self.needAccept);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Option)) {
            return false;
        }
        Option other = (Option) o;
        // Fields are compared in declaration order and the chain stops at the first mismatch;
        // optionType uses != because each enum constant exists once, while the others go through
        // areEqual, which treats two nulls as equal.
        return !Intrinsics.areEqual(this.name, other.name) ? false : !Intrinsics.areEqual(this.unitInfo, other.unitInfo) ? false : !Intrinsics.areEqual(this.count, other.count) ? false : !Intrinsics.areEqual(this.countString, other.countString) ? false : this.optionType != other.optionType ? false : !Intrinsics.areEqual(this.dataType, other.dataType) ? false : !Intrinsics.areEqual(this.visibleType, other.visibleType) ? false : !Intrinsics.areEqual(this.source, other.source) ? false : Intrinsics.areEqual(this.needAccept, other.needAccept);
    }

    public final String getCountString() {
        return this.countString;
    }

    public final String getName() {
        return this.name;
    }

    public final OptionCode getOptionType() {
        return this.optionType;
    }

    public final String getSource() {
        return this.source;
    }

    public final Long getVisibleType() {
        return this.visibleType;
    }

    @Override
    public int hashCode() {
        String name = this.name;
        // Each step adds the field's hash, 0 for null, and multiplies by 31; for an Option whose
        // only set field is needAccept = 5L, every product stays 0 and the result is
        // Long.hashCode(5) = 5.
        int result = (name != null ? name.hashCode() : 0) * 31;
        String unitInfo = this.unitInfo;
        int result2 = (result + (unitInfo != null ? unitInfo.hashCode() : 0)) * 31;
        Long count = this.count;
        int result3 = (result2 + (count != null ? count.hashCode() : 0)) * 31;
        String countString = this.countString;
        int result4 = (result3 + (countString != null ? countString.hashCode() : 0)) * 31;
        OptionCode optionType = this.optionType;
        int result5 = (result4 + (optionType != null ? optionType.hashCode() : 0)) * 31;
        String dataType = this.dataType;
        int result6 = (result5 + (dataType != null ? dataType.hashCode() : 0)) * 31;
        Long visibleType = this.visibleType;
        int result7 = (result6 + (visibleType != null ? visibleType.hashCode() : 0)) * 31;
        String source = this.source;
        int result8 = (result7 + (source != null ? source.hashCode() : 0)) * 31;
        Long needAccept = this.needAccept;
        return result8 + (needAccept != null ? needAccept.hashCode() : 0);
    }

    /**
     * True only for a positive value: 1L gives true, while null, 0L and negative values give
     * false.
     */
    public final boolean isNeedAccept() {
        Long needAccept = this.needAccept;
        return needAccept != null && needAccept.longValue() > 0L;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, unlike Item.toString, which prints an empty string.
        return "Option(name=" + this.name + ", unitInfo=" + this.unitInfo + ", count=" + this.count + ", countString=" + this.countString + ", optionType=" + this.optionType + ", dataType=" + this.dataType + ", visibleType=" + this.visibleType + ", source=" + this.source + ", needAccept=" + this.needAccept + ")";
    }

    /**
     * The no-arg and mask constructors end here; the serializer's constructor sets the fields
     * itself.
     */
    public Option(String name, String unitInfo, Long count, String countString, OptionCode optionType, String dataType, Long visibleType, String source, Long needAccept) {
        this.name = name;
        this.unitInfo = unitInfo;
        this.count = count;
        this.countString = countString;
        this.optionType = optionType;
        this.dataType = dataType;
        this.visibleType = visibleType;
        this.source = source;
        this.needAccept = needAccept;
    }

    // Default-arguments constructor: a set bit in mask replaces the matching argument with null.
    public Option(String name, String unitInfo, Long count, String countString, OptionCode optionType, String dataType, Long visibleType, String source, Long needAccept, int mask, DefaultConstructorMarker marker) {
        // Bit i of mask stands for parameter i in declaration order; mask 2, for example, nulls
        // only unitInfo and passes the other eight arguments through.
        this((mask & 1) != 0 ? null : name, (mask & 2) != 0 ? null : unitInfo, (mask & 4) != 0 ? null : count, (mask & 8) != 0 ? null : countString, (mask & 16) != 0 ? null : optionType, (mask & 32) != 0 ? null : dataType, (mask & 64) != 0 ? null : visibleType, (mask & 128) != 0 ? null : source, (mask & 256) != 0 ? null : needAccept);
    }

    // Used by the serializer: a clear bit in seenMask means the field was absent from the input.
    public Option(int seenMask, String name, String unitInfo, Long count, String countString, OptionCode optionType, String dataType, Long visibleType, String source, Long needAccept, SerializationConstructorMarker marker) {
        // Example: seenMask 5 has the 1 and 4 bits set, so name and count keep their decoded
        // values and the other seven fields are null regardless of the arguments.
        if ((seenMask & 1) == 0) {
            this.name = null;
        } else {
            this.name = name;
        }
        if ((seenMask & 2) == 0) {
            this.unitInfo = null;
        } else {
            this.unitInfo = unitInfo;
        }
        if ((seenMask & 4) == 0) {
            this.count = null;
        } else {
            this.count = count;
        }
        if ((seenMask & 8) == 0) {
            this.countString = null;
        } else {
            this.countString = countString;
        }
        if ((seenMask & 16) == 0) {
            this.optionType = null;
        } else {
            this.optionType = optionType;
        }
        if ((seenMask & 32) == 0) {
            this.dataType = null;
        } else {
            this.dataType = dataType;
        }
        if ((seenMask & 64) == 0) {
            this.visibleType = null;
        } else {
            this.visibleType = visibleType;
        }
        if ((seenMask & 128) == 0) {
            this.source = null;
        } else {
            this.source = source;
        }
        if ((seenMask & 256) == 0) {
            this.needAccept = null;
        } else {
            this.needAccept = needAccept;
        }
    }

    public static final class $serializer implements GeneratedSerializer<Option> {
        public static final $serializer INSTANCE = new $serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        private $serializer() {
        }

        static {
            // Nine elements, each marked optional so any key may be missing; their order fixes the
            // indices 0 to 8 used by the writer, the decode switch and the presence mask.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.order.Option", INSTANCE, 9);
            serialDescriptor.addElement("Name", true);
            serialDescriptor.addElement("UnitInfo", true);
            serialDescriptor.addElement("Count", true);
            serialDescriptor.addElement("CountString", true);
            serialDescriptor.addElement("OptionType", true);
            serialDescriptor.addElement("DataType", true);
            serialDescriptor.addElement("VisibleType", true);
            serialDescriptor.addElement("Source", true);
            serialDescriptor.addElement("NeedAccept", true);
            descriptor = serialDescriptor;
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            // Returns one nullable serializer per element in descriptor order; slot 4 wraps the
            // enum serializer from the shared array, so OptionCode can also be null.
            KSerializer[] childSerializers = Option.$childSerializers;
            KSerializer<?>[] serializers = new KSerializer[9];
            serializers[0] = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
            serializers[1] = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
            serializers[2] = BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE);
            serializers[3] = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
            serializers[4] = BuiltinSerializersKt.getNullable(childSerializers[4]);
            serializers[5] = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
            serializers[6] = BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE);
            serializers[7] = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
            serializers[8] = BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE);
            return serializers;
        }

        @Override
        public Option deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeDecoder decodeHelper = decoder.beginStructure(descriptor2);
            KSerializer[] childSerializers = Option.$childSerializers;
            String nameValue = null;
            String unitInfoValue = null;
            Long countNumberValue = null;
            String countStringValue = null;
            OptionCode optionTypeValue = null;
            String dataTypeStringValue = null;
            Long visibleTypeNumberValue = null;
            String sourceStringValue = null;
            boolean loop = true;
            // Collects one presence bit per element, 1 shifted left by the element index, for the
            // marker constructor.
            int localBitMaskOfSetParameters0 = 0;
            Long needAcceptNumberValue = null;
            // Sequential mode supplies all nine elements in order, so each is read once and the
            // mask is set to 511, marking every field present.
            if (decodeHelper.decodeSequentially()) {
                nameValue = (String) decodeHelper.decodeNullableSerializableElement(descriptor2, 0, StringSerializer.INSTANCE, (String) null);
                unitInfoValue = (String) decodeHelper.decodeNullableSerializableElement(descriptor2, 1, StringSerializer.INSTANCE, (String) null);
                countNumberValue = (Long) decodeHelper.decodeNullableSerializableElement(descriptor2, 2, LongSerializer.INSTANCE, (Long) null);
                countStringValue = (String) decodeHelper.decodeNullableSerializableElement(descriptor2, 3, StringSerializer.INSTANCE, (String) null);
                optionTypeValue = (OptionCode) decodeHelper.decodeNullableSerializableElement(descriptor2, 4, childSerializers[4], (OptionCode) null);
                dataTypeStringValue = (String) decodeHelper.decodeNullableSerializableElement(descriptor2, 5, StringSerializer.INSTANCE, (String) null);
                visibleTypeNumberValue = (Long) decodeHelper.decodeNullableSerializableElement(descriptor2, 6, LongSerializer.INSTANCE, (Long) null);
                sourceStringValue = (String) decodeHelper.decodeNullableSerializableElement(descriptor2, 7, StringSerializer.INSTANCE, (String) null);
                needAcceptNumberValue = (Long) decodeHelper.decodeNullableSerializableElement(descriptor2, 8, LongSerializer.INSTANCE, (Long) null);
                localBitMaskOfSetParameters0 = 511;
            } else {
                while (loop) {
                    // -1 signals the end of the object; a repeated key replaces the earlier value,
                    // which is passed in as the previous value, and an index outside 0 to 8 raises
                    // UnknownFieldException.
                    int localDecodeElementIndex = decodeHelper.decodeElementIndex(descriptor2);
                    switch (localDecodeElementIndex) {
                        case -1:
                            loop = false;
                            break;
                        case 0:
                            nameValue = (String) decodeHelper.decodeNullableSerializableElement(descriptor2, 0, StringSerializer.INSTANCE, nameValue);
                            localBitMaskOfSetParameters0 |= 1;
                            break;
                        case 1:
                            unitInfoValue = (String) decodeHelper.decodeNullableSerializableElement(descriptor2, 1, StringSerializer.INSTANCE, unitInfoValue);
                            localBitMaskOfSetParameters0 |= 2;
                            break;
                        case 2:
                            countNumberValue = (Long) decodeHelper.decodeNullableSerializableElement(descriptor2, 2, LongSerializer.INSTANCE, countNumberValue);
                            localBitMaskOfSetParameters0 |= 4;
                            break;
                        case 3:
                            countStringValue = (String) decodeHelper.decodeNullableSerializableElement(descriptor2, 3, StringSerializer.INSTANCE, countStringValue);
                            localBitMaskOfSetParameters0 |= 8;
                            break;
                        case 4:
                            // The enum serializer from the shared array turns the incoming value
                            // into an OptionCode constant or null.
                            optionTypeValue = (OptionCode) decodeHelper.decodeNullableSerializableElement(descriptor2, 4, childSerializers[4], optionTypeValue);
                            localBitMaskOfSetParameters0 |= 16;
                            break;
                        case 5:
                            dataTypeStringValue = (String) decodeHelper.decodeNullableSerializableElement(descriptor2, 5, StringSerializer.INSTANCE, dataTypeStringValue);
                            localBitMaskOfSetParameters0 |= 32;
                            break;
                        case 6:
                            visibleTypeNumberValue = (Long) decodeHelper.decodeNullableSerializableElement(descriptor2, 6, LongSerializer.INSTANCE, visibleTypeNumberValue);
                            localBitMaskOfSetParameters0 |= 64;
                            break;
                        case 7:
                            sourceStringValue = (String) decodeHelper.decodeNullableSerializableElement(descriptor2, 7, StringSerializer.INSTANCE, sourceStringValue);
                            localBitMaskOfSetParameters0 |= 128;
                            break;
                        case 8:
                            needAcceptNumberValue = (Long) decodeHelper.decodeNullableSerializableElement(descriptor2, 8, LongSerializer.INSTANCE, needAcceptNumberValue);
                            localBitMaskOfSetParameters0 |= 256;
                            break;
                        default:
                            throw new UnknownFieldException(localDecodeElementIndex);
                    }
                }
            }
            // The structure is closed before the Option is built, so a failure here means no
            // object is returned.
            decodeHelper.endStructure(descriptor2);
            // Arguments must follow the marker constructor's parameter order, mask first, or
            // values would land in the wrong fields.
            return new Option(localBitMaskOfSetParameters0, nameValue, unitInfoValue, countNumberValue, countStringValue, optionTypeValue, dataTypeStringValue, visibleTypeNumberValue, sourceStringValue, needAcceptNumberValue, (SerializationConstructorMarker) null);
        }

        @Override
        public void serialize(Encoder encoder, Option value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            // Elements are written between beginStructure and endStructure;
            // write$Self$domain_release decides which fields appear.
            Option.write$Self$domain_release(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            // Option has no type parameters, so the interface default is used.
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Returns the single shared serializer instance; no new serializer is created per call.
         */
        public final KSerializer<Option> serializer() {
            return $serializer.INSTANCE;
        }
    }
}
