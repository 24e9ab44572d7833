package com.quararo.map_point;

import map.BaseMapFragment;
import map.MapSection;
import map.StateHolder;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import mapresources.MapLayouts;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import mapbinding.FragmentMapBinding;

import viewbinding.FragmentViewBindingDelegate;
import viewbinding.ViewBindingFactory;

import android.os.Bundle;
import android.view.View;

import kotlin.reflect.KProperty;

import com.google.android.material.textview.MaterialTextView;

import analytics.Analytics;

import java.util.List;

public final class MapFragment extends BaseMapFragment {
    static final KProperty<?>[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(MapFragment.class, "binding", "getBinding()Lcom/priravik/screen/map_point_impl/databinding/FragmentMapBinding;", 0))};
    /**
     * Late-initialized; getAnalytics throws an uninitialized-property error while this is null.
     */
    public Analytics analytics;
    private final FragmentViewBindingDelegate binding;
    private final Lazy sections;
    private final Lazy stateHolder;

    final class MapBindingProvider extends Lambda<FragmentMapBinding> implements Function1<MapFragment, FragmentMapBinding> {
        MapBindingProvider() {
            super(1);
        }

        @Override
        public final FragmentMapBinding invoke(MapFragment mapFragment) {
            Intrinsics.checkNotNullParameter(mapFragment, "it");
            return FragmentMapBinding.bind(MapFragment.this.requireView());
        }
    }

    /**
     * Builds the section list in the order location, state holder, status, panel. Its state holder
     * is the same lazy instance that onViewCreated later updates.
     */
    final class SectionsProvider extends Lambda<List<MapSection>> implements Function0<List<MapSection>> {
        SectionsProvider() {
            super(0);
        }

        @Override
        public final List<MapSection> invoke() {
            return CollectionsKt.listOf(new MapSection[]{MapFragment.this.getLocationSection(), MapFragment.access$getStateHolder(MapFragment.this), MapFragment.this.getStatusSection(), MapFragment.this.getPanelSection()});
        }
    }

    public MapFragment() {
        super(MapLayouts.fragment_map);
        // stateHolder is lazy, so SectionsProvider and onViewCreated share one instance, whichever
        // asks first.
        this.stateHolder = LazyKt.lazy(StateHolderFactory.INSTANCE);
        // The section list is built once, on first getSections call, and then reused.
        this.sections = LazyKt.lazy(new SectionsProvider());
        this.binding = ViewBindingFactory.viewBinding(this, new MapBindingProvider());
    }

    public static final StateHolder access$getStateHolder(MapFragment mapFragment) {
        return mapFragment.getStateHolder();
    }

    private final FragmentMapBinding getBinding() {
        return (FragmentMapBinding) this.binding.getValue(this, $$delegatedProperties[0]);
    }

    private final StateHolder getStateHolder() {
        return (StateHolder) this.stateHolder.getValue();
    }

    public final Analytics getAnalytics() {
        Analytics analytics = this.analytics;
        if (analytics != null) {
            return analytics;
        }
        // This call throws, so the return null after it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("analytics");
        return null;
    }

    public final void setAnalytics(Analytics analytics) {
        Intrinsics.checkNotNullParameter(analytics, "<set-?>");
        this.analytics = analytics;
    }

    @Override
    protected List<MapSection> getSections() {
        return (List) this.sections.getValue();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        setToolbarView(getBinding().toolbar);
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // Missing arguments become an empty Bundle, so fromBundle always gets a non-null input.
        if (arguments == null) {
            arguments = new Bundle();
        }
        // These are the location-mode arguments that MapActivity builds in onCreate.
        MapLocationArgs args = MapLocationArgs.Companion.fromBundle(arguments);
        getStateHolder().setLocation(args.getLocation());
        MaterialTextView copyrightView = getBinding().copyright.tvOpenStreetMapCopyright;
        Intrinsics.checkNotNullExpressionValue(copyrightView, "tvOpenStreetMapCopyright");
        setCopyrightView(copyrightView);
        // The screen is tracked only on a fresh start. When savedInstanceState is non-null, as on a
        // restore after recreation, it is not tracked again.
        if (savedInstanceState == null) {
            getAnalytics().trackScreen();
        }
    }
}
