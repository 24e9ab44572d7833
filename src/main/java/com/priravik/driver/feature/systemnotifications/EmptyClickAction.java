package com.priravik.driver.feature.systemnotifications;

import Pi.K_2;

import dj.a_2;

import ej.u_2;

/**
 * Default click callback that does nothing, so invoking never needs a null check.
 */
final class EmptyClickAction extends u_2 implements a_2 {
    public static final EmptyClickAction INSTANCE = new EmptyClickAction();

    EmptyClickAction() {
        super(0);
    }

    public final void doNothing() {
    }

    @Override
    public Object invoke() {
        doNothing();
        return K_2.a;
    }
}
