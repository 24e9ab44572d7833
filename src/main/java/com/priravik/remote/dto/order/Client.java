/*
 * Holds one record with an id, status, seat count and its text form, total amount, name, type
 * code, numeric call flag and photo url, plus a canRemove flag that callers can change after
 * construction. Gson reads the annotated fields through @SerializedName, while
 * kotlinx.serialization goes through the nested $serializer: deserialize records the ten elements
 * it finds as bits 1 through 512 of a mask, and the mask constructor nulls out or falses out every
 * absent one. Encoding runs through serialize into write$Self$domain_release. The accessors turn
 * raw values into simple answers, such as a non-null id, a call flag equal to 1, and a type
 * compared with fixed codes. Because equals and hashCode include canRemove, calling setCanRemove
 * changes both.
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

import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class Client {
    /**
     * Callers get the shared serializer through Companion.serializer().
     */
    public static final Companion Companion = new Companion(null);

    @SerializedName("Id")
    private final String _id;

    /**
     * Stored as a nullable Long; isAvailable treats only the value 1 as true.
     */
    @SerializedName("IsCallAvailable")
    private final Long _isCallAvailable;

    @SerializedName("Type")
    private final String _type;

    /**
     * Status, reservedSeatsCount and totalAmount have no getters in this class and take part only
     * in equals, hashCode, toString and serialization.
     */
    @SerializedName("Status")
    private final String status;

    @SerializedName("ReservedSeatsCount")
    private final Integer reservedSeatsCount;

    /**
     * Text form of the seat count under the key ReservedSeatsCountText; it is the only seat count
     * exposed by a getter.
     */
    @SerializedName("ReservedSeatsCountText")
    private final String reservedSeatsCountCompat;

    @SerializedName("TotalAmount")
    private final String totalAmount;

    @SerializedName("Name")
    private final String name;

    @SerializedName("PhotoUrl")
    private final String photoUrl;
    private boolean canRemove;

    /**
     * Singleton serializer; the descriptor order differs from the field declaration order, with
     * Type at index 6, IsCallAvailable at 7, PhotoUrl at 8 and canRemove at 9, and deserialize,
     * childSerializers and write$Self$domain_release must all use these indices.
     */
    public static final class $serializer implements GeneratedSerializer<Client> {
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public Client deserialize(Decoder decoder) {
            int mask;
            String id;
            String status;
            boolean canRemove;
            Integer reservedSeatsCount;
            String reservedSeatsCountCompat;
            Long isCallAvailable;
            String totalAmount;
            String name;
            String type;
            String photoUrl;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            // In sequential mode all ten elements arrive in descriptor order, so they are read
            // straight through and mask 1023 (2^10 - 1) marks every one present.
            if (input.decodeSequentially()) {
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                id = (String) input.decodeNullableSerializableElement(descriptor, 0, stringSerializer, null);
                status = (String) input.decodeNullableSerializableElement(descriptor, 1, stringSerializer, null);
                reservedSeatsCount = (Integer) input.decodeNullableSerializableElement(descriptor, 2, IntSerializer.INSTANCE, null);
                reservedSeatsCountCompat = (String) input.decodeNullableSerializableElement(descriptor, 3, stringSerializer, null);
                totalAmount = (String) input.decodeNullableSerializableElement(descriptor, 4, stringSerializer, null);
                name = (String) input.decodeNullableSerializableElement(descriptor, 5, stringSerializer, null);
                type = (String) input.decodeNullableSerializableElement(descriptor, 6, stringSerializer, null);
                isCallAvailable = (Long) input.decodeNullableSerializableElement(descriptor, 7, LongSerializer.INSTANCE, null);
                photoUrl = (String) input.decodeNullableSerializableElement(descriptor, 8, stringSerializer, null);
                // Unlike the other nine, canRemove is a non-nullable boolean and is read as a
                // plain boolean element.
                canRemove = input.decodeBooleanElement(descriptor, 9);
                mask = 1023;
            } else {
                // Locals start at the defaults the mask constructor would use, so any element
                // missing from the input keeps null or false.
                id = null;
                status = null;
                reservedSeatsCount = null;
                reservedSeatsCountCompat = null;
                totalAmount = null;
                name = null;
                type = null;
                isCallAvailable = null;
                photoUrl = null;
                canRemove = false;
                mask = 0;
                boolean reading = true;
                // Reads until decodeElementIndex returns -1, and each case sets bit 1 << index;
                // for example an input holding only Id and IsCallAvailable gives mask 1 | 128 =
                // 129.
                while (reading) {
                    int index = input.decodeElementIndex(descriptor);
                    switch (index) {
                        case -1:
                            reading = false;
                            continue;
                        case 0:
                            // The value read so far is passed as the previous value, so a repeated
                            // key is decoded against the earlier result.
                            id = (String) input.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, id);
                            mask |= 1;
                            continue;
                        case 1:
                            status = (String) input.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, status);
                            mask |= 2;
                            continue;
                        case 2:
                            reservedSeatsCount = (Integer) input.decodeNullableSerializableElement(descriptor, 2, IntSerializer.INSTANCE, reservedSeatsCount);
                            mask |= 4;
                            continue;
                        case 3:
                            reservedSeatsCountCompat = (String) input.decodeNullableSerializableElement(descriptor, 3, StringSerializer.INSTANCE, reservedSeatsCountCompat);
                            mask |= 8;
                            continue;
                        case 4:
                            totalAmount = (String) input.decodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, totalAmount);
                            mask |= 16;
                            continue;
                        case 5:
                            name = (String) input.decodeNullableSerializableElement(descriptor, 5, StringSerializer.INSTANCE, name);
                            mask |= 32;
                            continue;
                        case 6:
                            type = (String) input.decodeNullableSerializableElement(descriptor, 6, StringSerializer.INSTANCE, type);
                            mask |= 64;
                            continue;
                        case 7:
                            isCallAvailable = (Long) input.decodeNullableSerializableElement(descriptor, 7, LongSerializer.INSTANCE, isCallAvailable);
                            mask |= 128;
                            continue;
                        case 8:
                            photoUrl = (String) input.decodeNullableSerializableElement(descriptor, 8, StringSerializer.INSTANCE, photoUrl);
                            mask |= 256;
                            continue;
                        case 9:
                            canRemove = input.decodeBooleanElement(descriptor, 9);
                            mask |= 512;
                            continue;
                        // An index outside 0 to 9 throws UnknownFieldException instead of being
                        // skipped.
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // The structure opened by beginStructure is closed before the object is built.
            input.endStructure(descriptor);
            // The mask lets the constructor replace any element not read with null or false.
            return new Client(mask, id, status, reservedSeatsCount, reservedSeatsCountCompat, totalAmount, name, type, isCallAvailable, photoUrl, canRemove, (SerializationConstructorMarker) null);
        }

        @Override
        public void serialize(Encoder encoder, Client value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            // The per-element write rules live in the static helper, so serialize only opens and
            // closes the structure around it.
            Client.write$Self$domain_release(value, output, descriptor);
            output.endStructure(descriptor);
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            // The array follows descriptor order; every entry is nullable except index 9, which
            // uses the plain BooleanSerializer.
            return new KSerializer[]{BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE), BuiltinSerializersKt.getNullable(stringSerializer), BooleanSerializer.INSTANCE};
        }

        private $serializer() {
        }

        static {
            $serializer instance = new $serializer();
            INSTANCE = instance;
            // Ten elements, each marked optional by the true flag, so a missing key leaves its
            // default rather than failing.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.order.Client", instance, 10);
            serialDescriptor.addElement("Id", true);
            serialDescriptor.addElement("Status", true);
            serialDescriptor.addElement("ReservedSeatsCount", true);
            serialDescriptor.addElement("ReservedSeatsCountText", true);
            serialDescriptor.addElement("TotalAmount", true);
            serialDescriptor.addElement("Name", true);
            serialDescriptor.addElement("Type", true);
            serialDescriptor.addElement("IsCallAvailable", true);
            serialDescriptor.addElement("PhotoUrl", true);
            serialDescriptor.addElement("canRemove", true);
            descriptor = serialDescriptor;
        }
    }


    public final boolean getCanRemove() {
        return this.canRemove;
    }

    /**
     * Never returns null: a missing or null id comes back as an empty string, while the other
     * getters pass nulls through.
     */
    public final String getId() {
        String id = this._id;
        return id == null ? "" : id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPhotoUrl() {
        return this.photoUrl;
    }

    public final String getReservedSeatsCountCompat() {
        return this.reservedSeatsCountCompat;
    }

    /**
     * Only the exact value 1 counts as available; null, 0 or any other number gives false.
     */
    public final boolean isAvailable() {
        Long isCallAvailable = this._isCallAvailable;
        return isCallAvailable != null && isCallAvailable.longValue() == 1;
    }

    /**
     * areEqual is null-safe, so a null type makes isCreator, isReceiver and isSender all false;
     * since the three codes differ, at most one of them is true.
     */
    public final boolean isCreator() {
        return Intrinsics.areEqual(this._type, "CREATOR");
    }

    public final boolean isReceiver() {
        return Intrinsics.areEqual(this._type, "RECEIVER");
    }

    public final boolean isSender() {
        return Intrinsics.areEqual(this._type, "SENDER");
    }

    /**
     * Changing this changes the result of equals and hashCode, so an instance already stored as a
     * key in a hash-based collection will then hash differently.
     */
    public final void setCanRemove(boolean canRemove) {
        this.canRemove = canRemove;
    }

    @Override
    public String toString() {
        String id = this._id;
        String status = this.status;
        Integer reservedSeatsCount = this.reservedSeatsCount;
        String reservedSeatsCountCompat = this.reservedSeatsCountCompat;
        String totalAmount = this.totalAmount;
        String name = this.name;
        String type = this._type;
        Long isCallAvailable = this._isCallAvailable;
        String photoUrl = this.photoUrl;
        boolean canRemove = this.canRemove;
        // The labels use the underscored field names, not the JSON keys.
        return "Client(_id=" + id + ", status=" + status + ", reservedSeatsCount=" + reservedSeatsCount + ", reservedSeatsCountCompat=" + reservedSeatsCountCompat + ", totalAmount=" + totalAmount + ", name=" + name + ", _type=" + type + ", _isCallAvailable=" + isCallAvailable + ", photoUrl=" + photoUrl + ", canRemove=" + canRemove + ")";
    }

    /**
     * Stores every argument as given, with no defaulting; all object parameters may be null.
     */
    public Client(String id, String status, Integer reservedSeatsCount, String reservedSeatsCountCompat, String totalAmount, String name, String type, Long isCallAvailable, String photoUrl, boolean canRemove) {
        this._id = id;
        this.status = status;
        this.reservedSeatsCount = reservedSeatsCount;
        this.reservedSeatsCountCompat = reservedSeatsCountCompat;
        this.totalAmount = totalAmount;
        this.name = name;
        this._type = type;
        this._isCallAvailable = isCallAvailable;
        this.photoUrl = photoUrl;
        this.canRemove = canRemove;
    }

    public Client(String id, String status, Integer reservedSeatsCount, String reservedSeatsCountCompat, String totalAmount, String name, String type, Long isCallAvailable, String photoUrl, boolean canRemove, int mask, DefaultConstructorMarker marker) {
        // A set bit picks the default, null for objects and false for canRemove; the photoUrl test
        // uses == 0 with the branches swapped, which gives the same rule.
        this((mask & 1) != 0 ? null : id, (mask & 2) != 0 ? null : status, (mask & 4) != 0 ? null : reservedSeatsCount, (mask & 8) != 0 ? null : reservedSeatsCountCompat, (mask & 16) != 0 ? null : totalAmount, (mask & 32) != 0 ? null : name, (mask & 64) != 0 ? null : type, (mask & 128) != 0 ? null : isCallAvailable, (mask & 256) == 0 ? photoUrl : null, (mask & 512) != 0 ? false : canRemove);
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order, id, status, reservedSeatsCount,
        // reservedSeatsCountCompat, totalAmount, name, type, call flag and photoUrl, each step as
        // (result + fieldHash) * 31 with null counting as 0, then adds canRemove's hash; the
        // no-argument Client() therefore hashes to 0 at every step plus Boolean.hashCode(false) =
        // 1237.
        int fieldHash;
        String id = this._id;
        int photoUrlHash = 0;
        if (id == null) {
            fieldHash = 0;
        } else {
            fieldHash = id.hashCode();
        }
        // fieldHash is reused for each field in turn, and each one is added before the next
        // multiplication by 31.
        int result = fieldHash * 31;
        String status = this.status;
        if (status == null) {
            fieldHash = 0;
        } else {
            fieldHash = status.hashCode();
        }
        result = (result + fieldHash) * 31;
        Integer reservedSeatsCount = this.reservedSeatsCount;
        if (reservedSeatsCount == null) {
            fieldHash = 0;
        } else {
            fieldHash = reservedSeatsCount.hashCode();
        }
        result = (result + fieldHash) * 31;
        String reservedSeatsCountCompat = this.reservedSeatsCountCompat;
        if (reservedSeatsCountCompat == null) {
            fieldHash = 0;
        } else {
            fieldHash = reservedSeatsCountCompat.hashCode();
        }
        result = (result + fieldHash) * 31;
        String totalAmount = this.totalAmount;
        if (totalAmount == null) {
            fieldHash = 0;
        } else {
            fieldHash = totalAmount.hashCode();
        }
        result = (result + fieldHash) * 31;
        String name = this.name;
        if (name == null) {
            fieldHash = 0;
        } else {
            fieldHash = name.hashCode();
        }
        result = (result + fieldHash) * 31;
        String type = this._type;
        if (type == null) {
            fieldHash = 0;
        } else {
            fieldHash = type.hashCode();
        }
        result = (result + fieldHash) * 31;
        Long isCallAvailable = this._isCallAvailable;
        if (isCallAvailable == null) {
            fieldHash = 0;
        } else {
            fieldHash = isCallAvailable.hashCode();
        }
        result = (result + fieldHash) * 31;
        String photoUrl = this.photoUrl;
        if (photoUrl != null) {
            photoUrlHash = photoUrl.hashCode();
        }
        // canRemove is added last without a further multiplication, so true yields 1231 and false
        // yields 1237 at this step.
        return ((result + photoUrlHash) * 31) + Boolean.hashCode(this.canRemove);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Client)) {
            return false;
        }
        Client client = (Client) obj;
        // Compares the same ten fields that hashCode uses, null-safely, so equal instances always
        // hash alike.
        return Intrinsics.areEqual(this._id, client._id) && Intrinsics.areEqual(this.status, client.status) && Intrinsics.areEqual(this.reservedSeatsCount, client.reservedSeatsCount) && Intrinsics.areEqual(this.reservedSeatsCountCompat, client.reservedSeatsCountCompat) && Intrinsics.areEqual(this.totalAmount, client.totalAmount) && Intrinsics.areEqual(this.name, client.name) && Intrinsics.areEqual(this._type, client._type) && Intrinsics.areEqual(this._isCallAvailable, client._isCallAvailable) && Intrinsics.areEqual(this.photoUrl, client.photoUrl) && this.canRemove == client.canRemove;
    }

    // Bit n of mask is set when element n was present in the decoded input.
    public Client(int mask, String id, String status, Integer reservedSeatsCount, String reservedSeatsCountCompat, String totalAmount, String name, String type, Long isCallAvailable, String photoUrl, boolean canRemove, SerializationConstructorMarker marker) {
        // A clear bit forces the default even when a non-null argument is passed, so only elements
        // actually read keep their values.
        if ((mask & 1) == 0) {
            this._id = null;
        } else {
            this._id = id;
        }
        if ((mask & 2) == 0) {
            this.status = null;
        } else {
            this.status = status;
        }
        if ((mask & 4) == 0) {
            this.reservedSeatsCount = null;
        } else {
            this.reservedSeatsCount = reservedSeatsCount;
        }
        if ((mask & 8) == 0) {
            this.reservedSeatsCountCompat = null;
        } else {
            this.reservedSeatsCountCompat = reservedSeatsCountCompat;
        }
        if ((mask & 16) == 0) {
            this.totalAmount = null;
        } else {
            this.totalAmount = totalAmount;
        }
        if ((mask & 32) == 0) {
            this.name = null;
        } else {
            this.name = name;
        }
        if ((mask & 64) == 0) {
            this._type = null;
        } else {
            this._type = type;
        }
        if ((mask & 128) == 0) {
            this._isCallAvailable = null;
        } else {
            this._isCallAvailable = isCallAvailable;
        }
        if ((mask & 256) == 0) {
            this.photoUrl = null;
        } else {
            this.photoUrl = photoUrl;
        }
        // An absent canRemove element always ends up false.
        if ((mask & 512) == 0) {
            this.canRemove = false;
        } else {
            this.canRemove = canRemove;
        }
    }

    public Client() {
        // Mask 1023 sets all ten bits, so every parameter is replaced by its default: nine nulls
        // and canRemove false.
        this((String) null, (String) null, (Integer) null, (String) null, (String) null, (String) null, (String) null, (Long) null, (String) null, false, 1023, (DefaultConstructorMarker) null);
    }

    public static final void write$Self$domain_release(Client client, CompositeEncoder output, SerialDescriptor serialDescriptor) {
        // Each element is written when the format asks for defaults or the field differs from its
        // default; when shouldEncodeElementDefault returns false, null fields are left out rather
        // than written as null.
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || client._id != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, client._id);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || client.status != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, client.status);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 2) || client.reservedSeatsCount != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 2, IntSerializer.INSTANCE, client.reservedSeatsCount);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 3) || client.reservedSeatsCountCompat != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, client.reservedSeatsCountCompat);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 4) || client.totalAmount != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, client.totalAmount);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 5) || client.name != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 5, StringSerializer.INSTANCE, client.name);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 6) || client._type != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 6, StringSerializer.INSTANCE, client._type);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 7) || client._isCallAvailable != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 7, LongSerializer.INSTANCE, client._isCallAvailable);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 8) || client.photoUrl != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 8, StringSerializer.INSTANCE, client.photoUrl);
        }
        // canRemove is written only when true unless defaults are requested, so a false value is
        // normally left out and comes back false on decoding.
        if (output.shouldEncodeElementDefault(serialDescriptor, 9) || client.canRemove) {
            output.encodeBooleanElement(serialDescriptor, 9, client.canRemove);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final KSerializer<Client> serializer() {
            // Returns the same singleton on every call.
            return $serializer.INSTANCE;
        }
    }
}
