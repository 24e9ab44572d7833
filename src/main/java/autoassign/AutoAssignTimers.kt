package autoassign

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import autoassignfilters.AutoAssignFiltersFeature

/** The timer panel of a tab (setupAutoAssignTimer); a tap opens the auto-assign filters. */
fun bindAutoAssignTimer(fragment: Fragment, root: View, owner: LifecycleOwner, viewModel: AutoAssignTimerViewModel, feature: AutoAssignFiltersFeature) =
    setupAutoAssignTimer(fragment, root, owner, viewModel) { feature.openAutoAssignFilters(fragment.requireActivity()) }
