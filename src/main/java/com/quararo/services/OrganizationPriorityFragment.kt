/*
 * Shows a list of organizations that the user reorders by dragging row handles, then saves. The
 * fragment renders what the view model publishes: `items` feeds the adapter, `close` navigates up,
 * `error` becomes a toast and `state` toggles the progress bar. Touching a row's handle starts a
 * drag through the shared ItemTouchHelper. Its callback does not move adapter rows itself; it only
 * sends a Move action, so the shown order changes only when `items` emits a new list. Save comes
 * from the button or the toolbar menu, and both send the same action.
 */
package com.quararo.services

import adapters.fastAdapter
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.google.android.material.progressindicator.LinearProgressIndicator
import databinding.FragmentOrganizationPriorityBinding
import databinding.ItemOrganizationPriorityBinding
import di.ViewModelProviderFactory
import feature.R
import javax.inject.Inject
import model.OrganizationItem
import views.ViewHelper as ViewPreparer
import extensions.getErrorMessage
import utils.setupToolbar
import utils.showToast
import viewbinding.viewBinding
import viewmodel.extensions.viewModelExtrasFactory
import appbar.R as AppBarR
import colors.R as ColorsR
import strings.R as StringsR

class OrganizationPriorityFragment :
    BaseFragment(R.layout.fragment_organization_priority) {

    @Inject
    lateinit var viewModelProvider: ViewModelProviderFactory<OrganizationPriorityViewModel>

    private val binding by viewBinding { FragmentOrganizationPriorityBinding.bind(requireView()) }
    /**
     * Scoped to this fragment and built by the injected provider, so injection must finish before
     * `viewModel` is first read.
     */
    private val viewModel: OrganizationPriorityViewModel by viewModels(
        ownerProducer = { this },
        factoryProducer = viewModelExtrasFactory { viewModelProvider.get() },
    )

    /**
     * Looked up again on each access, since these views sit in an included app bar layout rather
     * than in the binding's own fields.
     */
    private val toolbar: Toolbar
        get() {
            return binding.root.findViewById(AppBarR.id.toolbar)
        }

    private val progressView: LinearProgressIndicator
        get() {
            return binding.root.findViewById(AppBarR.id.progress)
        }

    /**
     * Created with the fragment, so it outlives each view. Every bind sets a new handle listener
     * and passes the row's holder (`this`) to onItemTouch.
     */
    private val adapter = fastAdapter<OrganizationItem> {
        bindContent(R.layout.item_organization_priority) { organization ->
            val itemBinding = ItemOrganizationPriorityBinding.bind(itemView)
            ViewPreparer.prepare(itemBinding.root)
            itemBinding.title.text = organization.name
            itemBinding.handle.setOnTouchListener { view, event -> onItemTouch(this, view, event) }
        }
    }
    /**
     * Set only while a view exists; setupRecyclerView attaches it to the current list.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping it here avoids holding a helper that is still attached to the destroyed
        // RecyclerView.
        itemTouchHelper = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewPreparer.prepare(view)

        setupToolbar()
        setupBackHandler()
        setupClickListeners()
        // Runs before the observers below, so the helper and adapter exist before any list is
        // submitted.
        setupRecyclerView()

        viewModel.items.observe(viewLifecycleOwner) { result ->
            when (result) {
                is OrganizationPriorityViewModel.ItemsResult.Loaded -> {
                    // Item animations stay off while the new list is applied and come back once it is committed.
                    binding.list.itemAnimator = null
                    adapter.submitList(result.items) {
                        binding.list.itemAnimator =
                            DefaultItemAnimator().apply {
                                supportsChangeAnimations = false
                            }
                    }
                }
                is OrganizationPriorityViewModel.ItemsResult.Empty -> {
                    // An empty result clears the rows rather than keeping the previous list.
                    adapter.submitList(listOf())
                }
            }
        }
        viewModel.close.observe(viewLifecycleOwner) { event ->
            when (event) {
                is OrganizationPriorityViewModel.CloseEvent.Close -> {
                    findNavController().navigateUp()
                }
            }
        }
        viewModel.error.observe(viewLifecycleOwner) { error ->
            requireContext().getErrorMessage(error!!)?.let {
                this@OrganizationPriorityFragment.showToast(message = it)
            }
        }
    }

    private fun setupToolbar() {
        toolbar.setupToolbar(
            StringsR.string.groups_organizations,
            { findNavController().navigateUp() },
            R.menu.organization_priority,
        )
        toolbar.setOnMenuItemClickListener(::onMenuItemClick)

        viewModel.state.observe(viewLifecycleOwner) {
            progressView.isVisible = it.isVisible()
        }
    }

    private fun setupBackHandler() {
        // Tied to the view lifecycle and always enabled, so the system back action does the same
        // as the toolbar's up button.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    findNavController().navigateUp()
                }
            },
        )
    }

    private fun setupClickListeners() {
        binding.save.setOnClickListener(::onSaveClick)
    }

    private fun setupRecyclerView() {
        itemTouchHelper = ItemTouchHelper(ItemTouchCallback(viewModel))
        itemTouchHelper?.attachToRecyclerView(binding.list)
        binding.list.adapter = adapter
    }

    private fun onSaveClick(view: View) {
        viewModel.send(action = OrganizationPriorityViewModel.Action.Save)
    }

    // Touching the handle hands the item's holder over to the touch helper.
    private fun onItemTouch(viewHolder: RecyclerView.ViewHolder, view: View, event: MotionEvent): Boolean {
        // Only the press is consumed, which starts the drag at once. Other touch events return
        // false.
        if (event.action == MotionEvent.ACTION_DOWN) {
            itemTouchHelper?.startDrag(viewHolder)
            return true
        }
        return false
    }

    private fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.save) {
            viewModel.send(action = OrganizationPriorityViewModel.Action.Save)
            return true
        }
        return false
    }

    private class ItemTouchCallback(
        private val viewModel: OrganizationPriorityViewModel,
    ) : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
        ): Int {
            // Allows only vertical dragging and no swipe directions, so rows can't be swiped away.
            return makeMovementFlags(ItemTouchHelper.DOWN or ItemTouchHelper.UP, 0)
        }

        /**
         * Drags start only from the handle, through onItemTouch.
         */
        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // Highlights the row while it is being dragged. The idle callback, where the holder
            // may be null, is skipped.
            if ((viewHolder != null) && (actionState != ItemTouchHelper.ACTION_STATE_IDLE)) {
                viewHolder.itemView.setBackgroundColor(
                    viewHolder.itemView.context.getColor(ColorsR.color.bgSecondary),
                )
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // Removes the highlight set in onSelectedChanged once the drag ends.
            viewHolder.itemView.background = null
        }

        override fun onMove(
            recyclerView: RecyclerView,
            source: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder,
        ): Boolean {
            val fromPosition = source.getBindingAdapterPosition()
            val toPosition = target.getBindingAdapterPosition()

            // A holder that is not bound to a position reports -1, and the move is then rejected.
            // For example, dragging row 2 over row 1 sends Move(from = 2, to = 1) and returns
            // true.
            if ((fromPosition >= 0) && (toPosition >= 0)) {
                viewModel.send(
                    action =
                        OrganizationPriorityViewModel.Action.Move(
                            from = fromPosition,
                            to = toPosition,
                        ),
                )
                return true
            }
            return false
        }

        /**
         * Never reached, because getMovementFlags allows no swipe directions.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // Do nothing.
        }
    }
}
