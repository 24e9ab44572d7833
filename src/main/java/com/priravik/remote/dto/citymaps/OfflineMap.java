/*
 * Holds one downloadable offline map entry read from JSON, together with the download status the
 * client attaches to it. The nested $serializer decodes six optional elements (MD5, Name,
 * RegionName, Url, FileName, Size), records in a bit mask which ones arrived, and hands both to
 * the mask constructor, which fills absent ones with empty strings or zero. Writing goes through
 * write$Self$domain_release, which drops values equal to those same defaults. State, header and
 * wasHandled are never read or written by the serializer; they start as Idle, null and false and
 * change afterwards only through their setters. Equality, hashing and the text form use only the
 * six serialized fields.
 */
package com.priravik.remote.dto.citymaps;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import kotlin.collections.CollectionsKt;

import offlinemaps.OfflineMapHeader;
import offlinemaps.OfflineMapState;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

@Serializable
public final class OfflineMap {
    /**
     * Gives callers serializer(), which returns the single $serializer instance, so every caller
     * shares one descriptor.
     */
    public static final Companion Companion = new Companion(null);

    private final String md5;

    private final String name;

    private final String regionName;

    private final String url;

    private final String fileName;

    private final long size;

    /**
     * Current download status. Every decoded map starts at OfflineMapState.Idle.INSTANCE, and
     * setState rejects null. It is left out of equals and hashCode, so a map stays equal to a
     * freshly fetched copy while its status changes.
     */
    private OfflineMapState state;

    /**
     * Nullable and not serialized: it is null after decoding until setHeader supplies a value.
     */
    private OfflineMapHeader header;

    /**
     * Starts false on every decoded map and changes only through setWasHandled; it is never
     * serialized.
     */
    private boolean wasHandled;

