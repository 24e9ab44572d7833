/*
 * A stateless no-argument function with one shared instance that does nothing and returns Unit;
 * the warning widget puts it in as its tap handler when it leaves the window.
 */
package com.priravik.driver.feature.systemnotifications;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class ResetClickAction extends Lambda implements Function0 {
    public static final ResetClickAction INSTANCE = new ResetClickAction();

    ResetClickAction() {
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
