/*
 * Describes a group of purchased items in an order, with kotlinx.serialization support and Gson
 * keys that match the serial names. $serializer.deserialize fills a seen1 bit mask for the
 * elements present and passes it to the mask-taking constructor. serialize delegates to
 * write$Self$domain_release. The item list uses the list serializer at index 2 of
 * $childSerializers, which encoding, decoding and childSerializers share. The accessors turn nulls
 * into usable values: getType falls back to delivery, and the balance and icon getters fall back
 * to an empty string. assemblyString joins the title and each item's toString into a markup
 * summary.
 */
package com.priravik.remote.dto.order;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.internal.ArrayListSerializer;

import kotlin.collections.CollectionsKt;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

@Serializable
public final class Purchases {
    public static final Companion Companion = new Companion(null);
    /**
     * Serializers by element index. Only index 2, the ArrayListSerializer of Item, is filled,
     * because the other elements name their serializers directly. It is read as serializers[2]
     * when encoding, decoding and building childSerializers.
     */
    private static final KSerializer[] $childSerializers = {
            null,
            null,
            new ArrayListSerializer(Item.$serializer.INSTANCE),
            null,
            null
    };

    /**
     * These Gson keys equal the serial names added to the descriptor, so both libraries use the
     * same JSON keys.
     */
    @SerializedName("Title") private final String title;
    @SerializedName("TotalAmount") private final TotalAmount totalAmount;
    @SerializedName("Items") private final List<Item> items;
    @SerializedName("TypeCode") private final String typeCode;
    /**
     * Raw icon value, read through getIconUrl, which turns null into an empty string.
     */
    @SerializedName("IconUrl") private final String _iconURL;
    

    // Each bit of seen1 marks an element that was present in the decoded input
    public Purchases(int seen1, String title, TotalAmount totalAmount, List items, String typeCode,
                                     String iconURL, SerializationConstructorMarker serializationConstructorMarker) {
        // Bit order follows the descriptor: 1 title, 2 totalAmount, 4 items, 8 typeCode, 16 icon
        // URL. A clear bit nulls the field whatever the argument, so seen1 = 4 keeps only the item
        // list.
        if ((seen1 & 0b1) == 0) {
            this.title = null;
        } else {
            this.title = title;
        }
        if ((seen1 & 0b10) == 0) {
            this.totalAmount = null;
        } else {
            this.totalAmount = totalAmount;
        }
        if ((seen1 & 0b100) == 0) {
            this.items = null;
        } else {
            this.items = items;
        }
        if ((seen1 & 0b1000) == 0) {
            this.typeCode = null;
        } else {
            this.typeCode = typeCode;
        }
        if ((seen1 & 0b10000) == 0) {
            this._iconURL = null;
        } else {
            this._iconURL = iconURL;
        }
    }

    public Purchases(String title, TotalAmount totalAmount, List<Item> items, String typeCode, String iconURL) {
        this.title = title;
        this.totalAmount = totalAmount;
        this.items = items;
        this.typeCode = typeCode;
        this._iconURL = iconURL;
    }

    /**
     * Each set bit of defaultsMask replaces its argument with null before the call to the
     * five-argument constructor. For example, mask 6 (0b110) nulls totalAmount and items and keeps
     * title, typeCode and iconURL.
     */
    public Purchases(String title, TotalAmount totalAmount, List items, String typeCode, String iconURL, int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        this((defaultsMask & 1) != 0 ? null : title, (defaultsMask & 2) != 0 ? null : totalAmount, (defaultsMask & 4) != 0 ? null : items,
                (defaultsMask & 8) != 0 ? null : typeCode, (defaultsMask & 0x10) != 0 ? null : iconURL);
    }

    public Purchases() {
        // 31 is 0b11111, so all five arguments default and every field starts null.
        this((String)null, (TotalAmount)null, (List)null, (String)null, (String)null, 31, (DefaultConstructorMarker) null);
    }

    /**
     * Writes elements 0 to 4 in index order. An element is skipped only when it is null and the
     * encoder says defaults need not be encoded at that index; otherwise it is written, a null
     * included.
     */
    public static final void write$Self$domain_release(Purchases self, CompositeEncoder output, SerialDescriptor serialDesc) {
        KSerializer[] serializers = $childSerializers;
        if ((!output.shouldEncodeElementDefault(serialDesc, 0)) && self.title == null) {
        } else {
            output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, self.title);
        }

        if ((!output.shouldEncodeElementDefault(serialDesc, 1)) && self.totalAmount == null) {
        } else {
            output.encodeNullableSerializableElement(serialDesc, 1, TotalAmount.$serializer.INSTANCE, self.totalAmount);
        }

        if ((!output.shouldEncodeElementDefault(serialDesc, 2)) && self.items == null) {
        } else {
            // The list is written with the Item list serializer from $childSerializers, not one
            // built here.
            output.encodeNullableSerializableElement(serialDesc, 2, serializers[2], self.items);
        }

