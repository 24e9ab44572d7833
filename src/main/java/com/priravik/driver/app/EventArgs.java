/*
 * Outcome of a request: success, raw reply, status code and failure flags.
 */
package com.priravik.driver.app;

public class EventArgs
{
	public boolean Success;
	public String RawData;
	public int StatusCode;
	public boolean OutOfMemory;
	public boolean NeedReauth;
	public boolean ServerFault;
}
