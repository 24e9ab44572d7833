/*
 * Describes one reported problem, made of a code, a name, a description, a criticality text and an
 * optional list of buttons, and maps it to the domain ProblemEntity. Deserialization tracks the
 * five fields in a bit mask (1, 2, 4, 8, 16). The seen1 constructor then fills each absent string
 * with "" and an absent button list with null. Serialization omits fields still at those defaults
 * unless the encoder requests them. The buttons element uses a list serializer built on
 * ButtonDto's serializer and stored at index 4 of $childSerializers, while the four strings are
 * encoded directly. toEntity turns the criticality text into ProblemEntity.Criticality and each
 * ButtonDto into a ButtonEntity.
 */
package com.priravik.remote.dto.systemnotification;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.internal.ArrayListSerializer;

import com.google.gson.annotations.SerializedName;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import domain.ProblemEntity;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

@Serializable
public final class ProblemDto {
    public static final Companion Companion = new Companion(null);
    /**
     * Slots line up with descriptor indexes. Only index 4 holds a serializer, because the four
     * string elements are written and read with encodeStringElement and decodeStringElement and
     * need no entry.
     */
    private static final KSerializer[] $childSerializers = {null, null, null, null, new ArrayListSerializer(ButtonDto.$serializer.INSTANCE)};

    @SerializedName("Code")
    private final String code;

    @SerializedName("Name")
    private final String name;

    @SerializedName("Description")
    private final String description;

    @SerializedName("Criticality")
    private final String criticality;

    /**
     * Unlike the strings, this may be null, and toEntity, hashCode and the encoder each handle the
     * null case separately. An empty list stays empty rather than turning into null.
     */
    @SerializedName("Buttons")
    private final List<ButtonDto> buttons;

    public ProblemDto(String code, String name, String description, String criticality, List<ButtonDto> buttons) {
        // Only the four strings are checked; a null buttons list is accepted.
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(criticality, "criticality");
        this.code = code;
        this.name = name;
        this.description = description;
        this.criticality = criticality;
        this.buttons = buttons;
    }

    public final ProblemEntity toEntity() {
        List buttonEntities;
        String code = this.code;
        String name = this.name;
        String description = this.description;
        // Converting the raw text is left to Criticality.Companion.fromValue, including the ""
        // given for an absent key. What comes back for text it does not recognise depends on that
        // method.
        ProblemEntity.Criticality criticality = ProblemEntity.Criticality.Companion.fromValue(this.criticality);
        List<ButtonDto> buttons = this.buttons;
        if (buttons != null) {
            // The result is presized to the number of buttons. The fallback 10 applies only to
            // iterables that are not collections, which a List never is.
            buttonEntities = new ArrayList(CollectionsKt.collectionSizeOrDefault(buttons, 10));
            // Buttons are converted one by one in list order, so the entity keeps the order they
            // had in the payload.
            for (ButtonDto entity : buttons) {
                buttonEntities.add(entity.toEntity());
            }
        } else {
            // A null list stays null in the entity instead of becoming an empty list, so an absent
            // Buttons key and an empty array remain distinguishable.
            buttonEntities = null;
        }
        return new ProblemEntity(code, name, description, criticality, buttonEntities);
    }

    public String toString() {
        return "ProblemDto(code=" + this.code + ", name=" + this.name + ", description=" + this.description + ", criticality=" + this.criticality + ", buttons=" + this.buttons + ")";
    }

