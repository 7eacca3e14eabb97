package com.cyreno.mwx2.internal;

/**
 * A bidder that shows its ad in a banner. The banner hands itself and the payload in, then calls
 * processPayload; the bidder tells the banner of load, error and click.
 */
public abstract class MWX2BannerBidder
{
	protected MWX2Banner banner;
	protected String payload;

	/**
	 * Starts loading the payload. False when it could not be started.
	 */
	public abstract boolean processPayload();

	/**
	 * Takes the ad out of the banner and lets it go.
	 */
	public abstract void clearBanner();
}
