package com.cyreno.mwx2;

/**
 * Settings that the app sets and every ad request reads. A null consent string is left out of
 * the request.
 */
public class MWXSettings
{
	public static String tcfString;
	public static String addConsentString;
}
