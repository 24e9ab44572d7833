/*
 * Lists the kinds a support item can have; UNKNOWN is the fallback SupportItemDto uses when no
 * type arrives. Its serializer is built on the first call to Companion.serializer by
 * SupportItemTypeDtoSerializerFactory and then reused.
 */
package com.priravik.remote.dto;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Serializable
public enum SupportItemTypeDto {
    FEEDBACK,
    OUTSIDE_LINK,
    UNKNOWN;

    /**
     * Holds the constants in declaration order, built from values().
     */
    private static final EnumEntries<SupportItemTypeDto> entries = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion;
    private static final Lazy cachedSerializer$delegate;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        private final KSerializer<SupportItemTypeDto> getCachedSerializer() {
            return (KSerializer) SupportItemTypeDto.cachedSerializer$delegate.getValue();
        }

        public final KSerializer<SupportItemTypeDto> serializer() {
            return getCachedSerializer();
        }
    }

    static {
        Companion = new Companion((DefaultConstructorMarker) null);
        // PUBLICATION mode lets concurrent first calls each run the factory, but all callers get
        // the one serializer that is published first.
        cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, SupportItemTypeDtoSerializerFactory.INSTANCE);
    }
}
