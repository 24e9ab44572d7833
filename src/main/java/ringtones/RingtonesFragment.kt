/*
 * Lists one row per sound event with the event's title and sound name, and a tap opens the system
 * ringtone picker for that event. The rows come from the items of a SettingsViewModel scoped to
 * the activity. A tap stores the event in picking and launches the picker. Its result passes the
 * picked uri to viewModel.pick, which posts new items back to the list. picking is saved under
 * PICKING so a result that arrives after recreation still finds its event.
 */
package ringtones

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.priravik.driver.R
import com.priravik.viewmodel.extensions.viewModelExtrasFactory
import di.ViewModelProviderFactory
import javax.inject.Inject
import recycler.AdapterBuilder
import recycler.DiffBuilder
import recycler.ViewTypeBuilder

/**
 * The sound events with their sounds (RingtonesActivity's content); a tap opens the system's
 * ringtone picker for the event, and the sound picked stays in the activity's SettingsViewModel
 * until saved.
 */
class RingtonesFragment : BaseFragment(R.layout.fragment_ringtones) {

    @Inject
    lateinit var viewModelProvider: ViewModelProviderFactory<SettingsViewModel>

    /**
     * Scoped to the host activity, so picks outlive this fragment's view and are kept with the
     * activity's model.
     */
    private val viewModel: SettingsViewModel by activityViewModels { viewModelExtrasFactory { viewModelProvider.get() } }

    /** the event whose sound is being picked (kept over a recreation while the picker is open) */
    private var picking: SoundEvent? = null

    /**
     * Registered as a field initializer, since the result API needs registration before the
     * fragment is started.
     */
    private val picker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val event = picking ?: return@registerForActivityResult
        // Cleared before the result code is checked, so a cancelled picker also ends the pick. A
        // result with no event stored is dropped.
        picking = null
        if (result.resultCode == Activity.RESULT_OK) {
            @Suppress("DEPRECATION")
            val uri = result.data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            // A missing or empty uri is kept by pick as null, meaning the app's own sound.
            viewModel.pick(event, uri?.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored in onCreate, before a pending picker result is delivered after recreation.
        picking = savedInstanceState?.getString(PICKING)?.let { SoundEvent.valueOf(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        picking?.let { outState.putString(PICKING, it.name) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = AdapterBuilder(emptyList()).apply {
            // Rows are the same when their events match, so a new uri rebinds the row in place.
            setDiff(DiffBuilder().apply { itemsTheSame<SoundItem> { a, b -> a.event == b.event } }.build())
            addViewType(ViewTypeBuilder<SoundItem>().apply {
                itemClass(SoundItem::class.java)
                layout(R.layout.item_ringtone)
                // Runs on every bind, so the click listener always carries the row's current item.
                content { item ->
                    itemView.findViewById<TextView>(R.id.title).setText(item.event.title)
                    itemView.findViewById<TextView>(R.id.sound).text = soundName(item)
                    itemView.setOnClickListener { pick(item) }
                }
            })
        }.build()
        view.findViewById<RecyclerView>(R.id.list).adapter = adapter
        // Observed with the view's lifecycle, so the observer ends with the view.
        viewModel.items.observe(viewLifecycleOwner) { adapter.submitList(it) }
    }

    /** The sound's title, as the old sound settings show it. */
    private fun soundName(item: SoundItem): String {
        val uri = item.uri ?: return item.event.defaultName
        // A uri that cannot be read may throw here. A throw or a null ringtone falls back to the
        // NotFoundFmt text with the uri.
        val ringtone = try {
            RingtoneManager.getRingtone(requireContext(), Uri.parse(uri))
        } catch (e: RuntimeException) {
            null
        }
        return ringtone?.getTitle(requireContext()) ?: getString(R.string.NotFoundFmt, uri)
    }

    private fun pick(item: SoundItem) {
        picking = item.event
        // Notification sounds only, with no default entry. The current sound is marked, and
        // nothing is marked when the event uses the app's own sound.
        picker.launch(Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
            .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
            .putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(item.event.title))
            .putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false)
            .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, item.uri?.let { Uri.parse(it) }))
    }

    private companion object {
        const val PICKING = "picking"
    }
}
