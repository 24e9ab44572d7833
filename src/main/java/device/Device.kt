package device

import android.content.Context
import android.content.res.Configuration

/** The device is a tablet (a large or larger screen). */
val Context.isTablet: Boolean
    get() = (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
