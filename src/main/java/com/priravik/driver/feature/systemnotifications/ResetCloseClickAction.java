/*
 * A stateless no-argument function with one shared instance that does nothing and returns Unit;
 * the warning widget puts it in as its close handler when it leaves the window.
 */
package com.priravik.driver.feature.systemnotifications;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class ResetCloseClickAction extends Lambda implements Function0 {
    public static final ResetCloseClickAction INSTANCE = new ResetCloseClickAction();

    ResetCloseClickAction() {
        super(0);
    }

    public final void doNothing() {
    }

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }
}
