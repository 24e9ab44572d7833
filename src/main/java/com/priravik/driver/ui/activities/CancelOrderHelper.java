/*
 * Completion handler for a DriverHelper request that yields a String, acting on the
 * CancelOrderActivity reached through the listener. After the reply it unregisters itself from the
 * activity, shows a server-fault toast when the call failed or returned null, and otherwise shows
 * the returned text as a driver message whose OK button finishes the activity through
 * FinishOnOkListener.
 */
package com.priravik.driver.ui.activities;

import com.priravik.driver.R;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XToast;

class CancelOrderHelper extends DriverHelper<String> {
    final CancelOrderActivity.CancelListener listener;

    @Override
    protected  void TaskCompleted(String result, EventArgs args) {
        CancelOrderActivity activity = listener.activity;
        // A reply arriving after the activity was destroyed is dropped, so no toast or dialog
        // targets a dead screen.
        if (activity.isDestroyed) {
            return;
        } else {
            activity.unregisterHelper(this);
            if (!args.Success || result == null) {
                XToast.show(activity, R.string.ServerFaultText, true);
            } else {
                DialogInfo info = new DialogInfo();
                listener.activity.getResources();
                info.message = result;
                info.okListener = new FinishOnOkListener(this);
                activity.onDriverMessage(info);
            }
        }
    }

    CancelOrderHelper(CancelOrderActivity.CancelListener listener, IHelperContext context, Class type) {
        super(context, type);
        this.listener = listener;
    }
}
