/*
 * Describes a top-up type as it travels on the wire and turns it into the domain TopUpType. On
 * decoding, $serializer reads the six elements either in one fixed order or through an index loop.
 * It records each element it reads as a bit in a mask and hands that mask to the constructor that
 * takes a SerializationConstructorMarker. That constructor rejects input missing TopImage,
 * FooterText or AccountId, and fills in defaults for Name, HeaderText and Instructions. Encoding
 * runs through write$Self$domain_release, which leaves out fields that still hold their defaults
 * unless the format asks for them. toEntity then splits the flat fields into an optional account
 * and a footer.
 */
package com.priravik.remote.dto.kaspro;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import topup.TopUpType;

import footer.TopUpFooter;

@kotlinx.serialization.Serializable
public final class TopUpTypeDto {
    private final String accountId;
    private final String footerText;
    private final String headerText;
    private final List<String> instructions;
    private final String name;
    private final String topImage;
    public static final Companion Companion = new Companion(null);
    /**
     * Holds one cached serializer per element index. Only index 5, the list of strings, has an
     * entry; the plain string slots stay null because childSerializers() builds them itself.
     */
    private static final KSerializer[] childSerializers = {null, null, null, null, null, new ArrayListSerializer(StringSerializer.INSTANCE)};

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // The element names are the wire keys, and the order they are added fixes the indices
            // 0 to 5 used by every decode and encode call below. The boolean marks an element as
            // optional, meaning it may be absent and gets a default: only Name, HeaderText and
            // Instructions are optional.
            PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.kaspro.TopUpTypeDto", INSTANCE, 6);
            generatedDescriptor.addElement("Name", true);
            generatedDescriptor.addElement("TopImage", false);
            generatedDescriptor.addElement("HeaderText", true);
            generatedDescriptor.addElement("FooterText", false);
            generatedDescriptor.addElement("AccountId", false);
            generatedDescriptor.addElement("Instructions", true);
            descriptor = generatedDescriptor;
        }

        private $serializer() {
        }

        @Override
        public KSerializer[] childSerializers() {
            KSerializer[] serializers = TopUpTypeDto.childSerializers;
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            // The entries must follow the descriptor's index order. TopImage, FooterText and
            // AccountId are wrapped as nullable, so an explicit null decodes instead of failing,
            // while Name and HeaderText must be real strings.
            return new KSerializer[]{stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer), stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), serializers[5]};
        }

        @Override
        public TopUpTypeDto deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            KSerializer[] serializers = TopUpTypeDto.childSerializers;
            String name = null;
            String topImage = null;
            String headerText = null;
            String footerText = null;
            String accountId = null;
            List instructions = null;
            int seen;
            // When the format promises every element in declaration order, all six are read
            // straight through and the mask is set to 63 (binary 111111), so no default is applied
            // later.
            if (input.decodeSequentially()) {
                name = input.decodeStringElement(desc, 0);
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                topImage = (String) input.decodeNullableSerializableElement(desc, 1, stringSerializer, null);
                headerText = input.decodeStringElement(desc, 2);
                footerText = (String) input.decodeNullableSerializableElement(desc, 3, stringSerializer, null);
                accountId = (String) input.decodeNullableSerializableElement(desc, 4, stringSerializer, null);
                instructions = (List) input.decodeSerializableElement(desc, 5, serializers[5], null);
                seen = 63;
            } else {
                seen = 0;
                boolean reading = true;
                while (reading) {
                    // Returns the index of the next key present in the input, or -1 once the
                    // object ends. Keys may come in any order, and an index outside 0 to 5 throws
                    // UnknownFieldException.
                    int index = input.decodeElementIndex(desc);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            name = input.decodeStringElement(desc, 0);
                            seen |= 1;
                            break;
                        case 1:
                            // The value read so far is passed as the previous value, so a repeated
                            // key replaces it; the mask bit is set whether or not the value is
                            // null.
                            topImage = (String) input.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, topImage);
                            seen |= 2;
                            break;
                        case 2:
                            headerText = input.decodeStringElement(desc, 2);
                            seen |= 4;
                            break;
                        case 3:
                            footerText = (String) input.decodeNullableSerializableElement(desc, 3, StringSerializer.INSTANCE, footerText);
                            seen |= 8;
                            break;
                        case 4:
                            accountId = (String) input.decodeNullableSerializableElement(desc, 4, StringSerializer.INSTANCE, accountId);
                            seen |= 0x10;
                            break;
                        case 5:
                            instructions = (List) input.decodeSerializableElement(desc, 5, serializers[5], instructions);
                            seen |= 0x20;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            input.endStructure(desc);
            // For example, input holding only TopImage, FooterText and AccountId yields a mask of
            // 2 | 8 | 16 = 26. That passes the required check, and the constructor gives name "",
            // headerText "" and an empty instruction list.
            return new TopUpTypeDto(seen, name, topImage, headerText, footerText, accountId, instructions, null);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        public void serialize(Encoder encoder, TopUpTypeDto value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            TopUpTypeDto.write$Self$domain_release(value, output, desc);
            output.endStructure(desc);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (TopUpTypeDto) value);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    /**
     * Bit i of seen is set when element i was present in the input; defaults are chosen from these
     * bits, never from whether the argument is null.
     */
    public TopUpTypeDto(int seen, String name, String topImage, String headerText, String footerText, String accountId, List instructions, SerializationConstructorMarker serializationConstructorMarker) {
        // topImage, footerText and accountId (bits 1, 3 and 4) are required
        if (26 != (seen & 0x1a)) {
            // For example, seen = 24 (TopImage absent) gives 24 & 26 = 24, not 26, so a
            // missing-field error naming the absent elements is thrown before any field is set.
            PluginExceptionsKt.throwMissingFieldException(seen, 26, $serializer.INSTANCE.getDescriptor());
        }
        if ((seen & 1) == 0) {
            this.name = "";
        } else {
            this.name = name;
        }
        this.topImage = topImage;
        if ((seen & 4) == 0) {
            this.headerText = "";
        } else {
            this.headerText = headerText;
        }
        this.footerText = footerText;
        this.accountId = accountId;
        if ((seen & 0x20) == 0) {
            this.instructions = CollectionsKt.emptyList();
        } else {
            this.instructions = instructions;
        }
    }

    public static final void write$Self$domain_release(TopUpTypeDto self, CompositeEncoder output, SerialDescriptor serialDesc) {
        KSerializer[] serializers = childSerializers;
        // Unless the format asks for defaults, an empty name is skipped. Decoding the result
        // restores "" from the missing bit, so the round trip keeps the value.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || !Intrinsics.areEqual(self.name, "")) {
            output.encodeStringElement(serialDesc, 0, self.name);
        }
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // TopImage, FooterText and AccountId have no default, so they are always written, null or
        // not, which keeps the required check passing on re-read.
        output.encodeNullableSerializableElement(serialDesc, 1, stringSerializer, self.topImage);
        if (output.shouldEncodeElementDefault(serialDesc, 2) || !Intrinsics.areEqual(self.headerText, "")) {
            output.encodeStringElement(serialDesc, 2, self.headerText);
        }
        output.encodeNullableSerializableElement(serialDesc, 3, stringSerializer, self.footerText);
        output.encodeNullableSerializableElement(serialDesc, 4, stringSerializer, self.accountId);
        // An instruction list is skipped when it equals the empty list by List equality, so any
        // empty list is left out, not just the shared default instance.
        if (output.shouldEncodeElementDefault(serialDesc, 5) || !Intrinsics.areEqual(self.instructions, CollectionsKt.emptyList())) {
            output.encodeSerializableElement(serialDesc, 5, serializers[5], self.instructions);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TopUpTypeDto)) {
            return false;
        }
        TopUpTypeDto topUpTypeDto = (TopUpTypeDto) other;
        if (!Intrinsics.areEqual(this.name, topUpTypeDto.name) || !Intrinsics.areEqual(this.topImage, topUpTypeDto.topImage) || !Intrinsics.areEqual(this.headerText, topUpTypeDto.headerText) || !Intrinsics.areEqual(this.footerText, topUpTypeDto.footerText) || !Intrinsics.areEqual(this.accountId, topUpTypeDto.accountId) || !Intrinsics.areEqual(this.instructions, topUpTypeDto.instructions)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Builds a 31-based hash over the fields in declaration order, counting a null as 0. name,
        // headerText and instructions are not null-checked because each constructor path above
        // gives them a value.
        int nameHash = this.name.hashCode() * 31;
        String topImage = this.topImage;
        int headerHash = (((nameHash + (topImage == null ? 0 : topImage.hashCode())) * 31) + this.headerText.hashCode()) * 31;
        String footerText = this.footerText;
        int footerHash = (headerHash + (footerText == null ? 0 : footerText.hashCode())) * 31;
        String accountId = this.accountId;
        return ((footerHash + (accountId != null ? accountId.hashCode() : 0)) * 31) + this.instructions.hashCode();
    }

    public final TopUpType toEntity() {
        String name = this.name;
        String topImage = this.topImage;
        String accountId = this.accountId;
        // An account exists only when accountId is non-null; headerText travels inside it, so with
        // no accountId the header text does not reach the entity.
        TopUpType.Account account = accountId != null ? new TopUpType.Account(accountId, this.headerText) : null;
        // footerText may be null here, while instructions are never null after construction.
        return new TopUpType(name, topImage, account, new TopUpFooter(this.footerText, this.instructions));
    }

    @Override
    public String toString() {
        return "TopUpTypeDto(name=" + this.name + ", topImage=" + this.topImage + ", headerText=" + this.headerText + ", footerText=" + this.footerText + ", accountId=" + this.accountId + ", instructions=" + this.instructions + ")";
    }
}
