/*
 * Shows the organizations held in a static list as clickable rows. It reports the chosen one to an
 * activity-scoped LoginViewModel, together with the session id from the navigation arguments. The
 * list must be filled through Companion.setOrganizations before the view is created, because
 * setupList copies it only once, in onViewCreated. The adapter is built in the constructor with
 * one view type, whose ItemBinder fills each row and sets its click. The sibling providers supply
 * the view model's store, extras and factory from the host activity, and the argument Bundle for
 * the navigation args.
 */
package com.quararo.login.phone.selectorganization;

import recycler.ViewTypeBuilder;
import recycler.ItemsAdapter;
import recycler.AdapterBuilder;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import kotlin.Unit;
import kotlin.Lazy;

import kotlin.collections.CollectionsKt;

import model.Organizations;

import androidx.navigation.NavArgsLazy;

import loginresources.LoginLayouts;

import loginbinding.FragmentSelectOrganizationBinding;
import loginbinding.ItemOrganizationBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import viewbinding.FragmentViewBindingDelegate;
import viewbinding.ViewBindingFactory;

import kotlin.reflect.KProperty;

import com.quararo.login.phone.LoginViewModel;

import navargs.AnalyticsViewModel;

import base.BaseFragment;

import util.ViewUtils;

import ui.ActivityUtils;

import decoration.DividerItemDecorations;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import androidx.fragment.app.FragmentViewModelLazyKt;