    public int hashCode() {
        // The four string hashes are folded with factor 31, and the total is multiplied by 31 once
        // more before the list hash is added. For example, all four strings "" with buttons null
        // give 0.
        int hashCode = ((((((this.code.hashCode() * 31) + this.name.hashCode()) * 31) + this.description.hashCode()) * 31) + this.criticality.hashCode()) * 31;
        List<ButtonDto> list = this.buttons;
        return hashCode + (list == null ? 0 : list.hashCode());
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProblemDto)) {
            return false;
        }
        ProblemDto problemDto = (ProblemDto) other;
        if (!Intrinsics.areEqual(this.code, problemDto.code)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, problemDto.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.description, problemDto.description)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.criticality, problemDto.criticality)) {
            return false;
        }
        // Two null lists count as equal. Non-null lists are compared element by element with
        // ButtonDto.equals.
        return Intrinsics.areEqual(this.buttons, problemDto.buttons);
    }

    public ProblemDto() {
        // Mask 31 sets all five bits, so every string becomes "" and buttons becomes null.
        this((String) null, (String) null, (String) null, (String) null, (List) null, 31, (DefaultConstructorMarker) null);
    }

    // Fills in "" (or null for the buttons) for every argument whose bit is set in the mask
    public /* synthetic */ ProblemDto(String code, String name, String description, String criticality, List buttons, int mask, DefaultConstructorMarker marker) {
        // The criticality test is written the other way round but has the same effect: bit 8 set
        // gives "", and bit 8 clear keeps the argument. For example, mask 16 keeps all four
        // strings and nulls only the buttons.
        this((mask & 1) != 0 ? "" : code, (mask & 2) != 0 ? "" : name, (mask & 4) != 0 ? "" : description, (mask & 8) == 0 ? criticality : "",
                (mask & 16) != 0 ? null : buttons);
    }

    public static final void write$Self$domain_release(ProblemDto self, CompositeEncoder output, SerialDescriptor serialDesc) {
        KSerializer[] kSerializerArr = $childSerializers;
        if (output.shouldEncodeElementDefault(serialDesc, 0) || !Intrinsics.areEqual(self.code, "")) {
            output.encodeStringElement(serialDesc, 0, self.code);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || !Intrinsics.areEqual(self.name, "")) {
            output.encodeStringElement(serialDesc, 1, self.name);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || !Intrinsics.areEqual(self.description, "")) {
            output.encodeStringElement(serialDesc, 2, self.description);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || !Intrinsics.areEqual(self.criticality, "")) {
            output.encodeStringElement(serialDesc, 3, self.criticality);
        }
        // The default for buttons is null, so it is written only when non-null or when defaults
        // are requested. In the latter case a null list goes out as an explicit null through the
        // nullable element call.
        if (output.shouldEncodeElementDefault(serialDesc, 4) || self.buttons != null) {
            output.encodeNullableSerializableElement(serialDesc, 4, kSerializerArr[4], self.buttons);
        }
    }

    /**
     * Each clear bit in seen1 gives its field the default instead of the decoder's null
     * placeholder. For example, seen1 = 5 (bits 1 and 4) keeps the code and description, sets the
     * name and criticality to "", and leaves buttons null.
     */
    public /* synthetic */ ProblemDto(int seen1, String code, String name, String description, String criticality, List buttons, SerializationConstructorMarker serializationConstructorMarker) {
        if ((seen1 & 1) == 0) {
            this.code = "";
        } else {
            this.code = code;
        }
        if ((seen1 & 2) == 0) {
            this.name = "";
        } else {
            this.name = name;
        }
        if ((seen1 & 4) == 0) {
            this.description = "";
        } else {
            this.description = description;
        }
        if ((seen1 & 8) == 0) {
            this.criticality = "";
        } else {
            this.criticality = criticality;
        }
        if ((seen1 & 16) == 0) {
            this.buttons = null;
        } else {
            this.buttons = buttons;
        }
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // All five elements are optional. Their indexes 0 to 4 match $childSerializers and the
            // seen1 bits, where each bit is 1 shifted left by the index.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.systemnotification.ProblemDto", INSTANCE, 5);
            serialDescriptor.addElement("Code", true);
            serialDescriptor.addElement("Name", true);
            serialDescriptor.addElement("Description", true);
            serialDescriptor.addElement("Criticality", true);
            serialDescriptor.addElement("Buttons", true);
            descriptor = serialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public ProblemDto deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            KSerializer[] serializers = ProblemDto.$childSerializers;
            String code;
            String name;
            String description;
            String criticality;
            List buttons;
            int seen1;
            // In sequential mode all five elements are read in order and seen1 is set to 31, so no
            // field falls back to a default.
            if (input.decodeSequentially()) {
                code = input.decodeStringElement(descriptor, 0);
                name = input.decodeStringElement(descriptor, 1);
                description = input.decodeStringElement(descriptor, 2);
                criticality = input.decodeStringElement(descriptor, 3);
                buttons = (List) input.decodeNullableSerializableElement(descriptor, 4, serializers[4], null);
                seen1 = 31;
            } else {
                boolean readNext = true;
                seen1 = 0;
                code = null;
                name = null;
                description = null;
                criticality = null;
                buttons = null;
                while (readNext) {
                    int index = input.decodeElementIndex(descriptor);
                    if (index == -1) {
                        readNext = false;
                    } else if (index == 0) {
                        code = input.decodeStringElement(descriptor, 0);
                        seen1 |= 1;
                    } else if (index == 1) {
                        name = input.decodeStringElement(descriptor, 1);
                        seen1 |= 2;
                    } else if (index == 2) {
                        description = input.decodeStringElement(descriptor, 2);
                        seen1 |= 4;
                    } else if (index == 3) {
                        criticality = input.decodeStringElement(descriptor, 3);
                        seen1 |= 8;
                    } else if (index == 4) {
                        // The buttons read so far are passed as the previous value, so for a
                        // repeated Buttons key the decoder may merge into or replace the earlier
                        // list; which one it does is up to the format.
                        buttons = (List) input.decodeNullableSerializableElement(descriptor, 4, serializers[4], buttons);
                        seen1 |= 16;
                    } else {
                        // Any index outside 0 to 4 aborts decoding with UnknownFieldException.
                        throw new UnknownFieldException(index);
                    }
                }
            }
            input.endStructure(descriptor);
            return new ProblemDto(seen1, code, name, description, criticality, buttons, null);
        }

        public void serialize(Encoder encoder, ProblemDto value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            ProblemDto.write$Self$domain_release(value, output, descriptor);
            output.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (ProblemDto) value);
        }

        @Override
        public KSerializer[] childSerializers() {
            // The list serializer is wrapped as nullable so that the buttons element is described
            // as accepting null, in line with the nullable encode and decode calls used for it.
            KSerializer buttonsSerializer = BuiltinSerializersKt.getNullable(ProblemDto.$childSerializers[4]);
            KSerializer[] serializers = new KSerializer[5];
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            serializers[0] = stringSerializer;
            serializers[1] = stringSerializer;
            serializers[2] = stringSerializer;
            serializers[3] = stringSerializer;
            serializers[4] = buttonsSerializer;
            return serializers;
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    public static final class Companion {
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final KSerializer<ProblemDto> serializer() {
            return ProblemDto.$serializer.INSTANCE;
        }
    }
}
