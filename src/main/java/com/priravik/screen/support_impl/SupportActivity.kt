/*
 * Shows a list of support entries from SupportViewModel and turns the view model's output into
 * screen changes. onCreate sets up the binding, toolbar and list, then observes three streams:
 * actions for navigation, state for the progress bar and rows, and errors for messages. Each row
 * is bound through bindItem, which sends clicks to viewModel.onItemClicked. The activity then
 * reacts to whatever arrives on actions. binding must be assigned before the toolbar and
 * progressIndicator getters are used.
 */
package com.priravik.screen.support_impl

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import base.BaseActivity
import recycler.ItemsAdapter as BrickAdapter
import recycler.AdapterBuilder as BrickAdapterBuilder
import recycler.ViewTypeBuilder as BrickBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.priravik.screen.support_impl.databinding.ActivitySupportBinding
import com.priravik.screen.support_impl.databinding.ItemSupportBinding
import com.priravik.viewmodel.extensions.viewModelExtrasFactory
import decorations.createListDecoration
import di.ViewModelProviderFactory
import extensions.setContentBinding
import extensions.setupActionBarToggle
import extensions.showMessage
import extensions.toHumanMessage
import extensions.tryStartActivity
import items.SupportItem
import javax.inject.Inject
import localization.Strings
import support.Layouts
import support.SupportNavigator
import ui.ViewIds
import widgets.styleTextViews

class SupportActivity : BaseActivity() {

    @Inject lateinit var navigator: SupportNavigator

    @Inject
    lateinit var supportViewModelProvider: ViewModelProviderFactory<SupportViewModel>

    /**
     * Built lazily on first access, so supportViewModelProvider must already be injected by the
     * time onCreate reads viewModel.
     */
    private val viewModel by viewModels<SupportViewModel>(
        factoryProducer = { viewModelExtrasFactory { supportViewModelProvider.get() } }
    )

    /**
     * Starts with no rows and registers a single view type, SupportItem inflated from
     * Layouts.item, so every row goes through bindItem.
     */
    private val adapter: BrickAdapter = BrickAdapterBuilder(emptyList()).apply {
        add(BrickBuilder<SupportItem>().apply {
            itemClass(SupportItem::class.java)
            layout(Layouts.item)
            content { item ->
                bindItem(itemView, item)
            }
        })
    }.build()

    private lateinit var binding: ActivitySupportBinding

    /**
     * Looks the view up inside binding.root on every access, so it only works after onCreate has
     * assigned binding.
     */
    private val toolbar: Toolbar
        get() = binding.root.findViewById<Toolbar>(ViewIds.toolbar)

    private val progressIndicator: LinearProgressIndicator
        get() = binding.root.findViewById<LinearProgressIndicator>(ViewIds.progress)

    private fun bindItem(view: View, item: SupportItem) {
        with(ItemSupportBinding.bind(view)) {
            styleTextViews(true, title, subtitle)
            title.text = item.title
            title.isVisible = item.title.isNotBlank()
            subtitle.text = item.subtitle
            subtitle.isVisible = item.subtitle.isNotBlank()
            // For example, a title of "Help" with a blank subtitle shows only the title, sets
            // isAvailable to true, shows the navigate view and forwards clicks; two blank texts
            // hide all three.
            val isAvailable = title.isVisible || subtitle.isVisible
            navigate.isVisible = isAvailable
            // Rows without any text stay inert on click
            root.setOnClickListener {
                if (isAvailable) {
                    viewModel.onItemClicked(item)
                }
            }
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerView.adapter = adapter
        // With no animator, replacing rows via submitList applies changes without item animations.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.addItemDecoration(createListDecoration(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // No binding means the content could not be set up
        binding = setContentBinding(ActivitySupportBinding::inflate, false) ?: return

        toolbar.setupActionBarToggle(Strings.supportTitle) { onBackPressed() }

        setupRecyclerView()

        viewModel.actions.observe(this) { item ->
            when {
                // Branch order matters: isScreen wins over isExternal. Any other action opens the
                // link in-app with the item's title.
                item.action.isScreen -> {
                    navigator.openScreen(this@SupportActivity)
                }

                item.action.isExternal -> {
                    tryStartActivity(item.action.link) {
                        // The error text depends on whether the action targets an app or a plain
                        // link.
                        val message = if (item.action.isApp) {
                            Strings.appOpenError
                        } else {
                            Strings.linkOpenError
                        }
                        showMessage(getString(message))
                    }
                }

                else -> {
                    navigator.openLink(this@SupportActivity,
                        item.action.link, item.title)
                }
            }
        }

        // Each emitted state drives both the progress bar and the full row list.
        viewModel.state.observe(this) { state ->
            progressIndicator.isVisible = state.isLoading
            adapter.submitList(state.items)
        }

        viewModel.errors.observe(this) { ex ->
            toHumanMessage(ex!!)?.let { message ->
                showMessage(message)
            }
        }
    }
}
