/*
 * Returns the fragment's argument Bundle for lazy navigation-argument parsing. When no arguments
 * were set, it throws an IllegalStateException naming the fragment, so a missing Bundle fails at
 * first access instead of producing defaults.
 */
package com.quararo.login.phone.selectorganization;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public final class FragmentArgumentsProvider extends Lambda<Bundle> implements Function0<Bundle> {
    final Fragment fragment;

    public FragmentArgumentsProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Bundle invoke() {
        Bundle arguments = this.fragment.getArguments();
        if (arguments != null) {
            return arguments;
        }
        throw new IllegalStateException("Fragment " + this.fragment + " has null arguments");
    }
}
