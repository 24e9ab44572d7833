package com.quararo.map_point;

import map.BaseMapFragment;
import map.MapSection;
import map.StateHolder;

import Fj.m_2;
import Fj.n_2;

import Gj.o_2;

import Tj.a_2;
import Tj.l_2;

import mapresources.MapLayouts;

import Uj.D_2;
import Uj.M_2;
import Uj.t_2;
import Uj.u_2;

import mapbinding.FragmentMapBinding;

import viewbinding.FragmentViewBindingDelegate;
import viewbinding.ViewBindingFactory;

import android.os.Bundle;
import android.view.View;

import bk.i_2;

import com.google.android.material.textview.MaterialTextView;

import analytics.Analytics;

import java.util.List;

public final class MapFragment extends BaseMapFragment {
    static final i_2<Object>[] $$delegatedProperties = {M_2.g(new D_2(MapFragment.class, "binding", "getBinding()Lcom/priravik/screen/map_point_impl/databinding/FragmentMapBinding;", 0))};
    public Analytics analytics;
    private final FragmentViewBindingDelegate binding;
    private final m_2 sections;
    private final m_2 stateHolder;

    final class MapBindingProvider extends u_2<FragmentMapBinding> implements l_2<MapFragment, FragmentMapBinding> {
        MapBindingProvider() {
            super(1);
        }

        @Override
        public final FragmentMapBinding invoke(MapFragment mapFragment) {
            t_2.h(mapFragment, "it");
            return FragmentMapBinding.bind(MapFragment.this.requireView());
        }
    }

    final class SectionsProvider extends u_2<List<MapSection>> implements a_2<List<MapSection>> {
        SectionsProvider() {
            super(0);
        }

        @Override
        public final List<MapSection> invoke() {
            // Sections are listed in a fixed order: location, state holder, status, panel.
            return o_2.p(new MapSection[]{MapFragment.this.getLocationSection(), MapFragment.access$getStateHolder(MapFragment.this), MapFragment.this.getStatusSection(), MapFragment.this.getPanelSection()});
        }
    }

    public MapFragment() {
        super(MapLayouts.fragment_map);
        this.stateHolder = n_2.b(StateHolderFactory.INSTANCE);
        this.sections = n_2.b(new SectionsProvider());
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
        // analytics must be assigned through setAnalytics before this getter is used.
        t_2.t("analytics");
        return null;
    }

    public final void setAnalytics(Analytics analytics) {
        t_2.h(analytics, "<set-?>");
        this.analytics = analytics;
    }

    @Override
    protected List<MapSection> getSections() {
        return (List) this.sections.getValue();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        t_2.h(view, "view");
        // The toolbar is handed over before the super call, so the base class already has it
        // during its own view setup.
        setToolbarView(getBinding().toolbar);
        super.onViewCreated(view, bundle);
        MapLocationArgs.Companion companion = MapLocationArgs.Companion;
        Bundle arguments = getArguments();
        // A missing arguments bundle is replaced with an empty one so fromBundle always receives a
        // non-null bundle.
        if (arguments == null) {
            arguments = new Bundle();
        }
        MapLocationArgs args = companion.fromBundle(arguments);
        getStateHolder().setLocation(args.getLocation());
        MaterialTextView materialTextView = getBinding().copyright.tvOpenStreetMapCopyright;
        t_2.g(materialTextView, "tvOpenStreetMapCopyright");
        setCopyrightView(materialTextView);
        // The screen is tracked only on a fresh start. When bundle is non-null, as on a restore
        // after recreation, it is not tracked again.
        if (bundle == null) {
            getAnalytics().trackScreen();
        }
    }
}
