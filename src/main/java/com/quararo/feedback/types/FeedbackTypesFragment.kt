/*
 * Shows a list of feedback types from FeedbackTypesViewModel, along with a header, a progress
 * indicator and an error panel, and forwards clicks on rows, the header and the error close button
 * back to the view model. Each screen state is a LiveData observed with viewLifecycleOwner, so
 * observers are dropped when the view is destroyed. A dateRange emission navigates to the feedback
 * screen, passing the incoming nav args through with the chosen start and end. A message emission
 * opens it through navigator. Both injected fields must be set before viewModel is first read.
 */
package com.quararo.feedback.types

import android.os.Bundle
import android.view.View

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.navArgs

import recycler.AdapterBuilder
import recycler.ViewTypeBuilder as ItemBinding
import base.BaseFragment
import databinding.FragmentFeedbackTypesBinding
import databinding.ItemFeedbackTypeBinding
import decoration.ItemDecorations
import extensions.ErrorExtensions
import extensions.FragmentExtensions
import feedback.FeedbackLayouts
import images.Drawables
import model.FeedbackType
import navigation.NavigationExtensions
import routing.Navigator
import strings.Strings
import ui.ViewUtils
import viewbinding.viewBinding

class FeedbackTypesFragment :
    BaseFragment(FeedbackLayouts.fragment_feedback_types) {

    /**
     * Read only inside createViewModel, so it must be assigned before the lazy viewModel is first
     * accessed, or an UninitializedPropertyAccessException is thrown.
     */
    lateinit var viewModelFactory: FeedbackTypesViewModel.Factory

    lateinit var navigator: Navigator

    private val args by navArgs<FeedbackTypesFragmentArgs>()
    private val viewModel by viewModels<FeedbackTypesViewModel>(
        factoryProducer = {
            // Creates the view model from the creation extras of the request
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(
                    modelClass: Class<T>,
                    extras: CreationExtras,
                ): T {
                    return createViewModel(extras) as T
                }
            }
        },
    )

    private fun createViewModel(extras: CreationExtras): FeedbackTypesViewModel {
        // The SavedStateHandle is built from the provider's extras, so the view model gets the
        // fragment's saved state through it.
        return viewModelFactory.create(
            extras.createSavedStateHandle(),
        )
    }

    /**
     * Built once per fragment instance with an empty list and a single view type for FeedbackType.
     * It outlives any one view and is reattached in setupList.
     */
    private val adapter = AdapterBuilder(
        emptyList<Any>(),
    ).apply {
        add(
            ItemBinding<FeedbackType>().apply {
                setType(FeedbackType::class.java)
                setLayout(
                    FeedbackLayouts.item_feedback_type,
                )
                content { type ->
                    bindItem(itemView, type)
                }
            },
        )
    }.build()

    private fun bindItem(view: View, item: FeedbackType) {
        // Binds to the already inflated row rather than inflating a new one.
        val itemBinding = ItemFeedbackTypeBinding.bind(view)
        itemBinding.apply {
            ViewUtils.prepare(false, root)
            name.text = item.title
            tvTypeDescription.text = item.description
            // A blank description such as "  " hides the line instead of leaving an empty gap.
            tvTypeDescription.isGone = item.description.isBlank()
            // The listener is replaced on every bind, so a recycled row always reports its current
            // item.
            root.setOnClickListener {
                onItemClicked(
                    item,
                    it,
                )
            }
        }
    }

    private fun onItemClicked(type: FeedbackType, view: View) {
        // onType() returns a function, which is then called with the clicked type.
        viewModel.onType()(type)
    }

    /**
     * Calls requireView, so the binding is only usable while the view exists.
     */
    private val binding by viewBinding { FragmentFeedbackTypesBinding.bind(requireView()) }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(
            view,
            savedInstanceState,
        )
        ViewUtils.prepare(false, view)
        bindObservers()
        setupList()
        observeSubmission()
        bindHeader()
        viewModel.loading.observe(
            viewLifecycleOwner,
        ) {
            binding.emptyProgress.isVisible = it
        }
    }

    private fun bindObservers() {
        binding.layoutError.btnClose.setOnClickListener { onCloseClicked(it) }
        viewModel.loadingVisibility.observe(
            viewLifecycleOwner,
        ) {
            binding.layoutError.root.isVisible = it
        }
        viewModel.error.observe(
            viewLifecycleOwner,
        ) {
            // A null error falls back to the default message.
            binding.layoutError.tvError.text = it?.let { error ->
                ErrorExtensions.getMessage(
                    requireContext(),
                    error,
                )
            } ?: getString(Strings.error_default)
        }
    }

    private fun onCloseClicked(view: View) {
        viewModel.onClose()
    }

    private fun bindHeader() {
        binding.layoutHeader.apply {
            header.text = getString(Strings.feedback_header_title)
            desc.text = getString(Strings.feedback_header_subtitle)
            editText.setImageResource(Drawables.ic_feedback_header)
            root.setOnClickListener { onChangeTypeClicked(it) }
        }
        // When true, the header is shown and the label offers to change the type. When false, the
        // header is hidden and the label asks for a selection.
        viewModel.headerVisibility.observe(viewLifecycleOwner) {
            binding.layoutHeader.root.isVisible = it
            binding.tvChangeFeedbackType.text = getString(
                if (it) {
                    Strings.feedback_type_change
                } else {
                    Strings.feedback_type_select
                },
            )
        }
    }

    private fun onChangeTypeClicked(view: View) {
        viewModel.onChangeType()
    }

    private fun observeSubmission() {
        // Fires on every emission. The pair is destructured into start and end, while referenceId,
        // referenceType and details come unchanged from this screen's args.
        viewModel.dateRange.observe(
            viewLifecycleOwner,
        ) { (start, end) ->
            NavigationExtensions.navigate(
                this,
                FeedbackTypesFragmentDirections.actionFeedbackTypesToFeedback(
                    args.referenceId,
                    start,
                    end,
                    args.referenceType,
                    args.details,
                ),
            )
        }
        viewModel.message.observe(
            viewLifecycleOwner,
        ) {
            navigator.open(
                requireContext(),
                it,
                getString(Strings.feedback_title),
            )
        }
    }

    private fun setupList() {
        // Removing the animator turns off change animations when the list is resubmitted.
        binding.rvFeedbackTypes.itemAnimator = null
        binding.rvFeedbackTypes.adapter = adapter
        binding.rvFeedbackTypes.addItemDecoration(
            ItemDecorations.divider(
                requireActivity(),
                // Every item except the first one gets a divider
                isLastItemVisible = { _, position ->
                    position > 0
                },
            ),
        )
        viewModel.items.observe(
            viewLifecycleOwner,
        ) {
            // The callback runs once the new list is committed, so onContentLoaded sees the
            // updated rows.
            adapter.submitList(it) {
                FragmentExtensions.onContentLoaded(this)
            }
        }
        viewModel.listVisibility.observe(
            viewLifecycleOwner,
        ) {
            // The label and the list are always shown or hidden together.
            binding.tvChangeFeedbackType.isVisible = it
            binding.rvFeedbackTypes.isVisible = it
        }
    }
}
