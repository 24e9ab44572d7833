/*
 * Shows a two-button screen whose clicks are forwarded to the view model. The view model answers
 * through two observed events: one opens the auto-assign filters screen and the other closes this
 * activity. Both lateinit fields must be assigned before use: viewModelProvider before onCreate
 * observes the view model, and autoAssignFiltersFeature before the open-filters event arrives.
 */
package com.quararo.auto_assign_filters.advertising

import di.ApplicationHolderProvider
import autoassignfilters.AutoAssignFiltersFeature
import com.quararo.auto_assign_filters.advertising.AdvertisingViewModel
import extensions.inflate
import extensions.setLayoutWidth
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.priravik.screen.auto_assign_filters_impl.databinding.ActivityAdvertisingBinding
import com.priravik.viewmodel.extensions.viewModel
import base.BaseActivity

class AdvertisingActivity : BaseActivity() {

    private lateinit var binding: ActivityAdvertisingBinding

    lateinit var viewModelProvider: ApplicationHolderProvider<AdvertisingViewModel>

    lateinit var autoAssignFiltersFeature: AutoAssignFiltersFeature

    /**
     * Built from viewModelProvider through the viewModel delegate, so the provider has to be set
     * before this property is first read.
     */
    private val viewModel by viewModel { viewModelProvider.get() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If inflate returns null, onCreate stops here, and no widths, listeners or observers are
        // set.
        binding = inflate(ActivityAdvertisingBinding::inflate, false) ?: return
        applyButtonWidths()
        bindClickListeners()
        observeViewModel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for request code 224 finishes this screen, whatever the resultCode; other
        // request codes are ignored.
        when (requestCode) {
            224 -> finish()
        }
    }

    private fun applyButtonWidths() {
        // Both buttons take one pixel width from the same dimension resource, so they always
        // match.
        val buttonWidth = resources.getDimensionPixelSize(com.priravik.screen.auto_assign_filters_impl.R.dimen.buttonWidth)
        binding.buttonSecondary.setLayoutWidth(buttonWidth)
        binding.buttonPrimary.setLayoutWidth(buttonWidth)
    }

    private fun bindClickListeners() {
        binding.buttonPrimary.setOnClickListener(::onPrimaryButtonClick)
        binding.buttonSecondary.setOnClickListener(::onSecondaryButtonClick)
    }

    private fun observeViewModel() {
        // Opening the filters screen does not finish this activity, unlike closeEvent below.
        viewModel.openFiltersEvent.observe(this) {
            autoAssignFiltersFeature.openAutoAssignFilters(activity = this)
        }
        viewModel.closeEvent.observe(this) {
            finish()
        }
    }

    /**
     * The clicked view is unused; each handler only forwards to the view model, which decides the
     * outcome through its events.
     */
    private fun onPrimaryButtonClick(view: View) {
        viewModel.primaryAction()
    }

    private fun onSecondaryButtonClick(view: View) {
        viewModel.secondaryAction()
    }
}
