/*
 * Builds the enum serializer that SupportItemTypeDto caches lazily. It gives FEEDBACK the serial
 * name FEEDBACK_TYPE, while OUTSIDE_LINK and UNKNOWN keep their constant names.
 */
package com.priravik.remote.dto;

import kotlinx.serialization.KSerializer;

import kotlinx.serialization.internal.EnumsKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import java.lang.annotation.Annotation;

final class SupportItemTypeDtoSerializerFactory extends Lambda<KSerializer<SupportItemTypeDto>> implements Function0<KSerializer<SupportItemTypeDto>> {
    public static final SupportItemTypeDtoSerializerFactory INSTANCE = new SupportItemTypeDtoSerializerFactory();

    SupportItemTypeDtoSerializerFactory() {
        // Arity 0 matches Function0, since invoke takes no arguments.
        super(0);
    }

    @Override
    public final KSerializer<SupportItemTypeDto> invoke() {
        // Serial names pair with values() by position, so reordering the enum constants without
        // reordering this array would swap their serial names.
        return EnumsKt.createAnnotatedEnumSerializer("com.priravik.remote.dto.SupportItemTypeDto", SupportItemTypeDto.values(), new String[]{"FEEDBACK_TYPE", "OUTSIDE_LINK", "UNKNOWN"}, new Annotation[][]{null, null, null}, null);
    }
}
