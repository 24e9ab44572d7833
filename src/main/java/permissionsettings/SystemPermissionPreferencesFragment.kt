/*
 * Builds one preference row per permission preview from the injected factory, keyed by the
 * permission's manifest name. A tap opens that permission's settings intent. `onResume` asks the
 * factory again and finds each row by that key to set its granted or not-granted summary.
 */
package permissionsettings

import android.content.ActivityNotFoundException
import android.content.Context
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.priravik.driver.R
import com.quararo.permission_wizard.PermissionPreviewsFactory
import extensions.showMessage
import injection.Injector
import javax.inject.Inject

/**
 * The system permissions the app needs (those the permissions wizard asks for), each with its
 * state; a tap opens the system's page where it is granted. The states are read again each time
 * the screen comes back.
 */
class SystemPermissionPreferencesFragment : PreferenceFragmentCompat() {

    @Inject
    lateinit var previewsFactory: PermissionPreviewsFactory

    override fun onAttach(context: Context) {
        // Injection comes before `super.onAttach`, so the factory is set before
        // `onCreatePreferences` uses it.
        Injector.inject(this)
        super.onAttach(context)
    }

    override fun onCreatePreferences(savedInstanceState: android.os.Bundle?, rootKey: String?) {
        val screen = preferenceManager.createPreferenceScreen(requireContext())
        for (preview in previewsFactory.create(requireActivity())) {
            screen.addPreference(Preference(requireContext()).apply {
                // The same key lets `onResume` find this row again.
                key = preview.permission.manifestName
                setTitle(preview.titleRes)
                isIconSpaceReserved = false
                setOnPreferenceClickListener {
                    try {
                        startActivity(preview.permission.settingsIntent(requireContext()))
                    } catch (e: ActivityNotFoundException) {
                        requireContext().showMessage(getString(R.string.ErrorTryAgain))
                    }
                    // Returning true marks the click as handled.
                    true
                }
            })
        }
        preferenceScreen = screen
    }

    override fun onResume() {
        super.onResume()
        for (preview in previewsFactory.create(requireActivity())) {
            // A preview with no matching row is skipped by the safe call.
            findPreference<Preference>(preview.permission.manifestName)?.setSummary(
                if (preview.permission.isGranted(requireContext())) R.string.permission_granted else R.string.permission_not_granted)
        }
    }
}