        if ((!output.shouldEncodeElementDefault(serialDesc, 3)) && self.typeCode == null) {
        } else {
            output.encodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, self.typeCode);
        }

        if ((!output.shouldEncodeElementDefault(serialDesc, 4)) && self._iconURL == null) {
        } else {
            output.encodeNullableSerializableElement(serialDesc, 4, StringSerializer.INSTANCE, self._iconURL);
        }
    }

    
    /**
     * A null typeCode reads as delivery; any non-null value, even an empty one, is returned
     * unchanged.
     */
    public final String getType() {
        String typeCode = this.typeCode;
        return typeCode != null ? typeCode : "delivery";
    }

    /**
     * The balance text is the total amount's title, not its value. A missing amount or a missing
     * title both give an empty string.
     */
    public final String getBalance() {
        TotalAmount totalAmount = this.totalAmount;
        if (totalAmount != null) {
            String title = totalAmount.getTitle();
            if (title != null) {
                return title;
            }
        }

        return "";
    }

    /**
     * isBlank makes a whitespace-only title count as no balance, as well as an empty one.
     */
    public final boolean hasBalance() {
        return !StringsKt.isBlank(this.getBalance());
    }

    /**
     * Never returns null; a missing icon URL becomes an empty string, which hasIconUrl treats as
     * absent.
     */
    public final String getIconUrl() {
        String iconURL = this._iconURL;
        return iconURL != null ? iconURL : "";
    }

    public final boolean hasIconUrl() {
        return !StringsKt.isBlank(this.getIconUrl());
    }

    /**
     * Returns the stored list itself, which is null when the element was absent.
     */
    public final List<Item> getItems() {
        return this.items;
    }

    /**
     * True only for a non-null, non-empty list; noItems ^ true is the negation of noItems.
     */
    public final boolean hasItems() {
        Collection items = this.items;
        boolean noItems;
        if (items != null && !items.isEmpty()) {
            noItems = false;
        } else {
            noItems = true;
        }

        return noItems ^ true;
    }

    /**
     * Exact, case-sensitive match on courier. Because a null typeCode reads as delivery, a
     * purchase without a type code is never a courier one.
     */
    public final boolean isCourier() {
        return Intrinsics.areEqual("courier", this.getType());
    }

    
    /**
     * A null item list yields an empty string even when a title exists. Otherwise a non-null title
     * becomes a bold line ending in a line break, and each item's toString follows with a break
     * between items but none after the last. Two items therefore get exactly one break between
     * them, and an empty list leaves only the title part.
     */
    public final String assemblyString() {
        List items = this.items;
        if (items == null) {
            return "";
        } else {
            String title = this.title;
            String result = "";
            if (title != null) {
                title = "<b>" + title + "</b><br>";
                if (title != null) {
                    result = title;
                }
            }

            StringBuilder builder = new StringBuilder(result);
            int index = 0;

            int checkedIndex;
            Object element;
            for(Iterator iterator = ((Iterable)items).iterator(); iterator.hasNext(); ++index) {
                element = iterator.next();
                checkedIndex = index;
                // Stops with an error if the running index wraps negative, which would take more
                // than Integer.MAX_VALUE elements.
                if (checkedIndex < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                Item item = (Item)element;
                // The last index is read on every pass; an item gets a trailing break only while
                // its index is below it.
                checkedIndex = CollectionsKt.getLastIndex((List)items);
                builder.append(item.toString());
                if (index < checkedIndex) {
                    builder.append("<br>");
                }
            }

            result = builder.toString();
            Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
            return result;
        }
    }

    /**
     * Prints Java field names, including _iconURL, rather than the serial keys.
     */
    @Override
    public String toString() {
        String title = this.title;
        TotalAmount totalAmount = this.totalAmount;
        List items = this.items;
        String typeCode = this.typeCode;
        String iconURL = this._iconURL;
        return "Purchases(title=" + title + ", totalAmount=" + totalAmount + ", items=" + items + ", typeCode=" + typeCode + ", _iconURL=" + iconURL + ')';
    }

    /**
     * Combines the five field hashes with multiplier 31 in declaration order, using 0 for null.
     * Adding the typeCode hash to the running result before the final multiply yields the usual
     * ((((h0*31+h1)*31+h2)*31+h3)*31+h4) chain.
     */
    @Override
    public int hashCode() {
        int titleHash = this.title == null ? 0 : this.title.hashCode();
        int result = ((titleHash * 31 + (this.totalAmount == null ? 0 : this.totalAmount.hashCode())) * 31 + (this.items == null ? 0 : this.items.hashCode())) * 31;
        int typeCodeHash;
        if (this.typeCode == null) {
            typeCodeHash = 0;
        } else {
            typeCodeHash = this.typeCode.hashCode();
        }

        typeCodeHash += result;
        result = this._iconURL == null ? 0 : this._iconURL.hashCode();
        return typeCodeHash * 31 + result;
    }

    /**
     * Null-tolerant field-by-field comparison in declaration order. Whether two item lists match
     * depends on the list's equals and the Item equality it uses.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Purchases)) {
            return false;
        } else {
            Purchases purchases = (Purchases) other;
            if (!Intrinsics.areEqual(this.title, purchases.title)) {
                return false;
            } else if (!Intrinsics.areEqual(this.totalAmount, purchases.totalAmount)) {
                return false;
            } else if (!Intrinsics.areEqual(this.items, purchases.items)) {
                return false;
            } else if (!Intrinsics.areEqual(this.typeCode, purchases.typeCode)) {
                return false;
            } else {
                return Intrinsics.areEqual(this._iconURL, purchases._iconURL);
            }
        }
    }

    /**
     * Singleton created in the static block; its descriptor's five element indices must stay
     * aligned with $childSerializers and the write method.
     */
    public static final class $serializer implements GeneratedSerializer {
        public  static final  $serializer INSTANCE;
         private static final PluginGeneratedSerialDescriptor descriptor;

        @Override
        public KSerializer[] childSerializers() {
            // Nullable wrappers in index order; index 2 wraps the shared list serializer, so
            // declared and actual element serializers agree.
            KSerializer[] serializers = $childSerializers;
            return new KSerializer[]{
                    BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE),
                    BuiltinSerializersKt.getNullable(TotalAmount.$serializer.INSTANCE),
                    BuiltinSerializersKt.getNullable(serializers[2]),
                    BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE),
                    BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)
            };
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public Purchases deserialize( Decoder decoder) {
            // Reads one structure between beginStructure and endStructure, and builds the
            // Purchases only after the structure is closed.
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
            KSerializer[] serializers = $childSerializers;
            int seen1;
            String title = null;
            TotalAmount totalAmount;
            List items;
            String typeCode;
            String iconURL;
            // Sequential decoding reads all five elements in order with no previous value and sets
            // seen1 to 31, marking all of them present.
            if (compositeDecoder.decodeSequentially()) {
                title = (String)compositeDecoder.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, null);
                totalAmount = (TotalAmount)compositeDecoder.decodeNullableSerializableElement(descriptor, 1, TotalAmount.$serializer.INSTANCE, null);
                items = (List)compositeDecoder.decodeNullableSerializableElement(descriptor, 2, serializers[2], null);
                typeCode = (String)compositeDecoder.decodeNullableSerializableElement(descriptor, 3, StringSerializer.INSTANCE, null);
                iconURL = (String)compositeDecoder.decodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, null);
                seen1 = 31;
            } else {
                // Otherwise elements are decoded by index in any order, each ORing its bit into
                // seen1, until -1 ends the loop. An index above 4 throws UnknownFieldException.
                seen1 = 0;
                totalAmount = null;
                items = null;
                typeCode = null;
                iconURL = null;
                boolean decoding = true;
                while (decoding) {
                    int index = compositeDecoder.decodeElementIndex(descriptor);
                    switch(index) {
                        case -1:
                            decoding = false;
                            break;
                        case 0:
                            title = (String)compositeDecoder.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, title);
                            seen1 |= 1;
                            break;
                        case 1:
                            totalAmount = (TotalAmount)compositeDecoder.decodeNullableSerializableElement(descriptor, 1, TotalAmount.$serializer.INSTANCE, totalAmount);
                            seen1 |= 2;
                            break;
                        case 2:
                            items = (List)compositeDecoder.decodeNullableSerializableElement(descriptor, 2, serializers[2], items);
                            seen1 |= 4;
                            break;
                        case 3:
                            typeCode = (String)compositeDecoder.decodeNullableSerializableElement(descriptor, 3, StringSerializer.INSTANCE, typeCode);
                            seen1 |= 8;
                            break;
                        case 4:
                            iconURL = (String)compositeDecoder.decodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, iconURL);
                            seen1 |= 16;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }

            compositeDecoder.endStructure(descriptor);
            return new Purchases(seen1, title, totalAmount, items, typeCode, iconURL, (SerializationConstructorMarker)null);
        }


        /**
         * Rejects a null encoder or value, then writes the elements through
         * write$Self$domain_release inside one structure.
         */
        public void serialize( Encoder encoder,  Purchases value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
            Purchases.write$Self$domain_release(value, compositeEncoder, descriptor);
            compositeEncoder.endStructure(descriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Untyped bridge for the serializer interface; a value of another type fails the cast.
            serialize(encoder, (Purchases) value);
        }

        private $serializer() {
        }

        static {
            $serializer serializer = new $serializer();
            INSTANCE = serializer;
            // Five optional elements whose names equal the Gson keys. Being optional is what lets
            // missing keys decode as null fields instead of failing.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.order.Purchases", serializer, 5);
            pluginGeneratedSerialDescriptor.addElement("Title", true);
            pluginGeneratedSerialDescriptor.addElement("TotalAmount", true);
            pluginGeneratedSerialDescriptor.addElement("Items", true);
            pluginGeneratedSerialDescriptor.addElement("TypeCode", true);
            pluginGeneratedSerialDescriptor.addElement("IconUrl", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
