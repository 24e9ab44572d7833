package ringtones

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.priravik.driver.app.IDriverService
import com.priravik.driver.app.Preferences
import com.priravik.driver.service.DriverService
import livedata.SingleLiveEvent

/**
 * The sounds of the events (RingtonesActivity, RingtonesFragment). A sound picked is kept only
 * when saved: then each goes to its preference, as the old sound settings keep it, and a running
 * driver service loads it again, so its SoundManager plays the new sound for the event.
 */
class SettingsViewModel(private val application: Application) : ViewModel() {

    private val prefs = application.getSharedPreferences("Preferences", Context.MODE_PRIVATE)

    /** the sounds picked and not saved yet */
    private val picked = LinkedHashMap<SoundEvent, String?>()

    private val sounds = MutableLiveData(current())

    val items: LiveData<List<SoundItem>> = sounds

    val confirmationEvent = SingleLiveEvent<Unit>()

    val finishEvent = SingleLiveEvent<Unit>()

    private fun current(): List<SoundItem> = SoundEvent.values().map { event ->
        SoundItem(event, if (picked.containsKey(event)) picked[event] else prefs.getString(event.key, null))
    }

    /** The sound picked for the event (empty or null: the app's own). */
    fun pick(event: SoundEvent, uri: String?) {
        picked[event] = uri?.takeIf { it.isNotEmpty() }
        sounds.value = current()
    }

    /** Save asks first. */
    fun onSaveClick() {
        confirmationEvent.setValue(Unit)
    }

    fun confirm() {
        val editor = prefs.edit()
        for ((event, uri) in picked) {
            if (uri == null) editor.remove(event.key) else editor.putString(event.key, uri)
        }
        editor.commit()
        Preferences.read(prefs)
        Preferences.setShowSoundEventsWarning(application, SoundEvent.values().filter { it != SoundEvent.ALARM }
            .all { TextUtils.isEmpty(prefs.getString(it.key, null)) })
        reloadInService(picked.keys.map { it.id })
        picked.clear()
        finishEvent.setValue(Unit)
    }

    /** A running driver service loads the events' sounds again (one not running reads them when it starts). */
    private fun reloadInService(events: List<Int>) {
        val service = DriverService.clazz
        if (events.isEmpty())
            return
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                val driverService = (binder as? IDriverService.LocalBinder)?.service
                events.forEach { driverService?.loadSound(it, false) }
                application.unbindService(this)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
            }
        }
        if (!application.bindService(Intent(application, service), connection, 0))
            application.unbindService(connection)
    }
}
