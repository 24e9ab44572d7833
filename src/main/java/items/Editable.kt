package items

import android.content.Context
import com.priravik.remote.dto.SimpleListItem

/** The profile's rows the driver may change from the profile screen (its phones, e-mail, car, taxpayer number) or open (the rating). */
@Suppress("UNUSED_PARAMETER")
fun isEditable(item: SimpleListItem, context: Context): Boolean =
    item.type in setOf("Driver_PhoneNumber", "Driver_BankPhone", "Driver_Email", "Driver_Car", "Driver_Inn", "Rating")
