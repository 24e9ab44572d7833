/*
 * Adds a restart operation to the dialog-context contract for activities.
 */
package com.priravik.driver.ui.interfaces;

public interface IActivity extends IDialogContext {

    public void restart();

}
