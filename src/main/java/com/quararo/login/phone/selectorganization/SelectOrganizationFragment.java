package com.quararo.login.phone.selectorganization;

import adapters.ItemBuilder;
import adapters.ListAdapter;
import adapters.ListAdapterBuilder;
import adapters.LoginServerTimeSetter;

import Fj.L_2;
import Fj.m_2;

import Gj.o_2;

import model.Organizations;

import K0.h_2;

import loginresources.LoginLayouts;

import loginbinding.FragmentSelectOrganizationBinding;
import loginbinding.ItemOrganizationBinding;

import Tj.l_2;
import Tj.p_2;

import Uj.D_2;
import Uj.M_2;
import Uj.k_2;
import Uj.t_2;
import Uj.u_2;

import viewbinding.FragmentViewBindingDelegate;
import viewbinding.ViewBindingFactory;

import bk.i_2;

import com.quararo.login.phone.LoginViewModel;

import navargs.AnalyticsViewModel;

import fragments.BaseFragment;

import util.ViewUtils;

import ui.ActivityUtils;

import decoration.DividerItemDecorations;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import z0.r_2;

/**
 * Organization picker in phone login. Tapping an item passes the item and the analytics session id
 * to the LoginViewModel shared with the host activity.
 */
public final class SelectOrganizationFragment extends BaseFragment {
    static final i_2<Object>[] $$delegatedProperties = {M_2.g(new D_2(SelectOrganizationFragment.class, "binding", "getBinding()Lcom/priravik/screen/login_impl/databinding/FragmentSelectOrganizationBinding;", 0))};
    public static final Companion Companion = new Companion(null);
    /**
     * This list is static, so every instance shares it, and it starts empty. Set it through
     * Companion.setOrganizations before the view is created, because setupList reads it only at
     * that point.
     */
    private static List<Organizations.Item> organizations = o_2.k();
    private final FragmentViewBindingDelegate binding;
    private final ListAdapter<Organizations.Item> adapter;
    /**
     * The arguments provider throws when the fragment has no arguments, so this screen must always
     * be created with an arguments bundle.
     */
    private final h_2 analyticsViewModelHolder = new h_2<>(M_2.b(AnalyticsViewModel.class), new FragmentArgumentsProvider(this));
    /**
     * The store, extras and factory all come from the host activity. The LoginViewModel instance
     * therefore outlives this fragment and is shared with other fragments of the same activity.
     */
    private final m_2 viewModelHolder = r_2.b(this, M_2.b(LoginViewModel.class), new ActivityViewModelStoreProvider(this), new ActivityCreationExtrasProvider(null, this), new ActivityFactoryProvider(this));

    final class OrganizationBindingProvider extends u_2<FragmentSelectOrganizationBinding> implements l_2<SelectOrganizationFragment, FragmentSelectOrganizationBinding> {
        OrganizationBindingProvider() {
            super(1);
        }

        @Override
        public final FragmentSelectOrganizationBinding invoke(SelectOrganizationFragment selectOrganizationFragment) {
            t_2.h(selectOrganizationFragment, "it");
            // This binds to requireView(), so the binding can be read only while the fragment's
            // view exists.
            return FragmentSelectOrganizationBinding.bind(SelectOrganizationFragment.this.requireView());
        }
    }

    final class ItemBinder extends u_2 implements p_2 {
        ItemBinder() {
            super(2);
        }

        private static final void onItemClick(SelectOrganizationFragment selectOrganizationFragment, Organizations.Item item, View view) {
            t_2.h(selectOrganizationFragment, "this$0");
            t_2.h(item, "$item");
            SelectOrganizationFragment.access$getViewModel(selectOrganizationFragment).onOrganizationSelected(SelectOrganizationFragment.access$getAnalyticsViewModel(selectOrganizationFragment).getSessionId(), item);
        }

