package com.cyreno.mwx2.internal.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil
{
	/**
	 * Opens a connection to the URL, not yet connected, with the given User-Agent.
	 */
	public static HttpURLConnection getHttpUrlConnection(String url, String userAgent) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("User-Agent", userAgent);
		return connection;
	}
}
