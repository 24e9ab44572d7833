/*
 * Hosts the preference screen: a fresh create adds the preference fragment tagged "TAG", and the
 * toolbar title follows the view model's title suffix. Each start and each new intent may open
 * that fragment's navigators list. When the preferences feature flag is off, onCreate stops before
 * any of this setup.
 */
package com.quararo.preferences.general

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelLazy
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import base.BaseActivity
import di.ViewModelProviderFactory
import feature.ContainerIds
import feature.FeatureFlags
import settings.PreferenceFragment
import settings.PreferenceViewModel
import texts.StringIds
import utils.ErrorUtils
import utils.ToastUtils
import utils.ToolbarUtils
import views.ViewIds

class PreferencesActivity : BaseActivity() {

    /**
     * Resolved lazily on first read from the activity's store, using a factory that calls
     * preferenceViewModelProvider.get() and the activity's default creation extras.
     */
    private val viewModel: PreferenceViewModel by ViewModelLazy(
        PreferenceViewModel::class,
        ViewModelStoreProvider(this),
        ViewModelFactoryProvider { preferenceViewModelProvider.get() },
        CreationExtrasProvider(null, this)
    )

    private val toolbar: Toolbar
        get() = findViewById(ViewIds.toolbar)

    /**
     * Must be assigned before the view model is first read, which happens in setupToolbarAndTitle
     * during onCreate; otherwise reading it throws.
     */
    lateinit var preferenceViewModelProvider: ViewModelProviderFactory<PreferenceViewModel>

    // Opens the navigator list when the intent asks for it, then consumes the extra.
    private fun applyNavigatorIntent() {
        try {
            val newIntent = intent
            if (newIntent != null) {
                if ("1" == newIntent.getStringExtra("navigator")) {
                    // Removed before acting so that later onStart calls with the same intent do
                    // not open the list again.
                    newIntent.removeExtra("navigator")
                    (supportFragmentManager.findFragmentByTag("TAG")
                            as? PreferenceFragmentCompat)
                        ?.findPreference<ListPreference>("navigators")
                        ?.performClick()
                }
            }
        }
        catch (e: Exception) {
            ErrorUtils.getMessage(this, e)?.let { ToastUtils.show(this, it) }
        }
    }

    private fun setupToolbarAndTitle() {
        ToolbarUtils.setupNavigation(
            toolbar = toolbar,
            title = "",
            listener = { onBackPressed() }
        )
        viewModel.getTitle().observe(this, FunctionObserverAdapter { suffix: String? ->
            val title = getString(StringIds.preferences)
            // With base title T and suffix "X", the toolbar shows "T (X)"; a blank suffix shows T
            // alone.
            ToolbarUtils.setTitle(
                toolbar = toolbar,
                title = if (suffix!!.isNotBlank()) "$title ($suffix)" else title
            )
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!isFeatureEnabled(FeatureFlags.PREFERENCES)) {
            return
        }

        // Only on a fresh start; after recreation the fragment manager restores the tagged
        // fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(
                    ContainerIds.FRAGMENT_CONTAINER,
                    PreferenceFragment(),
                    "TAG"
                )
                .commit()
        }

        setupToolbarAndTitle()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored first so that applyNavigatorIntent, which reads intent, sees the new extras.
        setIntent(intent)
        applyNavigatorIntent()
    }

    override fun onStart() {
        super.onStart()
        applyNavigatorIntent()
    }
}
