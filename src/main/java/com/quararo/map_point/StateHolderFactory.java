package com.quararo.map_point;

import map.StateHolder;

import Tj.a_2;

import Uj.u_2;

/**
 * Builds a new StateHolder on every call. MapFragment uses it as the source for its state holder.
 */
final class StateHolderFactory extends u_2<StateHolder> implements a_2<StateHolder> {
    public static final StateHolderFactory INSTANCE = new StateHolderFactory();

    StateHolderFactory() {
        super(0);
    }

    @Override
    public final StateHolder invoke() {
        return new StateHolder();
    }
}
