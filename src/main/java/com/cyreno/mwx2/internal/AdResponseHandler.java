package com.cyreno.mwx2.internal;

/**
 * Handles ad responses. Replies are read into a response only when the request handler has one.
 */
public interface AdResponseHandler
{
}
