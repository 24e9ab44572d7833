/*
 * Thread and HTTP helpers: running a worker thread until it finishes or times out, and recovering
 * a status code from an Apache HttpResponse or an HttpURLConnection, mapping failures whose
 * message mentions auth to 401.
 */
package com.priravik.driver.util;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public abstract class XThread {

	/**
	 * Waits up to timeout ms (0 waits without limit), then always interrupts the worker so it is
	 * asked to stop if it is still running. An interrupt of the caller is restored; other
	 * failures, such as an already started thread, are ignored.
	 */
	public static void startAndJoinThread(final Thread thread, final int timeout) {
		try {
			thread.start();
			thread.join(timeout);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		catch (Throwable e) {}
		thread.interrupt();
	}

	public static void startAndJoinThread(final Thread thread) {
		try {
			thread.start();
			thread.join();
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		catch (Throwable e) {}
		thread.interrupt();
	}

	/**
	 * Order: an auth-related cause gives 401, then the response's status line is used. A failed
	 * read is checked for auth and retried once, and 0 means no code was found.
	 */
	public static int tryToGetStatusCode(final Throwable t, HttpResponse response) {
		if (t != null) {
			final String message = t.getMessage();
			if (message != null && message.toLowerCase().contains("auth")) { return HttpURLConnection.HTTP_UNAUTHORIZED; }
		}
		StatusLine statusLine;
		if (response != null) {
			try {
				statusLine = response.getStatusLine();
				if (statusLine != null) { return statusLine.getStatusCode(); }
			}
			catch (Throwable th) {
				final String message = th.getMessage();
				if (message != null && message.toLowerCase().contains("auth")) {
					return HttpURLConnection.HTTP_UNAUTHORIZED;
				}
				try {
					statusLine = response.getStatusLine();
					if (statusLine != null) { return statusLine.getStatusCode(); }
				}
				catch (Throwable th2) {}
			}
		}
		return 0;
	}

	public static int tryToGetStatusCode(final Throwable t, HttpURLConnection con) {
		if (t != null) {
			final String message = t.getMessage();
			if (message != null && message.toLowerCase().contains("auth")) { return HttpURLConnection.HTTP_UNAUTHORIZED; }
		}
		int status = 0;
		try {
			status = con.getResponseCode();
		}
		catch (Throwable th) {
			final String message = th.getMessage();
			if (message != null && message.toLowerCase().contains("auth")) {
				status = HttpURLConnection.HTTP_UNAUTHORIZED;
			}
			else {
				try {
					status = con.getResponseCode();
				}
				catch (Throwable th2) {}
			}
		}
		return status;
	}
}
