/*
 * Holds the six nullable values of a panel that shows order progress: two strings and four longs
 * covering a status, a countdown timer with its expiry text, and a stopwatch start. It converts
 * them to and from any kotlinx.serialization format. Decoding runs through
 * $serializer.deserialize, which gathers elements in whatever order the decoder yields them,
 * records the ones it saw in the seen1 bit mask, and passes both to the mask-taking constructor.
 * Encoding runs through serialize, which opens a structure and leaves the per-element writes to
 * write$Self$domain_release. Every element is optional, so a missing key and an explicit null both
 * end as a null field.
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
import kotlinx.serialization.internal.LongSerializer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class ProgressStatusPanel {
    /**
     * The single shared Companion; its serializer() returns $serializer.INSTANCE, which is how
     * callers obtain the serializer for this class.
     */
    public static final Companion Companion = new Companion(null);

    // Текст o состоянии исполнения заказа
    private final String statusText;
    // Иконка для состояния исполнения заказа
    private final Long statusIcon;
    // время для запуска таймера
    private final Long timerStartTime;
    // время для завершения таймера
    private final Long timerEndTime;
    // текст, отображаемый после окончания таймера
    private final String timerExpiredText;
    // Время запуска секундомера
    private final Long stopwatchStartTime;

    // Each bit of seen1 marks an element that was present in the decoded input
    public ProgressStatusPanel(int seen1, String statusText, Long statusIcon, Long timerStartTime, Long timerEndTime, String timerExpiredText, Long stopwatchStartTime, SerializationConstructorMarker serializationConstructorMarker) {
        // Bit n of seen1 belongs to descriptor element n. A clear bit forces the field to null
        // even if a non-null argument arrived, so absent elements always take the default. For
        // example, seen1 = 5 (0b101) keeps statusText and timerStartTime and nulls the other four
        // fields.
        if ((seen1 & 0b1) == 0) {
            this.statusText = null;
        } else {
            this.statusText = statusText;
        }
        if ((seen1 & 0b10) == 0) {
            this.statusIcon = null;
        } else {
            this.statusIcon = statusIcon;
        }
        if ((seen1 & 0b100) == 0) {
            this.timerStartTime = null;
        } else {
            this.timerStartTime = timerStartTime;
        }
        if ((seen1 & 0b1000) == 0) {
            this.timerEndTime = null;
        } else {
            this.timerEndTime = timerEndTime;
        }
        if ((seen1 & 0b10000) == 0) {
            this.timerExpiredText = null;
        } else {
            this.timerExpiredText = timerExpiredText;
        }
        if ((seen1 & 0b100000) == 0) {
            this.stopwatchStartTime = null;
        } else {
            this.stopwatchStartTime = stopwatchStartTime;
        }
    }

    /**
     * Writes elements 0 to 5 in descriptor order. Each empty then-branch means skip, and that
     * happens only when the encoder says defaults need not be encoded at that index and the value
     * is null. Otherwise the element is written, even a null. With a format that drops defaults, a
     * panel with only statusText set writes a single element.
     */
    public static final void write$Self$domain_release(ProgressStatusPanel self, CompositeEncoder output, SerialDescriptor serialDesc) {
        if ((!output.shouldEncodeElementDefault(serialDesc, 0)) && self.statusText == null) {
        } else {
            output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, self.statusText);
        }
        if ((!output.shouldEncodeElementDefault(serialDesc, 1)) && self.statusIcon == null) {
        } else {
            output.encodeNullableSerializableElement(serialDesc, 1, LongSerializer.INSTANCE, self.statusIcon);
        }
        if ((!output.shouldEncodeElementDefault(serialDesc, 2)) && self.timerStartTime == null) {
        } else {
            output.encodeNullableSerializableElement(serialDesc, 2, LongSerializer.INSTANCE, self.timerStartTime);
        }
        if ((!output.shouldEncodeElementDefault(serialDesc, 3)) && self.timerEndTime == null) {
        } else {
            output.encodeNullableSerializableElement(serialDesc, 3, LongSerializer.INSTANCE, self.timerEndTime);
        }
        if ((!output.shouldEncodeElementDefault(serialDesc, 4)) && self.timerExpiredText == null) {
        } else {
            output.encodeNullableSerializableElement(serialDesc, 4, StringSerializer.INSTANCE, self.timerExpiredText);
        }
        if ((!output.shouldEncodeElementDefault(serialDesc, 5)) && self.stopwatchStartTime == null) {
        } else {
            output.encodeNullableSerializableElement(serialDesc, 5, LongSerializer.INSTANCE, self.stopwatchStartTime);
        }
    }

    /**
     * Compares all six fields with null-tolerant equality, so panels whose fields match, nulls
     * included, are equal; the class is final, so the instanceof check cannot admit a subclass.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ProgressStatusPanel)) return false;

        ProgressStatusPanel progressStatusPanel = (ProgressStatusPanel) other;

        if (!Intrinsics.areEqual(this.statusText, progressStatusPanel.statusText)) return false;
        if (!Intrinsics.areEqual(this.statusIcon, progressStatusPanel.statusIcon)) return false;
        if (!Intrinsics.areEqual(this.timerStartTime, progressStatusPanel.timerStartTime))
            return false;
        if (!Intrinsics.areEqual(this.timerEndTime, progressStatusPanel.timerEndTime)) return false;
        if (!Intrinsics.areEqual(this.timerExpiredText, progressStatusPanel.timerExpiredText))
            return false;
        if (!Intrinsics.areEqual(this.stopwatchStartTime, progressStatusPanel.stopwatchStartTime))
            return false;
        return true;
    }

    /**
     * Folds the six field hashes in declaration order with multiplier 31, using 0 for a null
     * field. An all-null panel stays 0 at every step and hashes to 0. The fields match those
     * compared in equals, so equal panels hash alike.
     */
    @Override
    public int hashCode() {
        int fieldHash = this.statusText == null ? 0 : this.statusText.hashCode();
        int result = (fieldHash * 31 + (this.statusIcon == null ? 0 : this.statusIcon.hashCode())) * 31;
        fieldHash = this.timerStartTime == null ? 0 : this.timerStartTime.hashCode();
        result = (result + fieldHash) * 31;
        fieldHash = this.timerEndTime == null ? 0 : this.timerEndTime.hashCode();
        result = (result + fieldHash) * 31;
        fieldHash = this.timerExpiredText == null ? 0 : this.timerExpiredText.hashCode();
        return (result + fieldHash) * 31 + (this.stopwatchStartTime == null ? 0 : this.stopwatchStartTime.hashCode());
    }

    /**
     * Uses the Java field names rather than the capitalized serial keys and prints null for absent
     * values.
     */
    @Override
    public String toString() {
        String statusText = this.statusText;
        Long statusIcon = this.statusIcon;
        Long timerStartTime = this.timerStartTime;
        Long timerEndTime = this.timerEndTime;
        String timerExpiredText = this.timerExpiredText;
        Long stopwatchStartTime = this.stopwatchStartTime;
        return "ProgressStatusPanel(statusText=" + statusText + ", statusIcon=" + statusIcon + ", timerStartTime=" + timerStartTime + ", timerEndTime=" + timerEndTime + ", timerExpiredText=" + timerExpiredText + ", stopwatchStartTime=" + stopwatchStartTime + ")";
    }

    /**
     * Singleton created in the static block. It owns the descriptor whose element indices 0 to 5
     * are shared by childSerializers, deserialize and write$Self$domain_release, so changing the
     * order in one place requires the same change in the others.
     */
    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE;
        private static final PluginGeneratedSerialDescriptor descriptor;

        @Override
        public KSerializer[] childSerializers() {
            // Returns one nullable serializer per element in index order: strings at 0 and 4,
            // longs at 1, 2, 3 and 5, the same types deserialize and the write method use.
            KSerializer elementSerial0 = StringSerializer.INSTANCE;
            KSerializer typeSerial0 = BuiltinSerializersKt.getNullable(elementSerial0);

            KSerializer elementSerial1 = LongSerializer.INSTANCE;
            KSerializer typeSerial1 = BuiltinSerializersKt.getNullable(elementSerial1);

            KSerializer elementSerial2 = LongSerializer.INSTANCE;
            KSerializer typeSerial2 = BuiltinSerializersKt.getNullable(elementSerial2);

            KSerializer elementSerial3 = LongSerializer.INSTANCE;
            KSerializer typeSerial3 = BuiltinSerializersKt.getNullable(elementSerial3);

            KSerializer elementSerial4 = StringSerializer.INSTANCE;
            KSerializer typeSerial4 = BuiltinSerializersKt.getNullable(elementSerial4);

            KSerializer elementSerial5 = LongSerializer.INSTANCE;
            KSerializer typeSerial5 = BuiltinSerializersKt.getNullable(elementSerial5);

            return new KSerializer[]{
                    typeSerial0, typeSerial1, typeSerial2, typeSerial3, typeSerial4, typeSerial5
            };

        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public ProgressStatusPanel deserialize(Decoder decoder) {
            boolean done;
            // Reads a single structure between beginStructure and endStructure, and the object is
            // only built after endStructure lets the decoder finish that structure.
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = getDescriptor();
            CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
            int seen1;
            String statusText = null;
            Long statusIcon;
            Long timerStartTime;
            Long timerEndTime;
            String timerExpiredText;
            Long stopwatchStartTime;
            // When the decoder reports sequential decoding, all six elements are read in index
            // order with no previous value, and seen1 becomes 63 (0b111111), marking every element
            // present.
            if (compositeDecoder.decodeSequentially()) {
                statusText = (String) compositeDecoder.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, null);
                statusIcon = (Long) compositeDecoder.decodeNullableSerializableElement(descriptor, 1, LongSerializer.INSTANCE, null);
                timerStartTime = (Long) compositeDecoder.decodeNullableSerializableElement(descriptor, 2, LongSerializer.INSTANCE, null);
                timerEndTime = (Long) compositeDecoder.decodeNullableSerializableElement(descriptor, 3, LongSerializer.INSTANCE, null);
                timerExpiredText = (String) compositeDecoder.decodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, null);
                stopwatchStartTime = (Long) compositeDecoder.decodeNullableSerializableElement(descriptor, 5, LongSerializer.INSTANCE, null);
                seen1 = 63;
            } else {
                // Otherwise elements may arrive in any order or be missing. Each index from
                // decodeElementIndex is decoded with the current value passed as the previous one,
                // and its bit is ORed into seen1. A repeated key leaves its bit set.
                done = false;
                seen1 = 0;
                statusIcon = null;
                timerStartTime = null;
                timerEndTime = null;
                timerExpiredText = null;
                stopwatchStartTime = null;
                while (!done) {
                    int index = compositeDecoder.decodeElementIndex(descriptor);
                    switch (index) {
                        // An index of -1 means the structure has no more elements and ends the
                        // loop.
                        case -1:
                            done = true;
                            break;
                        case 0:
                            statusText = (String) compositeDecoder.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, statusText);
                            seen1 |= 1;
                            break;
                        case 1:
                            statusIcon = (Long) compositeDecoder.decodeNullableSerializableElement(descriptor, 1, LongSerializer.INSTANCE, statusIcon);
                            seen1 |= 2;
                            break;
                        case 2:
                            timerStartTime = (Long) compositeDecoder.decodeNullableSerializableElement(descriptor, 2, LongSerializer.INSTANCE, timerStartTime);
                            seen1 |= 4;
                            break;
                        case 3:
                            timerEndTime = (Long) compositeDecoder.decodeNullableSerializableElement(descriptor, 3, LongSerializer.INSTANCE, timerEndTime);
                            seen1 |= 8;
                            break;
                        case 4:
                            timerExpiredText = (String) compositeDecoder.decodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, timerExpiredText);
                            seen1 |= 16;
                            break;
                        case 5:
                            stopwatchStartTime = (Long) compositeDecoder.decodeNullableSerializableElement(descriptor, 5, LongSerializer.INSTANCE, stopwatchStartTime);
                            seen1 |= 32;
                            break;
                        // Any index outside 0 to 5 aborts decoding with UnknownFieldException.
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            compositeDecoder.endStructure(descriptor);
            // Elements never seen are still null here and have a clear bit, so the constructor
            // nulls them either way.
            return new ProgressStatusPanel(seen1, statusText, statusIcon, timerStartTime, timerEndTime, timerExpiredText, stopwatchStartTime, (SerializationConstructorMarker) null);
        }

        /**
         * Typed entry point: rejects a null encoder or value, then brackets
         * write$Self$domain_release between beginStructure and endStructure on the same
         * descriptor.
         */
        public void serialize(Encoder encoder, ProgressStatusPanel value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor descriptor = getDescriptor();
            CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
            ProgressStatusPanel.write$Self$domain_release(value, compositeEncoder, descriptor);
            compositeEncoder.endStructure(descriptor);

        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (ProgressStatusPanel) value);
        }

        private $serializer() {
        }

        static {
            // Builds the descriptor under the fully qualified class name with six elements. The
            // true passed to each addElement marks the element optional, which is what lets
            // deserialize accept input without it. The serial keys are capitalized, such as
            // StatusText, unlike the Java field names, so input must use these spellings.
            $serializer serializer = new $serializer();
            INSTANCE = serializer;
            PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.order.ProgressStatusPanel", serializer, 6);
            PluginGeneratedSerialDescriptor value1 = pluginDescriptor;
            value1.addElement("StatusText", true);
            PluginGeneratedSerialDescriptor value2 = pluginDescriptor;
            value2.addElement("StatusIcon", true);
            PluginGeneratedSerialDescriptor value3 = pluginDescriptor;
            value3.addElement("TimerStartTime", true);
            PluginGeneratedSerialDescriptor value4 = pluginDescriptor;
            value4.addElement("TimerEndTime", true);
            PluginGeneratedSerialDescriptor value5 = pluginDescriptor;
            value5.addElement("TimerExpiredText", true);
            PluginGeneratedSerialDescriptor value6 = pluginDescriptor;
            value6.addElement("StopwatchStartTime", true);
            descriptor = value6;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }

public static final class Companion {
    /**
     * The marker argument is ignored; this constructor lets the outer class create its one
     * instance while the no-argument constructor stays private.
     */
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
