package com.cyreno.mwx2;

import org.json.JSONObject;

/**
 * A bidder's name and values. Each bidder is sent as a top-level key of the POST body.
 */
public class MWXBidderInfo
{
	public final String name;
	public final JSONObject values;

	public MWXBidderInfo(String name, JSONObject values) {
		this.name = name;
		this.values = values;
	}
}
