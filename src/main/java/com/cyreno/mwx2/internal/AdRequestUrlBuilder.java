package com.cyreno.mwx2.internal;

/**
 * Builds ad request URLs. The caller hands one in to each request handler.
 */
public interface AdRequestUrlBuilder
{
}
