/*
 * Hosts the ringtone settings screen: it loads the layout, adds a RingtonesFragment on first
 * creation, sets up the toolbar and reacts to two view-model events. Tapping save on the toolbar
 * calls viewModel.onSaveClick. When confirmationEvent fires, a dialog is shown whose positive
 * button calls confirm. When finishEvent fires, a saved notice is posted through the settings
 * store and the activity closes. The view model is built by the injected factory, so injection
 * must finish before viewModel is first read, or the lateinit access throws.
 */
package com.quararo.preferences.audio

import base.BaseActivity
import di.ViewModelProviderFactory
import dialog.ListDialog
import messages.SettingsStore
import notices.Notice
import ringtones.RingtonesFragment
import ringtones.SettingsViewModel
import extensions.setup as addBackNavigation
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import com.priravik.screen.preferences_impl.R
import com.priravik.viewmodel.extensions.viewModelExtrasFactory
import javax.inject.Inject

class RingtonesActivity : BaseActivity() {

    @Inject
    lateinit var toolbarViewModelProvider: ViewModelProviderFactory<SettingsViewModel>

    private val viewModel: SettingsViewModel by viewModels {
        viewModelExtrasFactory { toolbarViewModelProvider.get() }
    }

    private val toolbar: Toolbar
        get() = findViewById(R.id.toolbar)
    /**
     * Resolved through the inherited provider on every access rather than cached.
     */
    private val settingsStore: SettingsStore
        get() = settingsStoreProvider.get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When trySetContentView returns false, no fragment, toolbar or observers are set up.
        if (!trySetContentView(R.layout.activity_ringtones)) {
            return
        }

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, RingtonesFragment())
                .commit()
        }

        setupToolbar()

        viewModel.confirmationEvent.observe(this) {
            ListDialog.Builder(this)
                .setTitle(R.string.confirm_title)
                .setMessage(R.string.confirm_message)
                .setPositiveButton(R.string.confirm)
                .setPositiveListener { viewModel.confirm() }
                .setNegativeButton(R.string.cancel)
                .show(dialogs)
        }

        viewModel.finishEvent.observe(this) {
            settingsStore.showMessage(Notice.Text(getString(R.string.settings_saved)))
            finish()
        }
    }

    private fun setupToolbar() {
        toolbar.addBackNavigation(R.string.ringtones_title, ::onBackPressed, R.menu.ringtones)

        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                // let turns the Unit result into true, marking the menu click as handled.
                R.id.action_save -> viewModel.onSaveClick().let { true }
                else -> false
            }
        }
    }
}