public final class SelectOrganizationFragment extends BaseFragment {
    /**
     * Property metadata for the binding delegate; getBinding passes element 0 to the delegate's
     * getValue.
     */
    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(SelectOrganizationFragment.class, "binding", "getBinding()Lcom/priravik/screen/login_impl/databinding/FragmentSelectOrganizationBinding;", 0))};
    public static final Companion Companion = new Companion(null);
    /**
     * Static, so it is shared by every instance. It starts empty, so the screen shows no rows if
     * nothing was set before onViewCreated.
     */
    private static List<Organizations.Item> organizations = CollectionsKt.emptyList();
    private final FragmentViewBindingDelegate binding;
    private final ItemsAdapter adapter;
    /**
     * Parses AnalyticsViewModel from the fragment arguments on first access;
     * FragmentArgumentsProvider throws if the fragment has no arguments.
     */
    private final NavArgsLazy analyticsViewModelHolder = new NavArgsLazy<>(Reflection.getOrCreateKotlinClass(AnalyticsViewModel.class), new FragmentArgumentsProvider(this));
    /**
     * Store, extras (null producer, so the activity defaults apply) and factory all come from the
     * host activity, so this LoginViewModel is held by the activity rather than owned by this
     * fragment.
     */
    private final Lazy viewModelHolder = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(LoginViewModel.class), new ActivityViewModelStoreProvider(this), new ActivityCreationExtrasProvider(null, this), new ActivityFactoryProvider(this));

    /**
     * Binds the already-inflated fragment view. requireView throws if this is called before the
     * view exists or after it is destroyed.
     */
    final class OrganizationBindingProvider extends Lambda<FragmentSelectOrganizationBinding> implements Function1<SelectOrganizationFragment, FragmentSelectOrganizationBinding> {
        OrganizationBindingProvider() {
            super(1);
        }

        @Override
        public final FragmentSelectOrganizationBinding invoke(SelectOrganizationFragment selectOrganizationFragment) {
            Intrinsics.checkNotNullParameter(selectOrganizationFragment, "it");
            return FragmentSelectOrganizationBinding.bind(SelectOrganizationFragment.this.requireView());
        }
    }

    /**
     * Row binder the adapter calls with a view holder and the organization item for that row.
     */
    final class ItemBinder extends Lambda implements Function2 {
        ItemBinder() {
            super(2);
        }

        /**
         * Reads the session id from the navigation arguments at click time and passes it with the
         * clicked item.
         */
        private static final void onItemClick(SelectOrganizationFragment selectOrganizationFragment, Organizations.Item item, View view) {
            Intrinsics.checkNotNullParameter(selectOrganizationFragment, "this$0");
            Intrinsics.checkNotNullParameter(item, "$item");
            SelectOrganizationFragment.access$getViewModel(selectOrganizationFragment).onOrganizationSelected(SelectOrganizationFragment.access$getAnalyticsViewModel(selectOrganizationFragment).getSessionId(), item);
        }

        public final void bind(ViewHolder holder, Organizations.Item item) {
            Intrinsics.checkNotNullParameter(holder, "$this$content");
            Intrinsics.checkNotNullParameter(item, "item");
            // The binding is created fresh from the recycled itemView on each bind, so no per-row
            // state is kept in this binder.
            ItemOrganizationBinding itemBinding = ItemOrganizationBinding.bind(holder.itemView);
            Intrinsics.checkNotNullExpressionValue(itemBinding, "bind(...)");
            ViewUtils.setEnabled(true, itemBinding.getRoot());
            itemBinding.title.setText(item.getTitle());
            // A null description, or one the text check rejects, hides the view with GONE so
            // it takes no space. Otherwise the view is made VISIBLE and filled, which resets a
            // recycled row that was hidden before.
            if (item.getDescription() == null || kotlin.text.StringsKt.isBlank(item.getDescription())) {
                View descriptionView = itemBinding.description;
                Intrinsics.checkNotNullExpressionValue(descriptionView, "description");
                descriptionView.setVisibility(View.GONE);
            } else {
                View descriptionView = itemBinding.description;
                Intrinsics.checkNotNullExpressionValue(descriptionView, "description");
                descriptionView.setVisibility(View.VISIBLE);
                itemBinding.description.setText(item.getDescription());
            }
            View root = itemBinding.getRoot();
            // A new listener replaces the previous item's listener on each bind, so a click on a
            // recycled row reports the item that row currently shows.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ItemBinder.onItemClick(SelectOrganizationFragment.this, item, view);
                }
            });
        }

        @Override
        public Object invoke(Object holder, Object item) {
            // Unit is returned to satisfy the Function2 contract.
            bind((ViewHolder) holder, (Organizations.Item) item);
            return Unit.INSTANCE;
        }
    }

    public SelectOrganizationFragment() {
        super(LoginLayouts.fragment_select_organization);
        this.binding = ViewBindingFactory.viewBinding(this, new OrganizationBindingProvider());
        setHasOptionsMenu(false);
        // The builder starts from an empty list; the rows arrive later through submitList in
        // setupList.
        AdapterBuilder builder = new AdapterBuilder(CollectionsKt.emptyList());
        ViewTypeBuilder<Organizations.Item> itemBuilder = new ViewTypeBuilder<>();
        // Items of class Organizations.Item are inflated from item_organization and filled by
        // ItemBinder.
        itemBuilder.itemClass(Organizations.Item.class);
        itemBuilder.layout(LoginLayouts.item_organization);
        itemBuilder.content(new ItemBinder());
        builder.addViewType(itemBuilder);
        this.adapter = builder.build();
    }

    /**
     * These static accessors let the inner binder and the companion reach private members and the
     * static field.
     */
    public static final AnalyticsViewModel access$getAnalyticsViewModel(SelectOrganizationFragment selectOrganizationFragment) {
        return selectOrganizationFragment.getAnalyticsViewModel();
    }

    public static final LoginViewModel access$getViewModel(SelectOrganizationFragment selectOrganizationFragment) {
        return selectOrganizationFragment.getViewModel();
    }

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
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        // The divider uses DividerFilter, which rejects position 0.
        recyclerView.addItemDecoration(DividerItemDecorations.create(context, 0, 0, DividerFilter.INSTANCE));
        // Submits a copy of the static list, so a later setOrganizations call does not change the
        // adapter's data. Once the list is applied, onListReady tells ActivityUtils that the
        // content is ready.
        this.adapter.submitList(new java.util.ArrayList<Object>(organizations), () -> onListReady(this));
    }

    private static final void onListReady(SelectOrganizationFragment selectOrganizationFragment) {
        Intrinsics.checkNotNullParameter(selectOrganizationFragment, "this$0");
        ActivityUtils.onContentReady(selectOrganizationFragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // setupList needs the bound view, so it runs after super.onViewCreated.
        setupList();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final void setOrganizations(List<Organizations.Item> list) {
            Intrinsics.checkNotNullParameter(list, "<set-?>");
            SelectOrganizationFragment.access$setOrganizations$cp(list);
        }
    }
}
