package uikit

import com.priravik.driver.R

/** The card backgrounds of a group of cards (com.priravik.screen.menu_impl.CommissionView): rounded at the group's top, bottom, both or neither. */
object DrawableRes {
    val roundTop = R.drawable.bg_round_top
    val roundBottom = R.drawable.bg_round_bottom
    val roundTopAndBottom = R.drawable.bg_round_top_bottom
    val withoutRounds = R.drawable.bg_without_rounds
}
