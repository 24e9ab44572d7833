/*
 * Holds an order's id, its version and a list of point states for kotlinx.serialization. All three
 * elements are optional, with defaults of 0, 0 and null. Decoding records which elements arrived
 * in a bitmask, and the mask-based constructor applies a default for each missing one.
 * write$Self$domain_release skips any field still at its default unless the format asks for
 * defaults. getStates hides the null default behind an empty list.
 */
package com.priravik.remote.dto.nextaddress;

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
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

@kotlinx.serialization.Serializable
public final class AddressesState {

    public static final Companion Companion = new Companion(null);
    /**
     * Only index 2 needs a cached serializer: a list serializer built from PointState's own
     * serializer.
     */
    private static final KSerializer[] childSerializers = {null, null, new ArrayListSerializer(PointState.Companion.serializer())};
    private long orderId;
    private final long orderVersion;
    private List<PointState> _states;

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

        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            $serializer serializer = new $serializer();
            INSTANCE = serializer;
            PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.nextaddress.AddressesState", serializer, 3);
            generatedDescriptor.addElement("orderId", true);
            generatedDescriptor.addElement("orderVersion", true);
            // The wire key pointStates fills the _states field.
            generatedDescriptor.addElement("pointStates", true);
            descriptor = generatedDescriptor;
        }

        private $serializer() {
        }

        @Override
        public KSerializer[] childSerializers() {
            KSerializer[] serializers = AddressesState.childSerializers;
            // The list serializer is wrapped as nullable, so an explicit null for pointStates
            // decodes to a null field instead of failing.
            return new KSerializer[]{LongSerializer.INSTANCE, LongSerializer.INSTANCE, BuiltinSerializersKt.getNullable(serializers[2])};
        }

        @Override
        public AddressesState deserialize(Decoder decoder) {
            long orderId;
            long orderVersion;
            List list;
            int seen;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            List states = null;
            CompositeDecoder input = decoder.beginStructure(desc);
            KSerializer[] serializers = AddressesState.childSerializers;
            // In fixed-order mode all three elements are read and the mask becomes 7 (binary 111).
            if (input.decodeSequentially()) {
                long decodedOrderId = input.decodeLongElement(desc, 0);
                orderId = decodedOrderId;
                orderVersion = input.decodeLongElement(desc, 1);
                list = (List) input.decodeNullableSerializableElement(desc, 2, serializers[2], null);
                seen = 7;
            } else {
                boolean reading = true;
                // These locals start at 0, so a skipped key leaves 0. The constructor also falls
                // back to 0 from the mask, so both paths agree.
                long decodedOrderId = 0;
                long decodedOrderVersion = 0;
                int decodedMask = 0;
                while (reading) {
                    int index = input.decodeElementIndex(desc);
                    if (index == -1) {
                        reading = false;
                    } else if (index == 0) {
                        decodedOrderId = input.decodeLongElement(desc, 0);
                        decodedMask |= 1;
                    } else if (index == 1) {
                        decodedOrderVersion = input.decodeLongElement(desc, 1);
                        decodedMask |= 2;
                    } else {
                        if (index != 2) {
                            throw new UnknownFieldException(index);
                        }
                        // The list read so far is passed as the previous value, so a repeated
                        // pointStates key replaces it.
                        states = (List) input.decodeNullableSerializableElement(desc, 2, serializers[2], states);
                        decodedMask |= 4;
                    }
                }
                orderId = decodedOrderId;
                orderVersion = decodedOrderVersion;
                list = states;
                seen = decodedMask;
            }
            input.endStructure(desc);
            return new AddressesState(seen, orderId, orderVersion, list, (SerializationConstructorMarker) null);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        public void serialize(Encoder encoder, AddressesState value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            AddressesState.write$Self$domain_release(value, output, desc);
            output.endStructure(desc);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (AddressesState) value);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

    /**
     * Bits 1, 2 and 4 of seen stand for orderId, orderVersion and pointStates. For example, input
     * holding only orderVersion = 5 gives seen = 2, producing orderId 0, orderVersion 5 and
     * _states null. Nothing here is required, so no missing-field check is made.
     */
    public AddressesState(int seen, long orderId, long orderVersion, List list, SerializationConstructorMarker serializationConstructorMarker) {
        if ((seen & 1) == 0) {
            this.orderId = 0L;
        } else {
            this.orderId = orderId;
        }
        if ((seen & 2) == 0) {
            this.orderVersion = 0L;
        } else {
            this.orderVersion = orderVersion;
        }
        if ((seen & 4) == 0) {
            this._states = null;
        } else {
            this._states = list;
        }
    }

    public static final void write$Self$domain_release(AddressesState self, CompositeEncoder output, SerialDescriptor serialDesc) {
        KSerializer[] serializers = childSerializers;
        // A zero id or version is not written unless the format asks for defaults; decoding turns
        // the absent key back into 0.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || self.orderId != 0) {
            output.encodeLongElement(serialDesc, 0, self.orderId);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || self.orderVersion != 0) {
            output.encodeLongElement(serialDesc, 1, self.orderVersion);
        }
        // Only null counts as the default here, so an empty list is still written while a null
        // list is left out.
        if (output.shouldEncodeElementDefault(serialDesc, 2) || self._states != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, serializers[2], self._states);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AddressesState)) {
            return false;
        }
        AddressesState addressesState = (AddressesState) other;
        // _states is compared as stored, so a null list and an empty list are unequal even though
        // getStates returns an empty list for both.
        if (this.orderId != addressesState.orderId || this.orderVersion != addressesState.orderVersion || !Intrinsics.areEqual(this._states, addressesState._states)) {
            return false;
        }
        return true;
    }

    public final long getOrderId() {
        return this.orderId;
    }

    public final long getOrderVersion() {
        return this.orderVersion;
    }

    public final List<PointState> getStates() {
        List<PointState> list = this._states;
        // Never returns null: a missing or explicitly null pointStates reads as an empty list.
        return list == null ? CollectionsKt.emptyList() : list;
    }

    @Override
    public int hashCode() {
        // Combines the two long hashes and the list hash with factor 31, counting a null list as
        // 0.
        int versionHash = ((Long.hashCode(this.orderId) * 31) + Long.hashCode(this.orderVersion)) * 31;
        List<PointState> list = this._states;
        return versionHash + (list == null ? 0 : list.hashCode());
    }

    @Override
    public String toString() {
        return "AddressesState(orderId=" + this.orderId + ", orderVersion=" + this.orderVersion + ", _states=" + this._states + ")";
    }

    /**
     * Stores the arguments as given with no mask. A null list passed here behaves like an absent
     * pointStates: getStates returns empty and encoding skips it.
     */
    public AddressesState(long orderId, long orderVersion, List<PointState> list) {
        this.orderId = orderId;
        this.orderVersion = orderVersion;
        this._states = list;
    }
}
