/*
 * Base for ad request senders: subclasses perform the GET or POST and return an AdResponse, and
 * the response handler given to the constructor stays available through getResponseHandler.
 */
package com.cyreno.mwx2.internal;

/**
 * Sends ad requests and returns what the server answered.
 */
public abstract class AdRequestHandler
{
	private final AdResponseHandler responseHandler;

	public AdRequestHandler(AdRequestUrlBuilder builder, AdResponseHandler handler) {
		responseHandler = handler;
	}

	public AdResponseHandler getResponseHandler() {
		return responseHandler;
	}

	public abstract AdResponse httpGet(RequestData requestData, String urlStr);

	public abstract AdResponse httpPost(RequestData requestData, String urlStr);
}
