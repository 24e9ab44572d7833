/*
 * Shows the list of offline city maps and forwards user actions to a view model that comes from an
 * injected provider. onViewCreated connects the recycler to a shared adapter and observes each
 * view model stream, turning it into list updates, progress, scrolling or a dialog for storage
 * choice, deletion or clearing. Item clicks carry a MapAction in the view tag and go back to the
 * view model. Whether search was expanded, and its query, are saved in the bundle, and
 * setupToolbar re-expands search from them. The back callback is enabled only while search is
 * expanded, so back collapses search first.
 */
package com.quararo.preferences.citymaps.offline

import adapters.AdapterMode
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseFragment
import decoration.cardGroupItemDecoration
import com.priravik.remote.dto.citymaps.OfflineMap
import com.priravik.screen.preferences_impl.R
import com.priravik.screen.preferences_impl.databinding.FragmentOfflineMapsBinding
import dialogs.AppDialog
import extensions.errorMessage
import extensions.setup
import extensions.showMessage
import locales.toFormattingLocale
import mapmodels.MapAction
import offlinemaps.OfflineMapsHeader
import offlinemaps.OfflineMapsViewModel
import providers.InstanceProvider
import storage.StorageDirectory
import viewbinding.viewBinding
import widgets.ItemsAdapter
import widgets.dpToPx
import widgets.styleSearchView
import java.util.Locale
import appbar.R as AppbarR
import strings.R as StringsR

class OfflineMapsFragment : BaseFragment(R.layout.fragment_offline_maps) {

    /**
     * Must be assigned before viewModel is first read in onViewCreated, because the factory reads
     * it lazily and an unassigned lateinit throws.
     */
    lateinit var viewModelProvider: InstanceProvider<OfflineMapsViewModel>

    private val binding by viewBinding { FragmentOfflineMapsBinding.bind(requireView()) }

