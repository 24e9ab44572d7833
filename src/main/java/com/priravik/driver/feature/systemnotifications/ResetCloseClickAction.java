package com.priravik.driver.feature.systemnotifications;

import Pi.K_2;

import dj.a_2;

import ej.u_2;

/**
 * Installed on detach, so close clicks after detaching do nothing.
 */
final class ResetCloseClickAction extends u_2 implements a_2 {
    public static final ResetCloseClickAction INSTANCE = new ResetCloseClickAction();

    ResetCloseClickAction() {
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
