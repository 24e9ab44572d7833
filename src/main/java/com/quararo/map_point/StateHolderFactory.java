/*
 * A single stateless factory passed to LazyKt.lazy in MapFragment. Each invoke creates a new
 * StateHolder, so each fragment's lazy value holds its own instance.
 */
package com.quararo.map_point;

import map.StateHolder;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class StateHolderFactory extends Lambda<StateHolder> implements Function0<StateHolder> {
    public static final StateHolderFactory INSTANCE = new StateHolderFactory();

    StateHolderFactory() {
        super(0);
    }

    @Override
    public final StateHolder invoke() {
        return new StateHolder();
    }
}
