/*
 * Holds one notification button as a title and a link, and converts it between serialized form and
 * the domain ButtonEntity. Reading goes through $serializer.deserialize, which records in a bit
 * mask which of the two keys were present and passes that mask to the seen1 constructor, so an
 * absent key becomes the empty string. Writing goes through serialize into
 * write$Self$domain_release, which leaves out a field equal to "" unless the encoder asks for
 * defaults. The SerializedName annotations give Gson the same keys, Title and Url, that the
 * kotlinx descriptor uses, and the Companion hands out the single serializer instance.
 */
package com.priravik.remote.dto.systemnotification;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import domain.ProblemEntity;

@Serializable
public final class ButtonDto {
    public static final Companion Companion = new Companion(null);

    /**
     * Gson reads and writes this field under Title, the same name the kotlinx descriptor gives
     * element 0, so both libraries agree on the key.
     */
    @SerializedName("Title")
    private final String title;

    /**
     * The field is named deeplink, but both Gson and the kotlinx descriptor use the key Url for
     * it.
     */
    @SerializedName("Url")
    private final String deeplink;

    public ButtonDto(String title, String deeplink) {
        // Each check throws with the parameter's name on null, so any button built through this
        // constructor has two non-null strings.
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(deeplink, "deeplink");
        this.title = title;
        this.deeplink = deeplink;
    }

    /**
     * Both strings go into ButtonEntity unchanged; an empty title or link from an absent key is
     * passed through as "".
     */
    public final ProblemEntity.ButtonEntity toEntity() {
        return new ProblemEntity.ButtonEntity(this.title, this.deeplink);
    }

    public String toString() {
        return "ButtonDto(title=" + this.title + ", deeplink=" + this.deeplink + ")";
    }

    public int hashCode() {
        // The title hash is multiplied by 31 and the deeplink hash is added. For example, title
        // "a" (hash 97) with deeplink "" (hash 0) gives 97 * 31 + 0 = 3007.
        return (this.title.hashCode() * 31) + this.deeplink.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ButtonDto)) {
            return false;
        }
        ButtonDto buttonDto = (ButtonDto) other;
        if (!Intrinsics.areEqual(this.title, buttonDto.title)) {
            return false;
        }
        return Intrinsics.areEqual(this.deeplink, buttonDto.deeplink);
    }

    public ButtonDto() {
        // Mask 3 has both bits set, so this no-argument form yields a button whose title and
        // deeplink are both "".
        this(null, null, 3, null);
    }

    // Fills in "" for every argument whose bit is set in the mask
    public /* synthetic */ ButtonDto(String title, String deeplink, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 keeps the given title and replaces only the deeplink with "".
        this((mask & 1) != 0 ? "" : title, (mask & 2) != 0 ? "" : deeplink);
    }

    public static final void write$Self$domain_release(ButtonDto self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // The title is skipped when it still equals its default "", unless the format is
        // configured to encode defaults. Reading restores "" for an absent key, so a round trip
        // keeps the value either way.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || !Intrinsics.areEqual(self.title, "")) {
            output.encodeStringElement(serialDesc, 0, self.title);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || !Intrinsics.areEqual(self.deeplink, "")) {
            output.encodeStringElement(serialDesc, 1, self.deeplink);
        }
    }

    /**
     * Bit 1 of seen1 means the title was read, and bit 2 means the deeplink was read. A clear bit
     * gives "" instead of the decoder's null placeholder; for example, seen1 = 1 keeps the title
     * and sets the deeplink to "".
     */
    public /* synthetic */ ButtonDto(int seen1, String title, String deeplink, SerializationConstructorMarker serializationConstructorMarker) {
        if ((seen1 & 1) == 0) {
            this.title = "";
        } else {
            this.title = title;
        }
        if ((seen1 & 2) == 0) {
            this.deeplink = "";
        } else {
            this.deeplink = deeplink;
        }
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // Both elements are marked optional (true). Their order fixes indexes 0 and 1 used by
            // every encode and decode call, so reordering them would swap the two fields.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.systemnotification.ButtonDto", INSTANCE, 2);
            serialDescriptor.addElement("Title", true);
            serialDescriptor.addElement("Url", true);
            descriptor = serialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public ButtonDto deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            String title;
            String deeplink;
            int seen1;
            // In sequential mode the format delivers the elements in descriptor order, so both are
            // read one after the other and seen1 is set to 3 directly.
            if (input.decodeSequentially()) {
                title = input.decodeStringElement(descriptor, 0);
                deeplink = input.decodeStringElement(descriptor, 1);
                seen1 = 3;
            } else {
                boolean readNext = true;
                seen1 = 0;
                title = null;
                deeplink = null;
                while (readNext) {
                    // Otherwise the format reports each key's index in any order until it returns
                    // -1. A repeated key overwrites the earlier value, and any index other than 0
                    // or 1 throws UnknownFieldException.
                    int index = input.decodeElementIndex(descriptor);
                    if (index == -1) {
                        readNext = false;
                    } else if (index == 0) {
                        title = input.decodeStringElement(descriptor, 0);
                        seen1 |= 1;
                    } else if (index == 1) {
                        deeplink = input.decodeStringElement(descriptor, 1);
                        seen1 |= 2;
                    } else {
                        throw new UnknownFieldException(index);
                    }
                }
            }
            // endStructure closes the object after all element reads and before the instance is
            // built from the collected values.
            input.endStructure(descriptor);
            return new ButtonDto(seen1, title, deeplink, null);
        }

        public void serialize(Encoder encoder, ButtonDto value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            ButtonDto.write$Self$domain_release(value, output, descriptor);
            output.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (ButtonDto) value);
        }

        @Override
        public KSerializer[] childSerializers() {
            KSerializer[] serializers = new KSerializer[2];
            // Both elements use the String serializer, listed in descriptor order.
            serializers[1] = serializers[0] = StringSerializer.INSTANCE;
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

        public final KSerializer<ButtonDto> serializer() {
            return ButtonDto.$serializer.INSTANCE;
        }
    }
}
