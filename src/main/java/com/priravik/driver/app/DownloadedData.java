/*
 * Holds downloaded bytes together with the result flags of the request.
 */
package com.priravik.driver.app;

public class DownloadedData
{
	public final EventArgs EventArgs = new EventArgs();
	public byte[] Data;
}
