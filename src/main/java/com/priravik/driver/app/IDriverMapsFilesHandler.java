/*
 * Message handler that also receives map file lists, per-file download progress with an end flag,
 * and completion.
 */
package com.priravik.driver.app;

import com.priravik.driver.responses.MapsFilesResponse;

import java.util.List;

public interface IDriverMapsFilesHandler extends IDriverMessageHandler
{
	void onStatus(List<MapsFilesResponse> mapsFiles);

	void onDownloadCompleted(String name);

	void onProgress(String name, long downloaded, boolean eot);
}
