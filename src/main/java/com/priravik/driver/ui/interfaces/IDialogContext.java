/*
 * Declares how a host accepts an AlertDialog to hold, hides the current dialog and resumes showing
 * dialogs.
 */
package com.priravik.driver.ui.interfaces;

import android.app.AlertDialog;

public interface IDialogContext {

    public void continueShowingDialogs();

    public void setDialog(AlertDialog dialog);

    public void hideCurrentDialog();

}
