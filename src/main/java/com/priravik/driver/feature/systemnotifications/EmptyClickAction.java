/*
 * A stateless no-argument function with one shared instance that does nothing and returns Unit;
 * the warning widget uses it as its tap handler until a caller sets one.
 */
package com.priravik.driver.feature.systemnotifications;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class EmptyClickAction extends Lambda implements Function0 {
    public static final EmptyClickAction INSTANCE = new EmptyClickAction();

    EmptyClickAction() {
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
