/*
 * Performs one HTTP exchange on the thread that calls run and records the outcome in the
 * DownloadedData it was built with, rather than returning it. run gets a fresh client from
 * getNewHttpClient and sends a GET when the payload is null or a POST otherwise. The body of a 200
 * or 206 reply goes into downloadedData.Data, and the StatusCode, Success, NeedReauth, ServerFault
 * and OutOfMemory fields of its EventArgs are set as the reply dictates. The inherited cancel and
 * stop flags are checked between steps, and the finally block releases the response and the client
 * on every exit path, including early returns.
 */
package com.priravik.driver.data;

import android.text.TextUtils;

import com.priravik.driver.app.DownloadedData;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.util.XThread;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClientProcessor extends Processor {
	public HttpClientProcessor(DownloadedData downloadedData, String urlStr, String userAgent, String range, byte[] data, boolean json) {
		super(downloadedData, urlStr, userAgent, range, data, json);
	}

	@Override
	public void run() {
		HttpResponse response = null;
		HttpClient httpclient = null;
		EventArgs eventArgs = downloadedData.EventArgs;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Both the connect timeout and the socket read timeout are 8000 ms, and the same
			// params object configures the connection manager and the client.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
			HttpConnectionParams.setSoTimeout(httpParameters, 8000);
			httpclient = getNewHttpClient(httpParameters);
			HttpUriRequest httpRequest = null;
			byte[] data = this.data;
			String urlStr = this.urlStr;
			// A null payload selects GET; any non-null array, even one of length zero, selects
			// POST.
			if (data == null) {
				httpRequest = new HttpGet(urlStr);
			} else {
				HttpPost httpPost = new HttpPost(urlStr);
				ByteArrayEntity byteArrayEntity = new ByteArrayEntity(data);
				String contentType = this.json ? "application/json" : "application/octet-stream";
			    byteArrayEntity.setContentType(contentType);
			    httpPost.setHeader("Content-Type", contentType);
				httpPost.setEntity(new BufferedHttpEntity(byteArrayEntity));
				// This is checked after the body is buffered and before execute, so a cancelled
				// upload sends nothing; httpclient is already assigned, so finally still shuts it
				// down.
				if (this.cancelRequest || this.stopRequest)
					return;
				httpRequest = httpPost;
			}
			String userAgent = this.userAgent;
			httpRequest.setHeader("User-Agent", TextUtils.isEmpty(userAgent) ? "PriravikDriver" : userAgent);
			String range = this.range;
			if (range != null)
				httpRequest.setHeader("Range", range);
			response = httpclient.execute(httpRequest);
			if (this.cancelRequest || this.stopRequest)
				return;
			StatusLine sl = response.getStatusLine();
			// A missing status line is reported as -1, which differs from every HTTP code and from
			// the -2 used for memory failure.
			if (sl == null) {
				eventArgs.StatusCode = -1;
				return;
			}
			final int statusCode = sl.getStatusCode();
			eventArgs.StatusCode = statusCode;
			switch (statusCode) {
			case HttpStatus.SC_OK:
			case HttpStatus.SC_PARTIAL_CONTENT:
				final HttpEntity he = response.getEntity();
				if (he != null) {
					if (this.cancelRequest || this.stopRequest)
						return;
					// The whole body is read into memory, and a body too large for the heap lands
					// in the OutOfMemoryError handler. A 200 or 206 reply with no entity leaves
					// Success false, although StatusCode is already set.
					downloadedData.Data = EntityUtils.toByteArray(he);
					eventArgs.Success = true;
				}
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				eventArgs.NeedReauth = true;
				httpRequest.abort();
				break;
			// 500 sets ServerFault and, having no break, falls through to the default abort; every
			// other code leaves Success false.
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				eventArgs.ServerFault = true;
			default:
				httpRequest.abort();
			}
		} catch (OutOfMemoryError oome) {
			eventArgs.StatusCode = -2;
			eventArgs.OutOfMemory = true;
		} catch (Throwable e) {
			if (this.cancelRequest || this.stopRequest)
				return;
			// The code comes from XThread using the exception and whatever response had arrived,
			// which is still null if execute threw; 401 and 500 then set the same flags as in the
			// normal path.
			final int statusCode = XThread.tryToGetStatusCode(e, response);
			eventArgs.StatusCode = statusCode;
			switch (statusCode) {
			case HttpStatus.SC_UNAUTHORIZED:
				eventArgs.NeedReauth = true;
				break;
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				eventArgs.ServerFault = true;
			}
		} finally {
			// Closing the entity's content stream runs even when the body was never read, and
			// errors here are swallowed so they cannot replace the result already recorded.
			if (response != null) {
				try {
					final HttpEntity r = response.getEntity();
					if (r != null) {
						final InputStream dis = r.getContent();
						if (dis != null) {
							dis.close();
						}
					}
				} catch (Throwable th) {/*no op*/}
			}
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Registers plain sockets on port 80 and the library's default SSL factory on 443 behind a
	 * thread-safe connection manager. If that setup throws, it falls back to a DefaultHttpClient
	 * built from the same params.
	 */
	public HttpClient getNewHttpClient(HttpParams httpParameters) {
		DefaultHttpClient ret = null;
	    try {
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParameters, registry);
	        ret = new DefaultHttpClient(ccm, httpParameters);
	    } catch (Exception e) {
	        ret = new DefaultHttpClient(httpParameters);
	    }
	    return ret;
	}

}
