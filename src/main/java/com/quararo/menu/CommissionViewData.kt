package com.quararo.menu

import com.priravik.screen.menu_impl.CommissionView
import model.Commission

/** The amount row's card shows its commission (CommissionView.bindCommission); amount and value: it opens and closes its group. */
internal fun CommissionView.setData(commission: Commission, commissionWidth: Int, amount: Boolean, value: Boolean) =
    bindCommission(commission, commissionWidth, amount, value)
