/*
 * Callbacks a screen implements to receive driver messages, chat and admin message counts, and
 * city, map and update period changes. It also tells the service whether it is the main screen or
 * paused.
 */
package com.priravik.driver.app;

import com.priravik.driver.ui.utils.DialogInfo;

import java.util.List;

public interface IDriverMessageHandler extends IDriverStatusHandler, IHelperContext
{
	void onDriverMessage(DialogInfo dl);
	void onDriverMessages(List<DialogInfo> dialogs);
	boolean tryToShowChat(String msgId);
	void onChangeCountNewAdmMessages(int count);

	void onReceivedMessage();

	boolean isMainScreen();
	boolean ignoreMsgDisp(String msg);
	void onCityChanged();
	void onMapsChanged(String mapTitle);
	void onUpdPeriodChange();
	int getUpdPeriodMS();

	boolean launchPreferences();
	void tryToShowInfoScreen();
	boolean ignoreOffers();
	void stop();
	boolean isPaused();
}
