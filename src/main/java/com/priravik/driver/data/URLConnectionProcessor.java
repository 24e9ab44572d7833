/*
 * Runs one blocking HTTP request and records the outcome in downloadedData and its EventArgs. The
 * request is a GET with no body, or a POST carrying the byte body. The cancelRequest and
 * stopRequest flags are checked between steps, and a return after that point sets no result flags.
 * Only 200 and 206 read the body and set Success. 401 sets NeedReauth, 500 sets ServerFault, and
 * running out of memory sets OutOfMemory with status -2.
 */
package com.priravik.driver.data;

import android.text.TextUtils;

import com.priravik.driver.app.DownloadedData;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.util.XThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLConnectionProcessor extends Processor {

	public URLConnectionProcessor(DownloadedData downloadedData, String urlStr,
			String userAgent, String range, byte[] data, boolean json
			) {
		super(downloadedData, urlStr, userAgent, range, data, json);
	}

	@Override
	public void run() {
		
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		
		final EventArgs args = downloadedData.EventArgs;
		
		try {
			conn = (HttpURLConnection)new URL(urlStr).openConnection();
			
			// This check runs after the connection object is created but before any configuration
			// or network traffic.
			if (cancelRequest || stopRequest)
				return;
			
			conn.setDoInput(true);
			conn.setUseCaches(false); 
			// Connecting and each read each give up after 8 seconds.
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			conn.setRequestProperty("User-Agent", TextUtils.isEmpty(userAgent) ? "PriravikDriver" : userAgent);
			// A Range header allows partial downloads, which is why 206 is accepted below.
			if (range != null)
				conn.setRequestProperty("Range", range);
			
			if (data == null)
			{
				conn.setRequestMethod("GET");
				conn.setDoOutput(false);
			} else
			{
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", json ? "application/json" : "application/octet-stream");
				// The length comes straight from the body array, so an empty array still sends a
				// POST with length 0.
				conn.setRequestProperty("Content-Length", String.valueOf(data.length));
				
				final OutputStream outputStream = conn.getOutputStream();
				final OutputStream writer = new BufferedOutputStream(outputStream);
				writer.write(data);
				writer.flush();
				writer.close();
				outputStream.flush();
				outputStream.close();
				if (cancelRequest || stopRequest)
					return;
			}

			// HttpURLConnection throws here for error statuses. Codes such as 401 and 500
			// therefore usually reach the Throwable handler, not the checks below.
			inputStream = conn.getInputStream();
			
			if (cancelRequest || stopRequest)
				return;
			
			final int code = conn.getResponseCode();
			args.StatusCode = code;
			
			// Any other status, such as 204 or 302, sets only StatusCode and leaves Success false.
			if (code == 200 || code == 206)
			{
				BufferedInputStream input = null;
				ByteArrayOutputStream output = null;
				try
				{
					input = new BufferedInputStream(inputStream);
					output = new ByteArrayOutputStream();
					
					// A read of 0 bytes is skipped, and the loop ends only at end of stream (-1).
					final byte buffer[] = new byte[10 * 1024];
					while (true)
					{
						int read = input.read(buffer);
						if (read < 0)
							break;
						if (read > 0)
							output.write(buffer, 0, read);
					}
					
					downloadedData.Data = output.toByteArray();
					
				} finally
				{
					if (input != null)
					{
						try {
							input.close();
						} catch (Throwable e) {}
					}
					
					if (output != null)
					{
						try {
							output.close();
						} catch (Throwable e) {}
					}
				}
				
				// Success is set only after the whole body has been stored.
				args.Success = true;
				
			} else if (code == 401)
			{
				args.NeedReauth = true;
			} else if (code == 500)
			{
				args.ServerFault = true;
			}

		} catch (OutOfMemoryError e)
		{
			// OutOfMemoryError is caught before the general handler because it is also a
			// Throwable.
			args.StatusCode = -2;
			args.OutOfMemory = true;
			
		} catch (Throwable tr)
		{
			// Failures after a cancel or stop are not recorded, so StatusCode keeps its earlier
			// value.
			if (!cancelRequest && !stopRequest)
			{
				int code = XThread.tryToGetStatusCode(tr, conn);
				
				args.StatusCode = code;
				
				if (code == 401)
					args.NeedReauth = true;
				else if (code == 500)
					args.ServerFault = true;
			}
			
		} finally
		{
			// This also runs on the early cancel returns, so streams are closed and the connection
			// is released on every path.
			if (inputStream != null)
			{
				try {
					inputStream.close();
				} catch (Throwable tr) {}
			}
			
			if (conn != null)
			{
				try {
					conn.disconnect();
				} catch (Throwable tr) {}
			}
		}
	}
}
