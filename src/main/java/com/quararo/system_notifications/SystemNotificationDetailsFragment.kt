/*
 * Shows one system notification (a ProblemEntity) with its toolbar title, HTML message and a
 * column of action buttons. The view model is built by an injected factory that receives a
 * SavedStateHandle. onViewCreated subscribes to its LiveData streams for progress, close, the
 * notification itself, toasts and info messages, all tied to the view lifecycle owner. Each
 * arriving problem is logged to analytics and the screen is rebuilt from it. A button click logs
 * the action, then hands it to the view model.
 */
package com.quararo.system_notifications

import by.kirich1409.viewbindingdelegate.viewBinding
import dagger.Lazy
import notifications.SystemNotificationsAnalytics
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.findNavController
import base.BaseFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import notifications.databinding.FragmentSystemNotificationDetailsBinding
import domain.ProblemEntity
import views.ViewStyler
import ui.fromHtml
import ui.initToolbar
import extensions.showMessage
import extensions.showToast
import ui.updateToolbarTitle
import util.dpToPx
import common.R as CommonR
import design.R as DesignR
import notifications.R as NotificationsR

class SystemNotificationDetailsFragment :
    BaseFragment(NotificationsR.layout.fragment_system_notification_details) {

    /**
     * Both lateinit fields must be assigned before the view is created, since onViewCreated reads
     * viewModel and the notification observer calls analytics; otherwise access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModelFactory: SystemNotificationDetailsViewModel.Factory
    lateinit var systemNotificationsAnalyticsLazy: Lazy<SystemNotificationsAnalytics>

    /**
     * The custom provider factory turns the creation extras into a SavedStateHandle, so the view
     * model can read the fragment's saved state through it.
     */
    private val viewModel: SystemNotificationDetailsViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return viewModelFactory.create(extras.createSavedStateHandle()) as T
            }
        }
    }

    // View binding is resolved lazily from the fragment's view
    private val binding: FragmentSystemNotificationDetailsBinding by viewBinding<SystemNotificationDetailsFragment, FragmentSystemNotificationDetailsBinding> {
        FragmentSystemNotificationDetailsBinding.bind(requireView())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Styling runs before the observers are attached.
        ViewStyler.style(binding.root)
        setupToolbar()
        observeProgressVisibility()
        observeClose()
        observeProblem()
        observeToasts()
        observeSnackbars()
    }

    private fun setupToolbar() {
        initToolbar(binding.root.findViewById<Toolbar>(CommonR.id.toolbar), "", {
            findNavController().navigateUp()
        })
    }

    private fun observeClose() {
        viewModel.closeEvent.observe(viewLifecycleOwner) {
            findNavController().navigateUp()
        }
    }

    private fun observeProgressVisibility() {
        viewModel.progressVisible.observe(viewLifecycleOwner) {
            binding.root.findViewById<LinearProgressIndicator>(CommonR.id.progress)
                .visibility = if (it) View.VISIBLE else View.GONE
        }
    }

    private fun observeProblem() {
        // A null value is ignored, so whatever the previous notification showed stays on screen.
        viewModel.notification.observe(viewLifecycleOwner) { problem ->
            if (problem == null) return@observe

            // LiveData hands its latest value to each new observer, so this event is tracked again
            // whenever the view is recreated.
            systemNotificationsAnalyticsLazy.get().trackProblemShown(problem)

            updateToolbarTitle(
                binding.root.findViewById<Toolbar>(CommonR.id.toolbar),
                problem.title
            )

            binding.messageText.text = fromHtml(problem.message)

            // Old buttons are cleared first; without this a re-delivered notification would append
            // a second set of buttons.
            binding.actionsContainer.removeAllViews()

            // Null buttons count as an empty list, which hides the container entirely.
            val actions = problem.buttons.orEmpty()
            binding.actionsContainer.visibility =
                if (actions.isNotEmpty()) View.VISIBLE else View.GONE

            // With three actions, indices 0 and 1 get the secondary style and index 2 (lastIndex)
            // gets the primary style.
            actions.forEachIndexed { index, actionButton ->
                val actionIsLast = index == actions.lastIndex

                val button = createActionButton(
                    problem = problem,
                    action = actionButton,
                    isLast = actionIsLast
                )

                binding.actionsContainer.addView(button)
            }
        }
    }

    private fun createActionButton(
        problem: ProblemEntity,
        action: ProblemEntity.ButtonEntity,
        isLast: Boolean
    ): View {
        // Every button, including the first, gets a 16dp top margin, converted to pixels for the
        // current context.
        val layoutParams = (LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )).apply {
            setMargins(
                0,
                dpToPx(requireContext(), 16),
                0,
                0
            )
        }
        // The last action gets the primary button style
        val buttonStyle =
            if (isLast) DesignR.attr.primaryButtonStyle else DesignR.attr.secondaryButtonStyle

        return MaterialButton(requireContext(), null, buttonStyle).apply {
            ViewStyler.style(this)
            text = action.title
            this.layoutParams = layoutParams
            // The click is tracked before the view model acts, so it is still logged if the action
            // closes the screen.
            setOnClickListener {
                systemNotificationsAnalyticsLazy.get().trackActionClick(problem, action)
                viewModel.onActionClick(action)
            }
        }
    }

    private fun observeToasts() {
        // Each emitted message becomes a toast.
        viewModel.toastMessage.observe(viewLifecycleOwner) {
            showToast(requireContext(), it)
        }
    }

    private fun observeSnackbars() {
        // Info messages go through showMessage instead of a toast.
        viewModel.infoMessage.observe(viewLifecycleOwner) {
            showMessage(requireContext(), it)
        }
    }
}
