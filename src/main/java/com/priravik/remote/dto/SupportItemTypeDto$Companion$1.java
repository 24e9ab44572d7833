package com.priravik.remote.dto;

import kotlinx.serialization.KSerializer;

import kotlinx.serialization.internal.EnumsKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import java.lang.annotation.Annotation;

final class SupportItemTypeDto$Companion$1 extends Lambda<KSerializer<SupportItemTypeDto>> implements Function0<KSerializer<SupportItemTypeDto>> {
    public static final SupportItemTypeDto$Companion$1 INSTANCE = new SupportItemTypeDto$Companion$1();

    SupportItemTypeDto$Companion$1() {
        super(0);
    }

    @Override
    public final KSerializer<SupportItemTypeDto> invoke() {
        // FEEDBACK travels as "FEEDBACK_TYPE". The name and annotation arrays are positional with
        // values(), so a new constant needs an entry at the same index.
        return EnumsKt.createAnnotatedEnumSerializer("com.priravik.remote.dto.SupportItemTypeDto", SupportItemTypeDto.values(), new String[]{"FEEDBACK_TYPE", "OUTSIDE_LINK", "UNKNOWN"}, new Annotation[][]{null, null, null}, null);
    }
}
