package com.cyreno.mwx2;

/**
 * Why an ad request gave no ad.
 */
public enum MWXErrorCode
{
	NO_FILL,
	INTERNAL_ERROR,
	SERVER_ERROR
}
