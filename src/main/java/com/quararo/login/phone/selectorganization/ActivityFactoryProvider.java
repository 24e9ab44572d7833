/*
 * Returns the host activity's default ViewModelProvider.Factory on each call, so a view model
 * looked up through it is built by the activity's factory, not the fragment's.
 */
package com.quararo.login.phone.selectorganization;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

public final class ActivityFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    final Fragment fragment;

    public ActivityFactoryProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        // Throws if the fragment is not attached to an activity yet.
        return this.fragment.requireActivity().getDefaultViewModelProviderFactory();
    }
}
