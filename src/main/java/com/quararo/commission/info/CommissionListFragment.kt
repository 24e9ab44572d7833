/*
 * Shows a list of commissions in a RecyclerView, forwards each adapter callback to the view model
 * as an Event, and draws each State it emits. State is collected while the view lifecycle is
 * started and drives the progress bar, the list visibility and the items. One-off News values
 * arrive as LiveData and become navigation or an opened URL. The factory reads viewModelProvider
 * lazily, so that field must be set before viewModel is first read.
 */
package com.quararo.commission.info

import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseFragment
import com.quararo.commission.info.CommissionListViewModel.Event
import com.quararo.commission.info.CommissionListViewModel.News
import com.quararo.commission.info.CommissionListViewModel.State
import com.google.android.material.progressindicator.LinearProgressIndicator
import databinding.FragmentCommissionsBinding
import decoration.cardGroupItemDecoration
import delegates.commissionAdapter
import di.ViewModelProviderFactory
import extensions.errorMessage
import extensions.openUrl
import extensions.setupNavigation
import extensions.showError
import items.ButtonItem
import items.CardItem
import items.HeaderItem
import items.SectionItem
import kotlinx.coroutines.launch
import lifecycle.repeatOnViewLifecycle
import navigation.navigateTo
import screen.R
import utils.dpToPx

internal class CommissionListFragment : BaseFragment(R.layout.fragment_commissions) {

	/**
	 * Reading viewModel before this is assigned makes lateinit throw.
	 */
	lateinit var viewModelProvider: ViewModelProviderFactory<CommissionListViewModel>

	// The factory ignores the requested class and extras and always hands out the provider's view model.
	private val viewModel: CommissionListViewModel by viewModels(factoryProducer = {
		object : ViewModelProvider.Factory {
			override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
				return viewModelProvider.get() as T
			}
		}
	})

	private val binding by viewBinding { FragmentCommissionsBinding.bind(requireView()) }

	/**
	 * Built with the fragment, but the lambdas only touch viewModel when a callback fires.
	 */
	private val adapter = commissionAdapter(
		{ viewModel.onEvent(Event.ItemClicked(it)) },
		{ viewModel.onEvent(Event.InfoClicked) },
		{ viewModel.onEvent(Event.HistoryClicked) },
		{ viewModel.onEvent(Event.PaymentClicked) },
		{ viewModel.onEvent(Event.SupportClicked) },
		{ viewModel.onEvent(Event.LinkClicked(it)) }
	)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding.root.findViewById<Toolbar>(views.R.id.toolbar).run {
			setupNavigation(design.R.drawable.ic_arrow_back, { requireActivity().finish() })
		}
		with(binding) {
			rvCommissions.addItemDecoration(cardGroupItemDecoration(requireContext()) {
				// A 16dp space goes before every non-card item, and before a CardItem only when a
				// HeaderItem comes right before it.
				space(dpToPx(requireContext(), 16)) { item, position ->
					when {
						item is CardItem -> {
							adapter.getItems()[position - 1] is HeaderItem
						}

						else -> {
							true
						}
					}
				}
				// An 8dp space goes with expanded headers and all sections, and with a button only
				// when it directly follows a SectionItem.
				space(dpToPx(requireContext(), 8)) { item, position ->
					when {
						item is HeaderItem && !item.isCollapsed -> true
						item is SectionItem -> true
						item is ButtonItem -> adapter.getItems()[position - 1] is SectionItem
						else -> false
					}
				}
				// The negative offset pulls every card 8dp back.
				offset(-dpToPx(requireContext(), 8)) { item, _ -> item is CardItem }
				// Only cards whose previous item is also a card match, so the first card of a run
				// never does.
				group(
					marginTop = dpToPx(requireContext(), 32),
					marginBottom = dpToPx(requireContext(), 16)
				) { item, position ->
					when {
						item !is CardItem -> false
						else -> adapter.getItems()[position - 1] is CardItem
					}
				}
			})
			rvCommissions.setAdapter(adapter)
		}
		// Collection stops and restarts with the view lifecycle, so renderState never runs while
		// there is no view.
		repeatOnViewLifecycle {
			launch {
				viewModel.state.collect(::renderState)
			}
		}
		viewModel.news.observe(viewLifecycleOwner, ::handlerNews)
		// Errors for which errorMessage returns null are dropped without showing anything.
		viewModel.error.observe(viewLifecycleOwner) { error ->
			val message = errorMessage(requireContext(), error!!)
			if (message != null) {
				showError(message)
			}
		}
	}

	private fun handlerNews(news: News) {
		when (news) {
			is News.OpenInfo -> navigateTo(CommissionListFragmentDirections.actionOpenInfo())
			is News.OpenHistory -> navigateTo(CommissionListFragmentDirections.actionOpenHistory())
			is News.OpenDetails -> navigateTo(CommissionListFragmentDirections
				.actionOpenDetails(
					news.commission.id,
					news.period.start,
					news.commission.title,
					news.period.end
				))
			is News.OpenLink -> requireContext().openUrl(news.link.url)
		}
	}

	/**
	 * Each state swaps in the full item list, and the loading and content flags are applied
	 * separately, so both can be visible at once.
	 */
	private fun renderState(state: State) = with(binding) {
		root.findViewById<LinearProgressIndicator>(views.R.id.progress_indicator).setVisibility(if (state.isLoading) VISIBLE else GONE)
		rvCommissions.setVisibility(if (state.isContentVisible) VISIBLE else GONE)
		adapter.setItems(state.items)
	}

}
