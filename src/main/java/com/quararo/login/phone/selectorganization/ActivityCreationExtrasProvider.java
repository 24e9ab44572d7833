/*
 * Supplies the CreationExtras used when a view model is looked up. It asks the optional producer
 * first. When there is no producer, or the producer returns null, it falls back to the host
 * activity's default extras.
 */
package com.quararo.login.phone.selectorganization;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import androidx.fragment.app.Fragment;

public final class ActivityCreationExtrasProvider extends Lambda<CreationExtras> implements Function0<CreationExtras> {
    final Function0 extrasProducer;
    final Fragment fragment;

    public ActivityCreationExtrasProvider(Function0 extrasProducer, Fragment fragment) {
        super(0);
        this.extrasProducer = extrasProducer;
        this.fragment = fragment;
    }

    @Override
    public final CreationExtras invoke() {
        CreationExtras extras = this.extrasProducer != null ? (CreationExtras) this.extrasProducer.invoke() : null;
        if (extras != null) {
            return extras;
        }
        // requireActivity throws if the fragment is not attached, so this must only run while the
        // fragment has an activity.
        return this.fragment.requireActivity().getDefaultViewModelCreationExtras();
    }
}
