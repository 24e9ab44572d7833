@file:JvmName("Intents")

package intents

import android.content.Intent
import androidx.core.os.bundleOf

/** An intent carrying the pairs as extras (the caller sets its target). */
fun intentOf(vararg pairs: Pair<String, Any?>): Intent = Intent().putExtras(bundleOf(*pairs))
