package com.quararo.login.phone.selectorganization;

import E0.a_2;

import Uj.u_2;

import androidx.fragment.app.Fragment;

/**
 * Uses the producer's extras when it gives a non-null value. With a null producer, as
 * SelectOrganizationFragment passes, or a null result, it falls back to the activity's default
 * creation extras.
 */
public final class ActivityCreationExtrasProvider extends u_2<a_2> implements Tj.a_2<a_2> {
    final Tj.a_2 extrasProducer;
    final Fragment fragment;

    public ActivityCreationExtrasProvider(Tj.a_2 function0, Fragment fragment) {
        super(0);
        this.extrasProducer = function0;
        this.fragment = fragment;
    }

    @Override
    public final a_2 invoke() {
        Tj.a_2 function0 = this.extrasProducer;
        a_2 extras = function0 != null ? (a_2) function0.invoke() : null;
        if (extras != null) {
            return extras;
        }
        a_2 defaultViewModelCreationExtras = this.fragment.requireActivity().getDefaultViewModelCreationExtras();
        return defaultViewModelCreationExtras;
    }
}
