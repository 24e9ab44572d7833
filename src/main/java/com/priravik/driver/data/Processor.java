/*
 * Holds the request parameters shared by download runnables: URL, user agent, optional Range
 * header, optional payload with its json flag, the DownloadedData that receives results, and the
 * stop and cancel flags that subclasses check.
 */
package com.priravik.driver.data;

import com.priravik.driver.app.DownloadedData;

public abstract class Processor implements Runnable {
	protected final String urlStr;
	protected final String userAgent;
	protected final String range;
	protected final DownloadedData downloadedData;
	protected final byte[] data;
	protected final boolean json;
	protected boolean stopRequest;
	protected boolean cancelRequest;

	public Processor(DownloadedData downloadedData, String urlStr, String userAgent, String range, byte[] data, boolean json) {
		this.downloadedData = downloadedData;
		this.urlStr = urlStr;
		this.userAgent = userAgent;
		this.range = range;
		this.data = data;
		this.json = json;
	}
}
