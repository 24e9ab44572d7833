package ru.priravik.update;

import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import ru.priravik.generic.Log;

/**
 * Opens a connection (through the proxy when one is given) with the read timeout set; null when
 * it can not be opened.
 */
public final class URLConnectionOpener {

	private URLConnectionOpener() {
	}

	public static URLConnection open(URL url, Proxy proxy, int timeoutMS) {
		try {
			final URLConnection connection = proxy == null ? url.openConnection() : url.openConnection(proxy);
			connection.setConnectTimeout(timeoutMS);
			connection.setReadTimeout(timeoutMS);
			return connection;
		} catch (Exception ex) {
			Log.e(null, "can not open \"" + url + "\": " + ex);
			return null;
		}
	}

}
