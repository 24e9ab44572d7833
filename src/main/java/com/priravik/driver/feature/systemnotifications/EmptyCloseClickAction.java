package com.priravik.driver.feature.systemnotifications;

import Pi.K_2;

import dj.a_2;

import ej.u_2;

/**
 * Default close callback that does nothing, so invoking never needs a null check.
 */
final class EmptyCloseClickAction extends u_2 implements a_2 {
    public static final EmptyCloseClickAction INSTANCE = new EmptyCloseClickAction();

    EmptyCloseClickAction() {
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
