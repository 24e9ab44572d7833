/*
 * Driver service contract used by screens. Clients register update, message and map file handlers,
 * each with a matching unregister method. They then call into the service for forced updates,
 * sounds, the foreground notification, login handling, map file downloads and notices that a
 * dialog closed. A bound client obtains the service through LocalBinder.
 */
package com.priravik.driver.app;

import android.app.Application;

import com.priravik.driver.responses.LoginResponse;
import com.priravik.driver.responses.MapsFilesResponse;
import com.priravik.driver.ui.utils.DialogInfo;

import java.util.List;

public interface IDriverService
{
	/**
	 * Binder view that hands a bound client the service instance.
	 */
	interface LocalBinder {
		IDriverService getService();
	}

	Application getApplication();

	void registerUpdateHandler(IDriverUpdateHandler updHandler);
	void unregisterUpdateHandler(IDriverUpdateHandler updHandler);
	void setManualMove(boolean onIfManual);
	void extinguishAllEvents();

	void registerMessageHandler(IDriverMessageHandler msgHandler);
	void unregisterMessageHandler(IDriverMessageHandler msgHandler);
	boolean forceUpdate();

	void dropDataBase();
	void loadSound(int soundId, boolean system);
	void fireSoundEvent(int soundId, boolean loop);
	boolean tryToFireSoundEventDriverLate();
	boolean tryToFireSoundEventClientLate();
	void extinguishSoundEvent(int soundId);
	void updateAudioStreamType(int fireEventAfterLoad);

	void displayForegroundNotification();
	void onLogin(LoginResponse loginResponse);

	void tryToShowInfoScreen();
	void registerMapsFilesHandler(IDriverMapsFilesHandler mapsFilesHandler);
	void unregisterMapsFilesHandler(IDriverMapsFilesHandler mapsFilesHandler);

	List<MapsFilesResponse> getMapsFiles();
	/**
	 * Downloads start from a response entry; after that, each operation identifies the file by its
	 * name.
	 */
	void download(MapsFilesResponse mapsFilesResponse);
	void pauseDownload(String name);
	void deleteDownload(String name);
	void updateDownload(String name, String newName, long newSize);
	void resumeDownload(String name);

	void onDialogClosed(DialogInfo dl);
}
