/*
 * Background worker that runs one HTTP request at a time for other threads. A caller invokes get
 * or post, which stores the URL, body and method and raises the start flag; run polls every 200 ms
 * and then executes the request. Results come back through public fields shared with the caller:
 * sending stays true until the request ends, sendResult tells whether a 200 reply arrived, and
 * responseContent holds its body. stopThread ends the loop at its next check.
 */
package com.bellanor.webservice;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionURLThread extends Thread
{
	public  String responseContent;
	private String url;
	private String data;
	private volatile boolean start  = false;
	private volatile boolean stop   = false;
	/**
	 * get and post reset this to false, so its value reflects only the latest request.
	 */
	public  volatile boolean sendResult = false; 
	public  volatile boolean sending = false;
	private String requestMode = "POST";

	@Override
	public void run() {
		// Poll until a request is queued or the thread is asked to stop
		while(true) {
			// Sleeping keeps the idle loop from spinning, so a new request may wait up to about
			// 200 ms before it starts.
			if (!start && !stop) {
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			// stop is checked before start, so a request that is still queued is dropped once
			// stopThread has been called.
			if (stop) {
				return;
			}
			if (start) {
				http();
			}
		}

	}


	private void getResponseContent(HttpURLConnection conn) throws IOException {
		InputStream is = conn.getInputStream();
		int len = conn.getContentLength();
		byte[] buf;
		// With zero or unknown (-1) length, as in a chunked reply, the body is read to its end.
		if (len > 0) {
			int actual = 0;
			int bytesread = 0;
			buf = new byte[len];
			// A single read may return fewer bytes than asked, so the offset moves forward until
			// len bytes have arrived; e.g. len 1000 read as 600 and then 400 stops with bytesread
			// at 1000.
			while ((bytesread != len) && (actual != -1)) {
				actual = is.read(buf, bytesread, len - bytesread);
				bytesread += actual;
			}
			// The bytes are decoded with the platform default charset.
			responseContent = new String(buf);
			System.out.println(responseContent);
		} else {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			buf = new byte[4096];
			while ((len = is.read(buf)) != -1) {
				content.write(buf, 0, len);
			}
			responseContent = content.toString();
			System.out.println(responseContent);
		}
	}

	private void http() {
		HttpURLConnection conn = null;
		System.out.println(url);
		try{
			URL urlAddress = new URL(url);
			conn = (HttpURLConnection)urlAddress.openConnection();
			conn.setRequestMethod(requestMode);
			if (requestMode == "POST") {
				// Only POST sends a body, which is the data string with an XML content type.
				conn.setDoOutput(true);
				conn.setRequestProperty("User-Agent","Android");
				conn.setRequestProperty("Content-Type","text/xml");
				conn.setRequestProperty("Content-Language", "en-US");
				OutputStream out = conn.getOutputStream();
				out.write(data.getBytes());
				out.flush();
			}
			// Reading the reply waits for the server; for error statuses this call throws, so
			// those requests end in the catch blocks below.
			InputStream in = conn.getInputStream();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				sendResult = false;
				responseContent = null;
				System.out.println("Error en la URL " + new String(conn.getResponseMessage()));
			} else {
				sendResult = true;
				getResponseContent(conn);
				if (conn != null)
					conn.disconnect();
				conn = null;
			}
			// Clearing start returns run to polling, and sending is cleared after sendResult and
			// responseContent are set, so a waiting caller sees the finished result.
			start = false;
			sending = false;
		} catch(InterruptedIOException ex) {
			// Timeouts, missing resources and other I/O failures all clear the flags the same way
			// and leave sendResult false.
			System.out.println(ex.toString());
			start = false;
			sendResult = false;
			sending = false;
		} catch(FileNotFoundException fnfe) {
			start = false;
			sendResult = false;
			sending = false;
		} catch(IOException e) {
			System.out.println("Error "+e.toString());
			start = false;
			sendResult = false;
			sending = false;
		} finally {
			// This handles the error paths; after a success conn has already been disconnected and
			// set to null.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	public void get(String url) {
		this.url = url;
		// GET sends no body, so data is cleared and nothing from an earlier post remains.
		data = "";
		requestMode = "GET";
		sendResult = false;
		sending    = true;
		// start is written last, after the URL, data and mode, so the request fields are already
		// in place once run sees the flag.
		start      = true;
	}
	
	public void stopThread() {
		this.stop  = true;
	}

	public void post(String url, String data) {
		this.url = url;
		this.data = data;
		System.out.println("Data " + data);
		requestMode = "POST";
		sendResult = false;
		sending    = true;
		start      = true;
	}
}
