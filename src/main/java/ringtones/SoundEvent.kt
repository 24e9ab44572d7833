package ringtones

import com.priravik.driver.R

/**
 * A sound event of the app, as the old sound settings (SoundPreferencesActivity) keep it: its
 * sound is the ringtone uri in the preference key (none: the app's own sound, named defaultName),
 * and id is the event the driver service's SoundManager plays it for.
 */
enum class SoundEvent(val id: Int, val key: String, val title: Int, val defaultName: String) {
    STATUS_CHANGED(1, "sound_status_changed", R.string.pref_sound_status_changed, "ringring"),
    STATUS_CHANGE_ZONE(2, "sound_status_change_zone", R.string.pref_sound_status_change_zone, "ringring"),
    MESSAGE(3, "sound_message", R.string.pref_sound_message, "ericsson"),
    ORDER_NEW(6, "sound_order_new", R.string.pref_sound_order_new, "tadaa"),
    ORDER_OFFERED(5, "sound_order_offered", R.string.pref_sound_order_offered, "mermaid"),
    ORDER_ASSIGNED(4, "sound_order_assigned", R.string.pref_sound_order_assigned, "mario"),
    ORDER_NOT_ACCEPTED(9, "sound_order_not_accepted", R.string.pref_sound_order_not_accepted, "warn"),
    DRIVER_LATE(7, "sound_driver_late", R.string.pref_sound_driver_late, "warn"),
    CLIENT_LATE(8, "sound_client_late", R.string.pref_sound_client_late, "warn"),
    ALARM(10, "sound_alarm", R.string.pref_sound_alarm, "warn"),
}

/** A row of the ringtones list: the event and its sound (null: the app's own). */
data class SoundItem(val event: SoundEvent, val uri: String?)