    public static final class $serializer implements GeneratedSerializer {
        /**
         * Built once in the static block below; it is the only instance, because the constructor
         * is private.
         */
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            $serializer $serializerVar = new $serializer();
            INSTANCE = $serializerVar;
            // The descriptor has exactly six elements, with indexes 0 to 5 in the order added
            // below. decodeElementIndex returns these indexes, and mask bit 1<<index refers to
            // them, so reordering the addElement calls would shift both. The true flag marks each
            // element as optional.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.citymaps.OfflineMap", $serializerVar, 6);
            pluginGeneratedSerialDescriptor.addElement("MD5", true);
            pluginGeneratedSerialDescriptor.addElement("Name", true);
            pluginGeneratedSerialDescriptor.addElement("RegionName", true);
            pluginGeneratedSerialDescriptor.addElement("Url", true);
            pluginGeneratedSerialDescriptor.addElement("FileName", true);
            pluginGeneratedSerialDescriptor.addElement("Size", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public OfflineMap deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor2);
            String md5;
            String name;
            String regionName;
            String url;
            String fileName;
            long size;
            int mask;
            // When the decoder promises every element in index order, each is read directly with
            // no index lookup. Mask 63 (binary 111111) then marks all six as present.
            if (input.decodeSequentially()) {
                md5 = input.decodeStringElement(descriptor2, 0);
                name = input.decodeStringElement(descriptor2, 1);
                regionName = input.decodeStringElement(descriptor2, 2);
                url = input.decodeStringElement(descriptor2, 3);
                fileName = input.decodeStringElement(descriptor2, 4);
                size = input.decodeLongElement(descriptor2, 5);
                mask = 63;
            } else {
                // Elements may arrive in any order or be missing here. The null and 0 starting
                // values are placeholders only: the constructor ignores a local whose mask bit is
                // still clear.
                md5 = null;
                name = null;
                regionName = null;
                url = null;
                fileName = null;
                size = 0L;
                boolean reading = true;
                mask = 0;
                while (reading) {
                    // A return of -1 ends the loop. A repeated index overwrites the earlier value,
                    // and ORing the same bit again leaves the mask unchanged.
                    int index = input.decodeElementIndex(descriptor2);
                    switch (index) {
                        case -1:
                            reading = false;
                            break;
                        case 0:
                            md5 = input.decodeStringElement(descriptor2, 0);
                            mask |= 1;
                            break;
                        case 1:
                            name = input.decodeStringElement(descriptor2, 1);
                            mask |= 2;
                            break;
                        case 2:
                            regionName = input.decodeStringElement(descriptor2, 2);
                            mask |= 4;
                            break;
                        case 3:
                            url = input.decodeStringElement(descriptor2, 3);
                            mask |= 8;
                            break;
                        case 4:
                            fileName = input.decodeStringElement(descriptor2, 4);
                            mask |= 16;
                            break;
                        case 5:
                            size = input.decodeLongElement(descriptor2, 5);
                            mask |= 32;
                            break;
                        default:
                            // Any index outside 0 to 5 aborts decoding with UnknownFieldException.
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // The structure is closed before the object is built, so the decoder has consumed the
            // whole element.
            input.endStructure(descriptor2);
            // Example: input holding only MD5 and Size gives mask 1|32 = 33. The constructor keeps
            // md5 and size and sets name, regionName, url and fileName to "".
            return new OfflineMap(mask, md5, name, regionName, url, fileName, size, null);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        /**
         * Typed entry point: it opens the structure, writes the fields through
         * write$Self$domain_release, then closes the structure.
         */
        public void serialize(Encoder encoder, OfflineMap value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor2 = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor2);
            OfflineMap.write$Self$domain_release(value, output, descriptor2);
            output.endStructure(descriptor2);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Untyped bridge required by the serializer interface; any value that is not an
            // OfflineMap fails at the cast.
            serialize(encoder, (OfflineMap) value);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public KSerializer[] childSerializers() {
            // The order must match the descriptor indexes: five string serializers for elements 0
            // to 4, then the long serializer for Size.
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            return new KSerializer[]{stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, LongSerializer.INSTANCE};
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }

    /**
     * Bit n (value 1<<n) set in mask means element n was decoded and its argument is kept;
     * otherwise the field gets its default, "" or 0L. The last three fields are reset on every
     * call whatever the mask holds.
     */
    public OfflineMap(int mask, String md5, String name, String regionName, String url, String fileName, long size, SerializationConstructorMarker serializationConstructorMarker) {
        if ((mask & 1) == 0) {
            this.md5 = "";
        } else {
            this.md5 = md5;
        }
        if ((mask & 2) == 0) {
            this.name = "";
        } else {
            this.name = name;
        }
        if ((mask & 4) == 0) {
            this.regionName = "";
        } else {
            this.regionName = regionName;
        }
        if ((mask & 8) == 0) {
            this.url = "";
        } else {
            this.url = url;
        }
        if ((mask & 16) == 0) {
            this.fileName = "";
        } else {
            this.fileName = fileName;
        }
        if ((mask & 32) == 0) {
            this.size = 0L;
        } else {
            this.size = size;
        }
        this.state = OfflineMapState.Idle.INSTANCE;
        this.header = null;
        this.wasHandled = false;
    }

    /**
     * Writes elements in index order. Each is written when the encoder asks for defaults or the
     * value differs from its default. Example: with size 0 and url "", both are skipped unless
     * defaults are requested. On reading back, their mask bits stay clear, so the constructor
     * restores the same defaults and the round trip is preserved.
     */
    public static final void write$Self$domain_release(OfflineMap self, CompositeEncoder output, SerialDescriptor serialDesc) {
        if (output.shouldEncodeElementDefault(serialDesc, 0) || !Intrinsics.areEqual(self.md5, "")) {
            output.encodeStringElement(serialDesc, 0, self.md5);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || !Intrinsics.areEqual(self.name, "")) {
            output.encodeStringElement(serialDesc, 1, self.name);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || !Intrinsics.areEqual(self.regionName, "")) {
            output.encodeStringElement(serialDesc, 2, self.regionName);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || !Intrinsics.areEqual(self.url, "")) {
            output.encodeStringElement(serialDesc, 3, self.url);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || !Intrinsics.areEqual(self.fileName, "")) {
            output.encodeStringElement(serialDesc, 4, self.fileName);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 5) || self.size != 0) {
            output.encodeLongElement(serialDesc, 5, self.size);
        }
    }

    /**
     * Compares the six serialized fields in declaration order and stops at the first difference.
     * State, header and wasHandled take no part.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OfflineMap)) {
            return false;
        }
        OfflineMap offlineMap = (OfflineMap) other;
        if (!Intrinsics.areEqual(this.md5, offlineMap.md5)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, offlineMap.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.regionName, offlineMap.regionName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, offlineMap.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fileName, offlineMap.fileName)) {
            return false;
        }
        return this.size == offlineMap.size;
    }

    /**
     * True when the state reports an available update or reports ready. Both answers come wholly
     * from OfflineMapState.
     */
    public final boolean getCanUsedMap() {
        return getHasUpdate() || this.state.isReady();
    }

    /**
     * Splits fileName at every "." and returns the last piece. For example, "region.42" gives
     * "42", a name with no dot comes back whole, and "" or a name ending in "." gives "".
     */
    public final String getCityId() {
        return (String) CollectionsKt.last(StringsKt.split(this.fileName, new String[]{"."}, false, 0));
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final boolean getHasUpdate() {
        return this.state.hasUpdate();
    }

    /**
     * Both state checks must hold; an update that is paused but not updating returns false.
     */
    public final boolean getHasUpdatePaused() {
        return this.state.isUpdating() && this.state.isPaused();
    }

    public final OfflineMapHeader getHeader() {
        return this.header;
    }

    public final String getMd5() {
        return this.md5;
    }

    public final String getName() {
        return this.name;
    }

    public final String getRegionName() {
        return this.regionName;
    }

    public final long getSize() {
        return this.size;
    }

    public final OfflineMapState getState() {
        return this.state;
    }

    public final String getUrl() {
        return this.url;
    }

    public final boolean getWasHandled() {
        return this.wasHandled;
    }

    @Override
    public int hashCode() {
        // Combines the same six fields as equals, each step multiplying by 31, so equal maps hash
        // equally. Because state changes leave the hash alone, a map does not move between hash
        // buckets when its status changes.
        return (((((((((this.md5.hashCode() * 31) + this.name.hashCode()) * 31) + this.regionName.hashCode()) * 31) + this.url.hashCode()) * 31) + this.fileName.hashCode()) * 31) + Long.hashCode(this.size);
    }

    /**
     * Case-insensitive substring test on name only. An empty value matches every map.
     */
    public final boolean inName(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        return StringsKt.contains((CharSequence) this.name, (CharSequence) value, true);
    }

    /**
     * Same case-insensitive test as inName, applied first to name and then to regionName; a hit in
     * name skips the region check. An empty query matches every map.
     */
    public final boolean match(String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        return StringsKt.contains((CharSequence) this.name, (CharSequence) query, true) || StringsKt.contains((CharSequence) this.regionName, (CharSequence) query, true);
    }

    public final void setHeader(OfflineMapHeader offlineMapHeader) {
        this.header = offlineMapHeader;
    }

    /**
     * Null is rejected with an exception before assignment, which keeps getState and the derived
     * flags free of null checks.
     */
    public final void setState(OfflineMapState offlineMapState) {
        Intrinsics.checkNotNullParameter(offlineMapState, "<set-?>");
        this.state = offlineMapState;
    }

    public final void setWasHandled(boolean wasHandled) {
        this.wasHandled = wasHandled;
    }

    @Override
    public String toString() {
        // Lists only the serialized fields. State, header and wasHandled never appear.
        return "OfflineMap(md5=" + this.md5 + ", name=" + this.name + ", regionName=" + this.regionName + ", url=" + this.url + ", fileName=" + this.fileName + ", size=" + this.size + ")";
    }
}
