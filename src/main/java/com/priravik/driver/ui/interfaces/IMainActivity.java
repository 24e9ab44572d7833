/*
 * Declares the contract for the main screen. It merges the app's context, driver-message,
 * helper-context and activity interfaces with osmdroid's IRegisterReceiver. It then adds
 * operations named for the action bar, options menu, progress indicator, zones, theme switching,
 * wide-screen checks, starting the money-transfer screen, registering and unregistering
 * DriverHelper instances, forced updates, startup errors and out-of-memory handling.
 */
package com.priravik.driver.ui.interfaces;

import android.content.Context;

import com.priravik.driver.app.IContext;
import com.priravik.driver.app.IDriverMessageHandler;
import com.priravik.driver.app.IHelperContext;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.widgets.PriravikActionBar;

import org.osmdroid.tileprovider.IRegisterReceiver;

public interface IMainActivity extends IContext, IDriverMessageHandler, IHelperContext, IActivity, IRegisterReceiver {

    public Context getDialogThemeContext();

    public PriravikActionBar getRealActionBar();

    public void tryToAddMenuButton(boolean startup);

    public void setProgressVisibility(boolean visible);

    public void invalidateOrCloseOptionsMenu();

    public void manageZones(String text);

    public void tryToAddSwitchThemeAction();

    public boolean isWideScreen();

    public boolean startMoneyTransferCliActivity(String allowPayOffers, String ccList);

    public void registerHelper(DriverHelper helper);

    public void unregisterHelper(DriverHelper helper);

    public boolean forceUpdate();

    public void showStartupErrorDialog();

    public void toggleInterface();

    public void outOfMemory();

    public void changeZone(boolean close);

}
