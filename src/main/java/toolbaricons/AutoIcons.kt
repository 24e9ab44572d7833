package toolbaricons

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import autoassignfilters.AutoAssignFiltersFeature

/** The toolbar's auto icon of a tab (setupAutoIcon); a tap opens the auto-assign filters. */
fun bindAutoIcon(fragment: Fragment, viewModel: AutoIconViewModel, toolbar: Toolbar, feature: AutoAssignFiltersFeature) =
    setupAutoIcon(fragment, viewModel, toolbar) { feature.openAutoAssignFilters(fragment.requireActivity()) }