    /**
     * The factory ignores modelClass and casts whatever the provider returns to T, so a provider
     * yielding another type fails only at the caller's use.
     */
    private val viewModel: OfflineMapsViewModel by viewModels(
        factoryProducer = {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    return viewModelProvider.get() as T
                }
            }
        }
    )

    private var searchMenuItem: MenuItem? = null
    private var searchView: SearchView? = null

    /**
     * Holds the restored query only until search expands; onMenuItemActionExpand hands it to the
     * view model and then clears it.
     */
    private var searchQuery: String = ""

    // The first text change delivered after the listener is attached is not forwarded to the view model
    private var ignoreQueryChange = true
    private var canShowWarnings: Boolean = true

    /**
     * Starts disabled, and its enabled state doubles as the "search expanded" flag that is saved
     * under enabled_search_map.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            searchMenuItem?.collapseActionView()
        }
    }

    private var adapter: ItemsAdapter = ItemsAdapter()

    private val toolbar: Toolbar
        get() = binding.toolbarLayout.root.findViewById(AppbarR.id.toolbar)

    /**
     * The adapter is built once per fragment, so it and its items outlive view recreation, and
     * only the recycler is rebound to it.
     */
    init {
        adapter.setMode(AdapterMode.Default)
        adapter.setOnItemClickListener(this::handleItemClick)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        canShowWarnings = savedInstanceState?.getBoolean("can_show_warnings", true) ?: true
        // Restored here, before the view exists, so applySearchQuery in setupToolbar can tell
        // whether search must be re-expanded.
        backPressedCallback.isEnabled = savedInstanceState?.getBoolean("enabled_search_map", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_offline_maps, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("can_show_warnings", canShowWarnings)
        outState.putBoolean("enabled_search_map", backPressedCallback.isEnabled)
        // Falls back to an empty string when no search view was found in the menu.
        outState.putString("search_map_query", searchView?.query?.toString() ?: "")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(savedInstanceState)
        binding.rvOfflineMaps.apply {
            adapter = this@OfflineMapsFragment.adapter
            setItemViewCacheSize(6)
            // With no animator, notifyItemChanged from changedPosition redraws the row without a
            // change animation.
            itemAnimator = null
            addItemDecoration(
                cardGroupItemDecoration<OfflineMap>(context) {
                    val spacing16 = dpToPx(context, 16)
                    val spacing1 = dpToPx(context, 1)
                    // Adds 16dp space before every header except the one at index 0, and uses the
                    // 1dp and 16dp values for dividers on non-header rows.
                    space(spacing16, headerItemPredicate)
                    divider(spacing1, spacing16, predicate = nonHeaderItemPredicate)
                }
            )
        }
        // Tying the callback to viewLifecycleOwner removes it when the view is destroyed, while
        // the same callback object is re-added with the next view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
        viewModel.errors().observe(viewLifecycleOwner) { exception ->
            showMessage(errorMessage(requireContext(), exception))
        }
        viewModel.loading().observe(viewLifecycleOwner) { isVisible -> binding.emptyProgressBar.isVisible = isVisible }
        viewModel.searchAvailable().observe(viewLifecycleOwner) { isVisible -> searchMenuItem?.isVisible = isVisible }
        viewModel.headerVisible().observe(viewLifecycleOwner) { shouldShow ->
            adapter.setHeader(if (shouldShow) OfflineMapsHeader else null)
        }
        viewModel.maps().observe(viewLifecycleOwner) { items ->
            adapter.submitItems(items.toList())
            binding.rvOfflineMaps.isVisible = true
        }
        viewModel.scrollToTop().observe(viewLifecycleOwner) { binding.rvOfflineMaps.scrollToPosition(0) }
        viewModel.changedPosition().observe(viewLifecycleOwner) { position -> adapter.notifyItemChanged(position) }
        viewModel.messages().observe(viewLifecycleOwner) { message ->
            AppDialog.Builder(requireContext()).message(message).show()
        }
        // Destructures the emitted pair into the map to download and the storages to offer.
        viewModel.storageChoice().observe(viewLifecycleOwner) { (map, items) -> showStorageDialog(map, items) }
        viewModel.deleteRequests().observe(viewLifecycleOwner) { map -> confirmDeleteMap(map) }
        viewModel.clearMapsDialog().observe(viewLifecycleOwner) { showClearMapsDialog() }
    }

    private fun setupToolbar(savedInstanceState: Bundle?) {
        toolbar.setup(StringsR.string.offline_maps, (activity!!)::onBackPressed, R.menu.offline_maps)
        // setupSearchMenu must run before applySearchQuery, which needs searchMenuItem and
        // searchView to be set.
        searchQuery = savedInstanceState?.getString("search_map_query") ?: ""
        setupSearchMenu()
        applySearchQuery(searchQuery)
    }

    private fun handleItemClick(view: View) {
        (view.tag as? MapAction)?.let(viewModel::onItemClick)
    }

    private fun applySearchQuery(query: String?) {
        // Returns without expanding when the query is null or when the restored back callback says
        // search was closed at save time.
        val safeQuery = query?.takeIf { backPressedCallback.isEnabled } ?: return
        searchView?.apply {
            onActionViewExpanded()
            setQuery(safeQuery, false)
        }
        searchMenuItem?.expandActionView()
    }

    private fun setupSearchMenu() {
        // Hidden at first; the searchAvailable observer shows or hides it later.
        searchMenuItem = toolbar.menu.findItem(R.id.search)?.apply { isVisible = false }
        searchMenuItem?.setOnActionExpandListener(
            object : MenuItem.OnActionExpandListener {

                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    backPressedCallback.isEnabled = true
                    // For example, after rotation with the query "ber", the expansion from
                    // applySearchQuery passes "ber" here, and clearing it makes later expansions
                    // start with an empty query.
                    viewModel.onSearchExpanded(searchQuery)
                    searchQuery = ""
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    backPressedCallback.isEnabled = false
                    viewModel.onSearchCollapsed()
                    return true
                }
            }
        )
        searchView = (searchMenuItem?.actionView as? SearchView)?.apply {
            maxWidth = Integer.MAX_VALUE
            queryHint = getString(StringsR.string.search_hint)
            styleSearchView(this)
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {

                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Returning false leaves submit to the SearchView's default handling.
                    return false
                }

                override fun onQueryTextChange(query: String?): Boolean {
                    // The flag is cleared after the first call and never set again, so every later
                    // change reaches search(), with a null query sent as an empty one.
                    if (!ignoreQueryChange) {
                        viewModel.search(query ?: "")
                    }
                    ignoreQueryChange = false
                    return true
                }
            })
        }
    }

    // Lists the storages with their free and total space in gigabytes
    private fun showStorageDialog(map: OfflineMap, items: List<StorageDirectory>) {
        // Divides bytes by 2^30; for example, 32,212,254,720 free bytes show as 30.00.
        val dataSet = items.map { item ->
            val available = item.directory.freeSpace / 1_073_741_824.0
            val total = item.directory.totalSpace / 1_073_741_824.0
            val storageName = getString(
                if (item.isInternal) StringsR.string.storage_internal else StringsR.string.storage_external
            )
            "$storageName" + " (%1\$.2f Gb/%2\$.2f Gb)".format(Locale.getDefault().toFormattingLocale(), available, total)
        }.toTypedArray()
        // The view's tag is read as an Int index into items, which has the same order as dataSet,
        // so row i downloads to items[i].
        val onClick: (View) -> Unit = { view ->
            viewModel.download(map, items[view.tag as Int])
        }
        AppDialog.Builder(requireContext())
            .title(StringsR.string.choose_storage)
            .items(dataSet, false)
            .onItemClick(onClick)
            .negativeButton(StringsR.string.cancel)
            .show()
    }

    private fun confirmDeleteMap(map: OfflineMap) {
        // Uses fileName as the dialog title when the map's name is empty.
        val name = map.name.takeIf { it.isNotEmpty() } ?: map.fileName
        AppDialog.Builder(requireContext())
            .title(name)
            .message(StringsR.string.delete_map_message)
            .positiveButton(StringsR.string.delete)
            .onPositiveClick {
                // Deletion happens only on the positive button; cancel just closes the dialog.
                viewModel.delete(map)
            }
            .negativeButton(StringsR.string.cancel)
            .show()
    }

    /**
     * Informational only: the OK button has no click handler attached.
     */
    private fun showClearMapsDialog() {
        AppDialog.Builder(requireContext())
            .title(StringsR.string.clear_maps_title)
            .message(StringsR.string.clear_maps_message)
            .positiveButton(StringsR.string.ok)
            .show()
    }

    companion object {

        /**
         * The idx > 0 check keeps space from being added above a header in the first position.
         */
        private val headerItemPredicate = { map: OfflineMap, idx: Int ->
            idx > 0 && map.header != null
        }

        /**
         * The index is ignored; every row without a header gets a divider.
         */
        private val nonHeaderItemPredicate = { map: OfflineMap, _: Int ->
            map.header == null
        }
    }
}