        public final void bind(LoginServerTimeSetter<Organizations.Item> loginServerTimeSetter, Organizations.Item item) {
            t_2.h(loginServerTimeSetter, "$this$content");
            t_2.h(item, "item");
            ItemOrganizationBinding itemBinding = ItemOrganizationBinding.bind(loginServerTimeSetter.itemView);
            t_2.g(itemBinding, "bind(...)");
            ViewUtils.setEnabled(false, itemBinding.getRoot());
            itemBinding.title.setText(item.getTitle());
            // A null description, or one the text check rejects, hides the view with GONE (8) so
            // it takes no space. Otherwise the view is made VISIBLE (0) and filled, which resets a
            // recycled row that was hidden before.
            if (item.getDescription() == null || dk.m_2.v(item.getDescription())) {
                View materialTextView = itemBinding.description;
                t_2.g(materialTextView, "description");
                materialTextView.setVisibility(8);
            } else {
                View materialTextView2 = itemBinding.description;
                t_2.g(materialTextView2, "description");
                materialTextView2.setVisibility(0);
                itemBinding.description.setText(item.getDescription());
            }
            View root = itemBinding.getRoot();
            SelectOrganizationFragment selectOrganizationFragment = SelectOrganizationFragment.this;
            // The listener captures this item, and rebinding a recycled row replaces the listener.
            // A click always reports the item currently shown.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ItemBinder.onItemClick(selectOrganizationFragment, item, view);
                }
            });
        }

        @Override
        public Object n(Object obj, Object obj2) {
            bind((LoginServerTimeSetter) obj, (Organizations.Item) obj2);
            return L_2.a;
        }
    }

    public SelectOrganizationFragment() {
        super(LoginLayouts.fragment_select_organization);
        this.binding = ViewBindingFactory.viewBinding(this, new OrganizationBindingProvider());
        setHasOptionsMenu(false);
        // The adapter starts with an empty list. The real organizations are submitted in setupList
        // once the view exists.
        ListAdapterBuilder builder = new ListAdapterBuilder<>(o_2.k());
        ItemBuilder itemBuilder = new ItemBuilder<>();
        itemBuilder.setType(Organizations.Item.class);
        itemBuilder.setLayout(LoginLayouts.item_organization);
        itemBuilder.onBind(new ItemBinder());
        builder.add(itemBuilder);
        this.adapter = builder.build();
    }

    public static final AnalyticsViewModel access$getAnalyticsViewModel(SelectOrganizationFragment selectOrganizationFragment) {
        return selectOrganizationFragment.getAnalyticsViewModel();
    }

    public static final LoginViewModel access$getViewModel(SelectOrganizationFragment selectOrganizationFragment) {
        return selectOrganizationFragment.getViewModel();
    }

    /**
     * This only replaces the shared list for future setupList calls. A list already shown on
     * screen is not updated.
     */
    public static final void access$setOrganizations$cp(List list) {
        organizations = list;
    }

    private final AnalyticsViewModel getAnalyticsViewModel() {
        return (AnalyticsViewModel) this.analyticsViewModelHolder.getValue();
    }

    private final FragmentSelectOrganizationBinding getBinding() {
        return (FragmentSelectOrganizationBinding) this.binding.getValue(this, $$delegatedProperties[0]);
    }

    private final LoginViewModel getViewModel() {
        return (LoginViewModel) this.viewModelHolder.getValue();
    }

    private final void setupList() {
        getBinding().list.setItemAnimator(null);
        getBinding().list.setAdapter(this.adapter);
        RecyclerView recyclerView = getBinding().list;
        Context requireContext = requireContext();
        t_2.g(requireContext, "requireContext(...)");
        // The filter skips index 0, so dividers appear only between items and never above the
        // first one.
        recyclerView.addItemDecoration(DividerItemDecorations.create$default(requireContext, 0, 0, DividerFilter.INSTANCE, 6, null));
        SelectOrganizationFragment selectOrganizationFragment = this;
        // The content-ready signal fires only after the adapter has taken the list, even when the
        // list is empty.
        this.adapter.submit(organizations, () -> onListReady(selectOrganizationFragment));
    }

    private static final void onListReady(SelectOrganizationFragment selectOrganizationFragment) {
        t_2.h(selectOrganizationFragment, "this$0");
        ActivityUtils.onContentReady(selectOrganizationFragment);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        t_2.h(view, "view");
        // The base setup runs first; the list setup after it needs the bound view.
        super.onViewCreated(view, bundle);
        setupList();
    }

    public static final class Companion {
        public Companion(k_2 defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final void setOrganizations(List<Organizations.Item> list) {
            t_2.h(list, "<set-?>");
            SelectOrganizationFragment.access$setOrganizations$cp(list);
        }
    }
}
