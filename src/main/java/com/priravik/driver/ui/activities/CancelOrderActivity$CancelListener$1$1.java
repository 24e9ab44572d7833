package com.priravik.driver.ui.activities;

import android.content.DialogInterface;

class CancelOrderActivity$CancelListener$1$1 implements DialogInterface.OnClickListener {
    final CancelOrderActivity$CancelListener$1 owner;

    CancelOrderActivity$CancelListener$1$1(CancelOrderActivity$CancelListener$1 owner) {
        this.owner = owner;
    }

    /**
     * Closing the server message finishes the cancel screen, whatever the value of which.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.listener.activity.finish();
    }
}
