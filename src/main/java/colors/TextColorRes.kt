package colors

import com.priravik.driver.R

/** Text colours of the newer views. */
object TextColorRes {
    val secondary = R.color.commission_text_secondary
}
