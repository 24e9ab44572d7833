/*
 * Dialog listener that finishes the owning helper's CancelOrderActivity, whichever dialog button
 * is pressed.
 */
package com.priravik.driver.ui.activities;

import android.content.DialogInterface;

class FinishOnOkListener implements DialogInterface.OnClickListener {
    final CancelOrderHelper owner;

    FinishOnOkListener(CancelOrderHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.listener.activity.finish();
    }
}
