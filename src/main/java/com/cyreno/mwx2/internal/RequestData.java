package com.cyreno.mwx2.internal;

import android.content.Context;

/**
 * What the caller gives each request: its Context and the User-Agent to send.
 */
public class RequestData
{
	private final Context context;
	private final String userAgent;

	public RequestData(Context context, String userAgent) {
		this.context = context;
		this.userAgent = userAgent;
	}

	public Context getContext() {
		return context;
	}

	public String getUserAgent() {
		return userAgent;
	}
}
